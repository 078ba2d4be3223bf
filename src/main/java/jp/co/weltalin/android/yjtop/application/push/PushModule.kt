/*
 * Gathers the dependencies a push service needs behind one interface, so callers can supply other
 * implementations. DefaultPushModule passes the registry's API repository, disk cache, login and
 * screen-size services and push opt-in preferences through unchanged, but builds a new location
 * service, token repository and request builder on every call.
 */
package jp.co.weltalin.android.yjtop.application.push

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.PushDidRepository
import jp.co.weltalin.android.yjtop.domain.repository.PushDidTokenRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder

/** What [PushService] works with. */
interface PushModule {
    fun apiRepository(): ApiRepository
    fun diskCache(): DiskCache2
    fun loginService(): LoginService
    fun pushPreferences(): PushOptinPreference
    fun locationService(): LocationService
    fun screenSizeService(): ScreenSizeService
    fun pushDidRepository(): PushDidRepository
    /**
     * Named as a factory: the default implementation returns a new builder on each call.
     */
    fun newPushOptinField(): RequestBuilder
}

/** The registry's services; the device's push token from the push SDK. */
class DefaultPushModule(private val registry: DomainRegistry) : PushModule {
    override fun apiRepository() = registry.apiRepository
    override fun diskCache(): DiskCache2 = registry.diskCache
    override fun loginService() = registry.loginService
    override fun pushPreferences() = registry.preferenceRepositories.pushOptin()
    /**
     * Builds a new LocationService from the registry on each call, so callers never share one
     * instance.
     */
    override fun locationService() = LocationService(registry)
    override fun screenSizeService() = registry.screenSizeService
    /**
     * A new token repository per call, holding no registry state.
     */
    override fun pushDidRepository(): PushDidRepository = PushDidTokenRepository()
    override fun newPushOptinField() = RequestBuilder()
}
