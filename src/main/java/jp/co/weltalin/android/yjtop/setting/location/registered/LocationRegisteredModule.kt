/*
 * Builds the registered-locations fragment's presenter, host listener, adapter and login service.
 * It reads all services from the DomainRegistry singleton at call time, so the fragment needs no
 * wiring of its own.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.content.Context
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** What [LocationRegisteredFragment] is made of. */
interface LocationRegisteredModule {
    fun createPresenter(view: LocationRegisteredView, from: String, allowLoginOnly: Boolean, launchFromNotification: Boolean): LocationRegisteredPresenter

    fun createListener(context: Context): LocationRegisteredFragment.LocationRegisteredListener

    fun createAdapter(listener: LocationRegisteredAdapter.AdapterListener): LocationRegisteredAdapter

    fun getLoginService(): LoginService
}

class DefaultLocationRegisteredModule : LocationRegisteredModule {
    /**
     * Each call creates a fresh LocationService. The login and screen-size services come from the
     * same registry instance.
     */
    override fun createPresenter(view: LocationRegisteredView, from: String, allowLoginOnly: Boolean, launchFromNotification: Boolean): LocationRegisteredPresenter {
        val registry = DomainRegistry.getInstance()
        return LocationRegisteredPresenter(view, from, allowLoginOnly, launchFromNotification,
            LocationService(registry), registry.loginService, registry.screenSizeService)
    }

    /** The host activity takes the list's callbacks. */
    override fun createListener(context: Context) = context as LocationRegisteredFragment.LocationRegisteredListener

    override fun createAdapter(listener: LocationRegisteredAdapter.AdapterListener) = LocationRegisteredAdapter(listener)

    /**
     * This is looked up from the registry on every call instead of being cached.
     */
    override fun getLoginService(): LoginService = DomainRegistry.getInstance().loginService
}
