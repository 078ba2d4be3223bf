/*
 * Declares where the assist screen's taps lead and implements each destination by starting an
 * activity from the fragment's host activity, which is looked up on every call. Several entries
 * share a destination: three start the settings screen unchanged, and openQuickInfoUrl,
 * openAccount and openPromotionUrl all end in openUrl.
 */
package jp.co.weltalin.android.yjtop.assist.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerActivity
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.shared.analytics.event.TrainScheduleTimerFrom

/** Where the assist screen's taps lead. */
interface AssistNavigationController {
    fun close()
    fun openUrl(url: String)
    fun openQuickInfoSetting()
    fun openTrainScheduleTimer()
    fun openQuickInfoList()
    fun openQuickInfoUrl(url: String)
    fun openAccount()
    fun openShannonArticle(contentId: String, serviceId: String)
    fun openWeatherRadar(lat: String, lon: String)
    fun openPromotionUrl(url: String)
    fun openApp(appScheme: String, linkUrl: String)
    fun openQuickInfoHelp()
    fun openNotificationSetting()
    fun login()
}

/**
 * Opens the assist screen's pages from [fragment]: web pages in the browser screen, the radar, the
 * settings, the train timer's set-up, an article notice's article and the sign-in.
 */
class DefaultAssistNavigationController(private val fragment: Fragment) : AssistNavigationController {

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so every
     * method below fails that way if called before attachment or after detachment.
     */
    private val activity get() = fragment.requireActivity()

    override fun close() = activity.finish()

    override fun openUrl(url: String) = BrowserActivity.start(activity, url)

    override fun openQuickInfoSetting() = SettingActivity.start(activity)

    /** The train timer's set-up, opened from the assist tab. */
    override fun openTrainScheduleTimer() =
        activity.startActivity(TrainScheduleTimerActivity.createIntent(activity, TrainScheduleTimerFrom.ASSIST.value))

    /**
     * Same destination as openQuickInfoSetting and openQuickInfoHelp: all three start the settings
     * screen with no extra.
     */
    override fun openQuickInfoList() = SettingActivity.start(activity)

    override fun openQuickInfoUrl(url: String) = openUrl(url)

    /**
     * The account entry opens the delivery settings page in the browser screen.
     */
    override fun openAccount() = openUrl(AssistItem.DELIVERY_SETTING_URL)

    /**
     * Tags the article with the push origin for its staying-time log.
     */
    override fun openShannonArticle(contentId: String, serviceId: String) =
        activity.startActivity(ArticleDetailActivity.createIntent(activity, contentId, serviceId, StayingTimeLog.Origin.PUSH.value))

    override fun openWeatherRadar(lat: String, lon: String) =
        activity.startActivity(WeatherIntentFactory.createIntent(activity, null, lat, lon, false, false, "assist"))

    override fun openPromotionUrl(url: String) = openUrl(url)

    /** The app of [appScheme] when it is installed, else its page [linkUrl]. */
    override fun openApp(appScheme: String, linkUrl: String) {
        // The scheme goes to the system as a VIEW intent; when no installed app handles it,
        // startActivity throws ActivityNotFoundException and linkUrl opens in the browser screen
        // instead.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appScheme)))
        } catch (e: ActivityNotFoundException) {
            openUrl(linkUrl)
        }
    }

    override fun openQuickInfoHelp() = SettingActivity.start(activity)

    /**
     * Passes NOTIFICATION_SETTING (3) to the settings screen's intent factory.
     */
    override fun openNotificationSetting() = activity.startActivity(SettingActivity.createIntent(activity, NOTIFICATION_SETTING))

    /**
     * Uses ensureInstance, and passes LOGIN_REQUEST (12) as the request code with null as the last
     * argument.
     */
    override fun login() = DomainRegistry.ensureInstance().loginService.startLogin(activity, LOGIN_REQUEST, null)

    private companion object {
        const val NOTIFICATION_SETTING = 3
        const val LOGIN_REQUEST = 12
    }
}
