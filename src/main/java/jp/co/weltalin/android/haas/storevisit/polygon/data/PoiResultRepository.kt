/*
 * Joins a local data source with a network data source for prediction results. The local side
 * handles encryption, certificate storage and the check for a certificate update. The network side
 * handles the certificate download, the send-limit check and the upload. A lazily created Moshi
 * adapter turns a result into JSON before it is encrypted. Each data source gets its own
 * SdkPreferences instance built from the same context.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PredictResult
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData

/**
 * POI分析結果データのRepositoryクラス
 */
internal class PoiResultRepository(private val context: Context) {

    companion object {
        private val ADAPTER: JsonAdapter<PredictResult> by lazy {
            OBJECT_MAPPER.adapter(PredictResult::class.java)
        }
    }

    private val localDataSource = LocalPoiResultDataSource(SdkPreferences(context))

    private val networkDataSource = NetworkPoiResultDataSource(LoggerEvent(context), SdkPreferences(context))

    /**
     * 分析データを暗号化する。
     *
     * @param result 分析結果
     * @return 暗号化した分析データ
     */
    fun encrypt(result: PredictResult): EncryptedData? {
        // The adapter's JSON string is what gets encrypted; a null result comes straight from the
        // local data source.
        return localDataSource.encrypt(ADAPTER.toJson(result))
    }

    /**
     * サーバーから証明書を取得する。
     *
     * @return サーバーから取得した証明書データ
     */
    suspend fun getCertificate(): PublicKeyData {
        return networkDataSource.getCertificate(context)
    }

    /**
     * 送信制限を超えたかどうかを返す。
     *
     * @return 制限を超えたならtrue、そうでない場合はfalse
     */
    fun isExceedSendLimit(): Boolean {
        return networkDataSource.isExceedSendLimit()
    }

    /**
     * 証明書の更新が必要かどうかを返す。
     *
     * @return 必要ならtrue、そうでない場合はfalse
     */
    fun needUpdateCertificate(): Boolean {
        return localDataSource.needUpdateCertificate()
    }

    /**
     * 証明書を保存する。
     */
    fun saveCertificate(pubkeyData: PublicKeyData) {
        localDataSource.saveCertificate(pubkeyData)
    }

    /**
     * 暗号化した分析結果を送信する。
     *
     * @param data 暗号化した分析結果
     * @return 送信に成功するとtrue、すでに制限を超えている場合はfalse
     */
    suspend fun sendData(data: EncryptedData): Boolean {
        // The limit is checked first, so once it is exceeded no request is made. In that case
        // false comes back, which looks the same as a failed send.
        if (!isExceedSendLimit()) {
            return networkDataSource.sendData(data)
        }
        return false
    }
}
