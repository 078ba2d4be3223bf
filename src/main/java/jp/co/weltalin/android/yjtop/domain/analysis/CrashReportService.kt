/*
 * Sends diagnostic context and handled exceptions to Firebase Crashlytics. setCrashKeys records
 * the previous version, screen size, density, language and network state. The activity lifecycle
 * callbacks refresh the activity name and network keys whenever an activity is created or resumed.
 * setCustomKey lets callers set any listed key directly. registerLifecycleCallbacks must run for
 * the activity keys to update, and reportException consults the investigation preferences before
 * recording.
 */
package jp.co.weltalin.android.yjtop.domain.analysis

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider

object CrashReportService {

    /**
     * Crash Report Key
     */
    enum class CustomKey(val keyName: String) {
        PREV_VERSION("prevCode"),
        ACTIVITY_NAME("activityName"),
        DISPLAY_WIDTH("displayWidth"),
        DISPLAY_HEIGHT("displayHeight"),
        DISPLAY_DPI("displayDpi"),
        LANGUAGE("language"),
        NETWORK_WIFI("networkWiFi"),
        NETWORK_MOBILE("networkMobile"),
        IS_LOGIN("IsLogin"),
        BUCKET_ID("BucketIdentifier")
    }

    /**
     * A single shared instance, so registerLifecycleCallbacks can remove and re-add the same
     * object.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
        // Created and resumed both refresh the keys, so a report shows the activity most recently
        // brought forward and the network state at that moment.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setActivityName(activity)
            applyNetworkKeys(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            setActivityName(activity)
            applyNetworkKeys(activity)
        }

        private fun setActivityName(activity: Activity) {
            Firebase.crashlytics
                .setCustomKey(CustomKey.ACTIVITY_NAME.keyName, activity.javaClass.simpleName)
        }
    }

    /**
     * Values come from ClientInfoProvider and overwrite earlier ones, so only the latest network
     * state is kept.
     */
    private fun applyNetworkKeys(context: Context) {
        Firebase.crashlytics.setCustomKeys {
            key(CustomKey.NETWORK_WIFI.keyName, ClientInfoProvider.getWifiNetworkKey(context))
            key(CustomKey.NETWORK_MOBILE.keyName, ClientInfoProvider.getMobileNetworkKey(context))
        }
    }

    @JvmStatic
    fun registerLifecycleCallbacks(application: Application) {
        // Unregistering first keeps repeated calls from adding the callback twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * 例外を設定します。
     *
     * @param exception Exception
     */
    @JvmStatic
    fun reportException(repositories: PreferenceRepositories, exception: AnalysisLogException) {
        repositories.investigation().also {
            it.analysisEnabled(true)
            // The exception is recorded only when isAnalysisEnabled() returns true; this return
            // leaves the whole method, not just the also block.
            if (!it.isAnalysisEnabled()) return
        }

        Firebase.crashlytics.recordException(exception)
    }

    /**
     * クラッシュキーの登録
     *
     * @param repositories    リポジトリ郡
     * @param resources       Resources
     * @param context         Context
     */
    @JvmStatic
    fun setCrashKeys(repositories: PreferenceRepositories, resources: Resources, context: Context) {
        val prevVersion = repositories.boot().prevVersion()

        Firebase.crashlytics.setCustomKeys {
            // prevVersion is stored as its string form.
            key(CustomKey.PREV_VERSION.keyName, prevVersion.toString())
            // Width and height are in pixels from the current displayMetrics, so they follow the
            // orientation at the time of the call.
            key(CustomKey.DISPLAY_WIDTH.keyName, resources.displayMetrics.widthPixels)
            key(CustomKey.DISPLAY_HEIGHT.keyName, resources.displayMetrics.heightPixels)
            key(CustomKey.DISPLAY_DPI.keyName, resources.displayMetrics.densityDpi)
            // Uses the language code of the configuration's primary locale.
            key(CustomKey.LANGUAGE.keyName, resources.configuration.locale.language)
        }

        // Network keys are shared with the lifecycle callbacks, which overwrite them later.
        applyNetworkKeys(context)
    }

    /**
     * カスタムキー
     *
     * @param key Key
     * @param value Value
     */
    @JvmStatic
    fun setCustomKey(key: CustomKey, value: String) {
        // Keys are limited to CustomKey entries, and each is stored under its keyName; for
        // example, IS_LOGIN is stored as IsLogin.
        Firebase.crashlytics.setCustomKey(key.keyName, value)
    }

}
