/*
 * Decides whether on-device FIDO2 user verification can be used and whether the user should be
 * prompted to use it, and records the times that drive the prompt decision. Both checks first
 * suspend on the FIDO client's platform-authenticator availability task and then require an
 * account login. isPromotionTarget also reads the per-yid FIDO log that updateFidoLog saves. After
 * saving, updateFidoLog sends that log together with the current tokens through
 * TransitRemoteDataSource.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.storage.FidoLogList
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import kotlinx.coroutines.tasks.await
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.transit.LoginInfo
import jp.co.weltalin.yconnect.transit.TransitRemoteDataSource
import jp.co.weltalin.yconnect.core.util.Logger
import jp.co.weltalin.yconnect.core.util.TimeUtil

object FidoUtil {
    private val TAG = FidoUtil::class.java.simpleName

    /**
     * Returns true only when a user-verifying platform authenticator exists and the user is logged
     * in with an account that has both an account id and a stored login status.
     */
    suspend fun isVerifyAvailable(context: Context): Boolean {
        val loginInfo = YJLoginManager.getInstance()

        // await suspends until the task completes; if the task fails, await throws instead of
        // returning false.
        val fido2AuthAvailable = FidoClientHelper
            .getClient(context)
            .isUserVerifyingPlatformAuthenticatorAvailable()
            .await()
        if (!fido2AuthAvailable) {
            Logger.debug(TAG, "[isVerifyAvailable] authenticator not available ")
            return false
        }
        // Every login condition must hold; if any one fails, the result is false.
        if (!YJLoginManager.isLoggedInWithAccount(context)
            || loginInfo.getAccountId(context) == null
            || LoginStatusUtil.getLoginStatus(context) == null
        ) {
            Logger.debug(TAG, "[isVerifyAvailable] not login")
            return false
        }
        return true
    }

    /**
     * ローカル生体認証の利用促進の対象かどうかを返す
     */
    suspend fun isPromotionTarget(context: Context): Boolean {
        // Checks run in a fixed order: promotion enabled, authenticator available, logged in, then
        // the stored log. The first failing check returns false.
        val manager = YJLoginManager.getInstance()

        // キャンペーンに参加しない場合
        if (!manager.localAuthenticationPromotionOptions.isEnabled) {
            Logger.debug(TAG, "[isPromotionTarget] unable promotion.")
            return false
        }

        // FIDOクライアント利用不可
        val fido2AuthAvailable = FidoClientHelper
            .getClient(context)
            .isUserVerifyingPlatformAuthenticatorAvailable()
            .await()
        if (!fido2AuthAvailable) {
            Logger.debug(TAG, "[isPromotionTarget] authenticator not available.")
            return false
        }

        // ログイン出来ていない場合
        val yid = manager.getCurrentYid(context)
        if (!YJLoginManager.isLoggedInWithAccount(context) || yid == null) {
            Logger.debug(TAG, "[isPromotionTarget] not login.")
            return false
        }

        val loginDataManager = LoginDataManager.getInstance()
        val fidoLog = loginDataManager.getFidoLog(context, yid)
        // With no stored log for this yid, the user counts as never having used FIDO and is always
        // a target.
        if (fidoLog == null) {
            // 未利用時にはログがない
            Logger.debug(TAG, "[isPromotionTarget] promotion target. never used fido.")
            return true
        }

        // A log whose lastFailureTime is exactly 0 is never a target, whatever its
        // lastPromotionTime holds.
        if (fidoLog.lastFailureTime == 0L) {
            Logger.debug(TAG, "[isPromotionTarget] lastFailureTime is 0.")
            return false
        }

        val now = TimeUtil.getCurrentTime()
        // A non-positive interval becomes 0, so the target time equals lastPromotionTime and any
        // current time at or after it qualifies.
        val promotionSpan =
            if (manager.localAuthenticationPromotionOptions.promotionInterval > 0) {
                manager.localAuthenticationPromotionOptions.promotionInterval
            } else 0L
        // Example: with lastPromotionTime 1000 and an interval of 500, the target is 1500; a
        // current time of 1499 gives false and 1500 gives true.
        val targetTime = fidoLog.lastPromotionTime + promotionSpan

        // 前回キャンペーン所定日時以前の場合
        return if (now >= targetTime) {
            Logger.debug(TAG, "[isPromotionTarget] promotion target. next promotion time is satisfied.")
            true
        } else {
            Logger.debug(TAG, "[isPromotionTarget] now:$now next promotion time:$targetTime.")
            false //キャンペーン所定時間を過ぎていない
        }
    }

    /**
     * fidoログの日時項目を更新する。
     * lastFailureTimeがnull以外ならlastFailureTime,
     * lastPromotionTimeがnull以外ならlastPromotionTimeを更新し、
     * 保存・タグの共有を行う
     *
     * @param applicationContext
     * @param lastFailureTime リクエスト失敗時間を更新する場合に指定する
     * @param lastPromotionTime 利用促進を実施した場合に指定する
     */
    fun updateFidoLog(
        applicationContext: Context,
        lastFailureTime: Long? = null,
        lastPromotionTime: Long? = null
    ) {
        // Nothing is saved or sent when neither time is supplied.
        if (lastFailureTime == null && lastPromotionTime == null) return
        val loginDataManager = LoginDataManager.getInstance()
        val loginYid = loginDataManager.getCurrentYid(applicationContext)
        // Without a current yid there is no log to key by, so the update is dropped.
        if (loginYid == null) {
            return
        }

        // fidoログの日時を更新
        val existFidoLog = loginDataManager.getFidoLog(applicationContext, loginYid)
        val now = TimeUtil.getCurrentTime()
        // An existing log is copied before it is changed; otherwise a new log is built with the
        // current time for both constructor arguments. Only the supplied fields are overwritten
        // afterwards.
        val updatedFidoLog =
            existFidoLog?.copy() ?: FidoLogList.FidoLog(now, now)
        lastFailureTime?.let { updatedFidoLog.lastFailureTime = it }
        lastPromotionTime?.let { updatedFidoLog.lastPromotionTime = it }

        // 保存
        loginDataManager.saveFidoLog(applicationContext, loginYid, updatedFidoLog)

        // The log is saved before this info is built and sent, so the sent text matches what is
        // stored. The log travels as its toString form.
        val loginInfo = LoginInfo(
            loginDataManager.getCurrentToken(applicationContext)?.accessToken,
            loginDataManager.getCurrentYid(applicationContext),
            loginDataManager.getCurrentToken(applicationContext)?.refreshToken,
            updatedFidoLog.toString()
        )

        // タグの送信
        TransitRemoteDataSource(applicationContext)
            .send(loginInfo) {
                // The send callback only logs the updated value.
                Logger.debug(TAG, "[updateAndShareFidoLog] updated:$updatedFidoLog")
            }
    }
}
