package jp.co.weltalin.android.yjtop.tutorial.location

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.LocationRequestScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.LoggerModule

/** The foreground request ended: the permission is available, or it was denied. */
interface LocationRequestResultListener {
    fun onLocationRequestAvailable()
    fun onLocationRequestDenied()
}

/** The background request ended (granted or not, the tutorial is over). */
interface LocationRequestFinishListener {
    fun onLocationRequestCancelled()
}

/** The notification request that goes with the location request was made. */
interface NotificationRequestListener {
    fun onNotificationRequestDone()
}

/** A page that is left by back counts as refused. */
interface RequestCancelable {
    fun onCancel()
}

/**
 * What the location request tutorial works with: its page container, preferences, screen logs and
 * the host's listeners; tests hand in their own.
 */
interface LocationRequestNavigator {
    fun showFragment(activity: FragmentActivity, fragment: Fragment)
    fun getCurrentFragment(activity: FragmentActivity): Fragment?
    fun screenHistory(): TutorialPreferenceRepository
    fun tutorialPreferences(): TutorialPreferenceRepository
    fun notificationPreferences(): TutorialPreferenceRepository
    fun createServiceLogger(): ServiceLogger2<LocationRequestScreen>
    fun createModuleServiceLogger(): ServiceLogger2<LoggerModule>
    fun getResultListener(context: Context): LocationRequestResultListener = context as LocationRequestResultListener
    fun getFinishListener(context: Context): LocationRequestFinishListener = context as LocationRequestFinishListener
    fun getNotificationRequestListener(context: Context): NotificationRequestListener = context as NotificationRequestListener
}

class LocationRequestNavigatorImpl : LocationRequestNavigator {

    /** A page replaces the current one and back returns to it. */
    override fun showFragment(activity: FragmentActivity, fragment: Fragment) {
        val manager = activity.supportFragmentManager
        manager.beginTransaction()
            .replace(R.id.tutorial_location_request_container, fragment)
            .apply { if (manager.findFragmentById(R.id.tutorial_location_request_container) != null) addToBackStack(null) }
            .commit()
    }

    override fun getCurrentFragment(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.tutorial_location_request_container)

    override fun screenHistory() = tutorialPreferences()

    override fun tutorialPreferences(): TutorialPreferenceRepository =
        DomainRegistry.ensureInstance().preferenceRepositories.tutorial()

    override fun notificationPreferences() = tutorialPreferences()

    override fun createServiceLogger(): ServiceLogger2<LocationRequestScreen> = ServiceLoggerImpl(LocationRequestScreen())

    override fun createModuleServiceLogger(): ServiceLogger2<LoggerModule> = ServiceLoggerImpl(LoggerModule())
}
