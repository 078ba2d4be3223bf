package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.LocationRepository
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType

/**
 * Progress is reported only through state changes. The repository and preferences are built from
 * the same context, so both read this app's local data.
 */
internal class SendLocationUseCase(context: Context, private val state: HaasSdkHaasState) :
    UseCase<SendLocationUseCaseParameter, Unit>() {
    private val repository = LocationRepository(context, state)
    private val preferences = SdkPreferences(context)

    companion object {
        private const val TAG = "SendLocationUseCase"
    }

    override suspend fun execute(parameter: SendLocationUseCaseParameter) {
        // イベント送信開始の通知
        state.changeStatus(HaasSendStatusType.EventStarted)
        // 送信制限チェック
        if (preferences.sendDataCount >= 12) {
            // Once sendDataCount is 12 or more, the run ends here. The secure route never starts
            // and no Secure status is emitted.
            state.changeStatus(HaasSendStatusType.EventLimit)
            return
        }

        // ここから位置情報送信(GPS系)の処理
        state.changeStatus(HaasSecureSendStatusType.EventStarted)
        // 送信期限切れチェックと削除
        repository.deleteExpiredCache()

        // 位置情報を取得
        val locations = repository.getLocalSecuredData()
        // Checked after the expiry purge, so only unexpired cached entries count as data to send.
        if (locations.isEmpty()) {
            SdkLog.debug(TAG, "It's okay. No data to send for secure route")

            // No data
            state.changeStatus(HaasSecureSendStatusType.DataEmpty)
            // An empty cache ends with DataEmpty, without EventSent or EventFinished.
            return
        }

        // サービスキー
        val deviceId = parameter.serviceKey
        // ユーザトークン
        val userToken = parameter.accessToken
        // 位置情報を送信
        // 送信データと、送信完了したデータを受け取る
        val sent = repository.postData(
            locations = locations,
            deviceId = deviceId,
            userToken = userToken
        )
        SdkLog.debug(TAG, "sent secure data.")
        // イベント送信完了
        state.changeStatus(HaasSecureSendStatusType.EventSent)
        SdkLog.debug(TAG, "delete sent secure data...")
        // Only entries that postData reports as sent are removed. The rest stay cached for a later
        // run unless they expire first.
        val deleteNum = repository.deleteBySent(sent)
        SdkLog.debug(TAG, "secure data deleted : $deleteNum")
        // イベント送信関連の発行終了を通知
        state.changeStatus(HaasSecureSendStatusType.EventFinished)
    }
}
