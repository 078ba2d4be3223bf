/*
 * Runs app-wide work on lifecycle callbacks. On resume it sends Adjust and Firebase session
 * events, reconciles the stored notification settings with the system's current state, and records
 * the boot time used to flag a long absence. On start it refreshes calendar notifications. State
 * between runs lives only in the push and boot preferences, and each sync step compares the saved
 * value with the live one, so a change is reported once and then saved. The default constructor
 * arguments come from DomainRegistry, so tests can pass their own services.
 */
package jp.co.weltalin.android.yjtop

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseEvent
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseService
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLoggerEvent
import kotlin.jvm.JvmOverloads
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * アプリのフォアグランド復帰時にトラッキングの実装を公開するクラスです.
 */
class YJTopLifecycleObserver @JvmOverloads constructor(
        private val context: Context,
        private val adjustService: AdjustService = DomainRegistry.getInstance().adjustService,
        private val firebaseService: FirebaseService = DomainRegistry.getInstance().firebaseService,
        private val pushPreference: PushPreference = DomainRegistry.getInstance().preferenceRepositories.pushPreference,
        private val bootPreference: BootPreferenceRepository = DomainRegistry.getInstance().preferenceRepositories.boot()
) : LifecycleObserver {

    /**
     * Tracking comes first. Then the overall notification switch is synced, then the per-channel
     * switches, and last the boot time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        trackAdjustSession()
        trackNewSession()
        trackFirebaseSession()

        syncSystemNotificationState()
        syncNotificationChannels()
        updateBootState()
    }

    /**
     * A stored time of 0 means no earlier boot is known, so no absence is judged. Example:
     * previous boot 100 days ago is more than 90 days (7,776,000,000 ms), so setLongAbsence(true)
     * is set. This method never sets the flag back to false. The boot time is always overwritten,
     * so the next check measures from this resume.
     */
    private fun updateBootState() {
        val current: Long = System.currentTimeMillis()
        val previous = bootPreference.getLastBootTime()
        if (previous != 0L) {
            if (current - previous > TimeUnit.DAYS.toMillis(90)) {
                bootPreference.setLongAbsence(true)
            }
        }
        bootPreference.setLastBootTime(current)
    }

    private fun trackAdjustSession() {
        // Sent on every resume, unlike SESSION_NEW below.
        adjustService.trackEvent(AdjustService.AdjustEventType.SESSION)
    }

    private fun trackNewSession() {
        // shouldReportDaily decides from the current time. When it returns true, Adjust and
        // Firebase both get SESSION_NEW in the same pass.
        if (adjustService.shouldReportDaily(System.currentTimeMillis())) {
            adjustService.trackEvent(AdjustService.AdjustEventType.SESSION_NEW)
            firebaseService.logEvent(FirebaseEvent.SESSION_NEW)
        }
    }

    private fun trackFirebaseSession() {
        firebaseService.logEvent(FirebaseEvent.SESSION)
    }

    /**
     * Nine channel types are checked the same way. Example: the user turned SPORTS off in system
     * settings. The system reports false and the saved value is true, so sportsSetting(false) is
     * sent and false is saved. On the next resume the two match and nothing is sent. Each block
     * logs before saving, so a failure in saving cannot hide the event.
     */
    private fun syncNotificationChannels() {
        val disasterState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.DISASTER)
        if (disasterState != pushPreference.isChannelEnabled(NotificationChannelType.DISASTER)) {
            // The event carries the system's value, not the previously saved one.
            ServiceLogger2.send(ServiceLoggerEvent.disasterSetting(disasterState))
            pushPreference.setChannelEnabled(NotificationChannelType.DISASTER, disasterState)
        }

        val localGovState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.LOCAL_GOVERNMENT)
        if (localGovState != pushPreference.isChannelEnabled(NotificationChannelType.LOCAL_GOVERNMENT)) {
            ServiceLogger2.send(ServiceLoggerEvent.localGovernmentSetting(localGovState))
            pushPreference.setChannelEnabled(NotificationChannelType.LOCAL_GOVERNMENT, localGovState)
        }

        val bohanState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.BOHAN)
        if (bohanState != pushPreference.isChannelEnabled(NotificationChannelType.BOHAN)) {
            ServiceLogger2.send(ServiceLoggerEvent.bohanSetting(bohanState))
            pushPreference.setChannelEnabled(NotificationChannelType.BOHAN, bohanState)
        }

        val weatherState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.WEATHER_INFO)
        if (weatherState != pushPreference.isChannelEnabled(NotificationChannelType.WEATHER_INFO)) {
            ServiceLogger2.send(ServiceLoggerEvent.weatherInfoSetting(weatherState))
            pushPreference.setChannelEnabled(NotificationChannelType.WEATHER_INFO, weatherState)
        }

        val newsflashState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.NEWSFLASH)
        if (newsflashState != pushPreference.isChannelEnabled(NotificationChannelType.NEWSFLASH)) {
            ServiceLogger2.send(ServiceLoggerEvent.newsflashSetting(newsflashState))
            pushPreference.setChannelEnabled(NotificationChannelType.NEWSFLASH, newsflashState)
        }

        val sportsState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.SPORTS)
        if (sportsState != pushPreference.isChannelEnabled(NotificationChannelType.SPORTS)) {
            ServiceLogger2.send(ServiceLoggerEvent.sportsSetting(sportsState))
            pushPreference.setChannelEnabled(NotificationChannelType.SPORTS, sportsState)
        }

        val recommendState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.RECOMMEND)
        if (recommendState != pushPreference.isChannelEnabled(NotificationChannelType.RECOMMEND)) {
            ServiceLogger2.send(ServiceLoggerEvent.recommendSetting(recommendState))
            pushPreference.setChannelEnabled(NotificationChannelType.RECOMMEND, recommendState)
        }

        val personalState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.PERSONAL)
        if (personalState != pushPreference.isChannelEnabled(NotificationChannelType.PERSONAL)) {
            ServiceLogger2.send(ServiceLoggerEvent.personalSetting(personalState))
            pushPreference.setChannelEnabled(NotificationChannelType.PERSONAL, personalState)
        }

        val otherState = NotificationHelper.isChannelEnabled(context, NotificationChannelType.OTHER)
        if (otherState != pushPreference.isChannelEnabled(NotificationChannelType.OTHER)) {
            ServiceLogger2.send(ServiceLoggerEvent.otherSetting(otherState))
            pushPreference.setChannelEnabled(NotificationChannelType.OTHER, otherState)
        }
    }

    /**
     * Three cases: no saved value, saved value equal to the system's value, or a change.
     */
    private fun syncSystemNotificationState() {
        val systemAllowNotification: Boolean = NotificationHelper.areNotificationsEnabled(context)
        val savedNotification: Boolean? = pushPreference.getNotificationEnabled()
        when {
            // The first run only records a baseline, so no setting-change event is sent for the
            // initial state.
            savedNotification == null -> pushPreference.setNotificationEnabled(systemAllowNotification)
            systemAllowNotification == savedNotification -> Unit // 変化なし為何もしない。
            else -> {
                // A real change is logged with the system's new value, and that value is then
                // saved so it is reported once.
                ServiceLogger2.send(ServiceLoggerEvent.systemNotificationSetting(systemAllowNotification))
                pushPreference.setNotificationEnabled(systemAllowNotification)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // A new CalendarNotification is created on every ON_START, using the shared DomainRegistry
        // instance.
        CalendarNotification(context, DomainRegistry.getInstance()).refreshNotifications(true, false)
    }
}
