/*
 * Acts as the entry point for polygon prediction results and splits the work between two sources.
 * The local source handles encryption and public key storage, and the network source handles key
 * download and sending. A PredictResult is serialized to JSON with a Moshi adapter and encrypted
 * locally. The caller then passes the EncryptedData to sendData, which refuses to send once the
 * network source's send counter reaches its limit. Each source is built with its own
 * SdkPreferences for the same context.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.Context
import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PredictResult
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData

/**
 * 予測結果を提供するRepository
 */
internal class PoiResultRepository(private val context: Context) {

    private val localDataSource: LocalPoiResultDataSource = LocalPoiResultDataSource(
        SdkPreferences(context)
    )

    private val networkDataSource: NetworkPoiResultDataSource =
        NetworkPoiResultDataSource(LoggerEvent(context), SdkPreferences(context))

    fun encrypt(result: PredictResult): EncryptedData? {
        // Serialization happens here, so the local source only ever receives a JSON string.
        val data = ADAPTER.toJson(result)
        return localDataSource.encrypt(data)
    }

    suspend fun getCertificate(): PublicKeyData? {
        return networkDataSource.getCertificate(context)
    }

    /**
     * 送信制限を超えているかどうか
     *
     * @return true:超えている, false:超えていない
     */
    fun isExceedSendLimit(): Boolean {
        return networkDataSource.isExceedSendLimit()
    }

    /**
     * 公開鍵の更新が必要かどうか
     *
     * @return 必要ならtrue
     */
    fun needUpdateCertificate(): Boolean {
        return localDataSource.needUpdateCertificate()
    }

    /**
     * 公開鍵保存
     */
    fun saveCertificate(pubkeyData: PublicKeyData) {
        localDataSource.saveCertificate(pubkeyData)
    }

    /**
     * 送信対象の位置情報から、予測結果を送信
     */
    suspend fun sendData(
        measurementAt: Long,
        encData: EncryptedData,
        source: LocationSource,
        appState: AppState
    ): Boolean {
        // The limit is checked before delegating, so an exceeded count returns false without
        // building or logging any record. A false result can therefore mean either refused or
        // failed.
        return if (isExceedSendLimit().not()) {
            networkDataSource.sendData(
                measurementAt = measurementAt,
                encData = encData,
                source = source,
                appState = appState
            )
        } else {
            false
        }
    }

    companion object {
        /**
         * Created lazily, once, from the shared OBJECT_MAPPER and reused by every repository
         * instance.
         */
        private val ADAPTER: JsonAdapter<PredictResult> by lazy {
            OBJECT_MAPPER.adapter(PredictResult::class.java)
        }
    }
}
