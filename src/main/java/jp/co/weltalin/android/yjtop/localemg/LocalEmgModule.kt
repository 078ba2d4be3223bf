/*
 * Makes the objects the local emergency card needs. Each method builds a new object on every call,
 * so the caller must keep what it gets. The presenter is wired with services built from
 * DomainRegistry.ensureInstance. It also gets the I/O scheduler and the main thread scheduler, in
 * that order.
 */
package jp.co.weltalin.android.yjtop.localemg

import android.content.Context
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.localemg.LocalEmgService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.NotificationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocalEmgPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.LocalEmgState
import org.greenrobot.eventbus.EventBus

/** Makes what [LocalEmgFragment] works with: its presenter, settings, stored state, event bus and log. */
class LocalEmgModule {

    /**
     * Each call gives a fresh, empty settings object, so shown parts recorded on one are not seen
     * by another.
     */
    fun getSettings() = LocalEmgSettings()

    fun getVisibilityStore(): LocalEmgPreference = DomainRegistry.ensureInstance().preferenceRepositories.localEmg()

    fun getEventBus(): EventBus = EventBus.getDefault()

    fun createContentHelper(view: LocalEmgView, context: Context): LocalEmgPresenterContract {
        val registry = DomainRegistry.ensureInstance()
        // The arguments are passed by position and must keep the order of LocalEmgPresenter's
        // constructor.
        return LocalEmgPresenter(
            view,
            LocalEmgService(registry),
            getVisibilityStore(),
            registry.preferenceRepositories.pushOptin(),
            PushService(registry),
            LocationService(registry),
            registry.loginService,
            NotificationService(context),
            AppSchedulers.io(),
            AppSchedulers.mainThread()
        )
    }

    /**
     * Each call starts a new logger with its own new state.
     */
    fun createStateSource() = ServiceLogger(LocalEmgState())
}
