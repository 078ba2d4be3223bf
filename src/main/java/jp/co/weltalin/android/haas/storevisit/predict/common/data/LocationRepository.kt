package jp.co.weltalin.android.haas.storevisit.predict.common.data

import android.location.Location

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.storevisit.predict.area.data.database.PredictStateAreaTable
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PredictStatePolygonTable

import kotlinx.coroutines.flow.Flow

/**
 * 他クラスと連携して位置情報の取得・挿入・更新・削除を行う
 */
internal interface LocationRepository {
    /**
     * 予測状態を更新する(ポリゴン)
     */
    suspend fun updateState(state: PredictStatePolygonTable)

    /**
     * 予測状態を更新する(エリア)
     */
    suspend fun updateState(state: PredictStateAreaTable)

    /**
     * 位置情報をDBに書き込む
     */
    suspend fun addData(gps: GpsTable)

    /**
     * 暗号化された位置情報を復号して位置情報を取り出す
     */
    fun decrypt(encryptedData: String): GpsData?

    /**
     * DBに保存した位置情報を全て消す
     */
    suspend fun deleteAllData()

    /**
     * 一定期間経過させたデータを削除
     */
    suspend fun deleteOldData()

    /**
     * 予測済みのデータを削除
     */
    suspend fun deletePredictedData()

    /**
     * 位置情報をDBに保存するための値に変換して返す
     */
    fun encrypt(location: Location): String?

    /**
     * 指定した期間（最大値・最小値）に基づき、DBに保存された最新の位置情報を取り出す
     */
    suspend fun getDataLatest(
        since: Long,
        until: Long
    ): GpsTable?

    /**
     * 指定した数分だけ未予測の情報を取得する(エリア)
     */
    suspend fun getDataNotPredictArea(limit: Int): List<GpsTable>

    /**
     * 指定した数分だけ未予測の情報を取得する(ポリゴン)
     */
    suspend fun getDataNotPredictPolygon(limit: Int): List<GpsTable>

    /**
     * GPSを一定間隔で取得する
     */
    suspend fun getLocationUpdates(): Flow<LocationResult?>

    /**
     * 処理済みにする（エリア）
     */
    suspend fun updateAllAreaPredicted()

    /**
     * 処理済みにする（ポリゴン）
     */
    suspend fun updateAllPolygonPredicted()
}
