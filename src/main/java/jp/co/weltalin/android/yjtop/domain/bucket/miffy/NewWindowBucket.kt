/*
 * Wraps a bucket id for the NEW_WINDOW experiment kind and classifies it into a Type by exact id
 * match, so callers can branch on the variant instead of raw id strings.
 */
package jp.co.weltalin.android.yjtop.domain.bucket.miffy

import kotlin.jvm.JvmStatic

/**
 * 新規ウィンドウのバケットロジック
 *
 * バケットIDの定義とそれに応じた処理を抽出
 */
@Deprecated("今後は NewBucketService を利用してください")
class NewWindowBucket(
        val bucketId: String
) : MiffyBucket(MiffyBucketKind.NEW_WINDOW, bucketId) {

    /**
     * バケットID別の種類のenum
     */
    enum class Type(val bucketId: String) {
        NOT_TARGET(""),
        CONTROL("A6"),
        NEGATIVE("A4");
    }

    fun findType(): Type {
        // Matching is exact and case-sensitive; any id that no entry carries falls back to
        // NOT_TARGET.
        return Type.values().firstOrNull { it.bucketId == this.bucketId } ?: Type.NOT_TARGET
    }

    companion object {

        @JvmStatic
        fun create(bucketId: String) = NewWindowBucket(bucketId)
    }
}
