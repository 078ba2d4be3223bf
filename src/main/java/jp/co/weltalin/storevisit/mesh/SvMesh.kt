/*
 * Base class for regional mesh cells: subclasses supply code, level and center. centerPoint
 * computes the center once and caches it, and equality and hashing rest on the code.
 */
package jp.co.weltalin.storevisit.mesh

import jp.co.weltalin.storevisit.mesh.entity.SvPoint

// 地域メッシュ(Mesh)の抽象クラス
abstract class SvMesh {
    /**
     * 地域メッシュコード
     * @return 地域メッシュコード
     */
    abstract val code: String

    /**
     * 地域メッシュレベル
     * @return 地域メッシュレベル。1は第一次地域区画、以降、第n次地域区画のnに相当する
     */
    abstract val level: Int

    /**
     * 中心点の取得
     * @return 地域メッシュの中心点座標
     */
    protected abstract val center: SvPoint

    /**
     * 中心点の保持
     * `lazy`により初回参照時に初期化する
     * @return 地域メッシュの中心点座標
     */
    val centerPoint by lazy { center }

    override fun equals(other: Any?): Boolean {
        if (other !is SvMesh) { return false}
        // A mesh of another subclass with an equal code is not equal to this one. hashCode uses
        // code alone, which stays consistent with this.
        return (this::class == other::class) && (this.code == other.code)
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }
}
