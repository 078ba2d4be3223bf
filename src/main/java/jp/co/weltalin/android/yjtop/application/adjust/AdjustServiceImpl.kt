/*
 * Wraps the Adjust SDK behind AdjustService. initialize builds a debug or release config, starts
 * the SDK, forwards the push token and registers the shared lifecycle callbacks; the other calls
 * pass events, deep links and the enabled state straight to Adjust. shouldReportDaily keeps a
 * once-per-day counter in AdjustPreference, and popPushToken reads and clears a pending token kept
 * in that same preference.
 */
package jp.co.weltalin.android.yjtop.application.adjust

import android.app.Application
import android.content.Context
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.OnDeeplinkResponseListener
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.repository.PushDidRepository
import jp.co.weltalin.android.yjtop.domain.repository.PushDidTokenRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdjustPreference
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.util.DateTime

class AdjustServiceImpl @JvmOverloads constructor(
    private val context: Context,
    private val configCreator: AdjustConfigCreator = DefaultAdjustConfigCreator(context),
    private val adjustPreference: AdjustPreference,
    private val pushRepository: PushDidRepository = PushDidTokenRepository()
) : AdjustService {

    companion object {
        // ライフサイクル全体で共通のコールバックを使い、
        // Application#registerActivityLifecycleCallbacksで設定時に、
        // 重複しないようにするため、staticにする。
        private val activityCallbacks = AdjustLifecycleCallbacks()
    }

    /**
     * Each call sends two Adjust events: the type's event() and its eventUU().
     */
    override fun trackEvent(adjustEventType: AdjustService.AdjustEventType) {
        Adjust.trackEvent(adjustEventType.event())
        Adjust.trackEvent(adjustEventType.eventUU())
    }

    override fun handleDeeplink(uri: Uri) {
        Adjust.appWillOpenUrl(uri, context)
    }

    override fun shouldReportDaily(currentTime: Long): Boolean {
        // Once the limit flag is set, every later call returns false; the only path that returns
        // true also sets that flag, so true comes back at most once.
        if (adjustPreference.isLimitReached()) return false

        // 日付が変わって最初の呼び出しでのみ判定する
        val currentDate = DateTime(currentTime).truncate()
        val lastReportDate = DateTime(adjustPreference.getLastReportTime()).truncate()
        if (currentDate.equals(lastReportDate)) return false

        val reportCount = adjustPreference.getReportCount()
        // This is stored before the branches below, so any later call on the same day stops at the
        // date comparison.
        adjustPreference.setLastReportTime(currentTime)

        // A first-launch time of 0 counts as unset, so the first new-day check records the current
        // time as the first launch.
        if (adjustPreference.getFirstLaunchTime() == 0L) {
            adjustPreference.setFirstLaunchTime(currentTime)
        }
        val firstLaunchDate = DateTime(adjustPreference.getFirstLaunchTime()).truncate()

        // With the first launch on day 1, plusDays(6) gives day 7. A new-day check on days 1 to 6
        // counts the day and reports nothing.
        if (currentDate.isBefore(firstLaunchDate.plusDays(6))) {
            adjustPreference.setReportCount(reportCount + 1)
            return false
        }

        // This is reached on day 7 or later. With four counted days before then, reportCount is 4,
        // so this call sets the limit and returns true; with three it returns false, and no
        // further days are counted.
        if (reportCount >= 4) {
            adjustPreference.setLimitReached(true)
            return true
        }

        return false
    }

    override fun setPushToken(token: String) {
        Adjust.setPushToken(token, context)
    }

    override fun popPushToken(): String {
        val pushToken = adjustPreference.getPendingPushToken()

        // A non-empty token is returned and cleared, so the next call gets an empty string.
        return pushToken.takeUnless { it.isEmpty() }
            ?.also {
                adjustPreference.setPendingPushToken("")
            }.orEmpty()
    }

    override fun initialize(application: Application, isDebug: Boolean, listener: OnDeeplinkResponseListener) {
        val config = if (isDebug) {
            configCreator.createDebugConfig()
        } else {
            configCreator.createReleaseConfig()
        }.apply {
            setOnDeeplinkResponseListener(listener)
        }
        Adjust.onCreate(config)

        // プッシュトークンを取得してAdjustに送信する
        pushRepository.getToken()
            .doOnSuccess {
                // Both subscribe handlers are empty, so the token reaches Adjust only through this
                // doOnSuccess.
                Adjust.setPushToken(it, context)
            }
            .observeOn(AppSchedulers.mainThread())
            .subscribe({}, {})

        // Removing the callbacks before adding them keeps a repeated initialize from registering
        // them twice.
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        application.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    override fun setEnabled(enabled: Boolean) {
        // Adjust is called, and the change logged, only when the requested state differs from the
        // current one.
        if (Adjust.isEnabled() != enabled) {
            ErrorLogger.log("GDPR: Adjust.setEnabled($enabled)")
            Adjust.setEnabled(enabled)
        }
    }

    override fun getAdjustId(): String? = Adjust.getAdid()
}
