/*
 * Supplies an all-feed adapter's collaborators from the DomainRegistry singleton. serviceLocator
 * is a getter, so every access calls DomainRegistry.ensureInstance() again instead of caching a
 * reference. createPresenter combines the caller's view, ad event handler and context with the
 * registry's login and bucket services.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import android.content.Context
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class DefaultAllAdapterModule:
    AllAdapterModule,
    KoinComponent {

    private val serviceLocator: DomainRegistry get() = DomainRegistry.ensureInstance()

    /**
     * Koin resolves this lazily, the first time the property is read.
     */
    private val debugSettings: DebugSettingsRepository by inject()

    /**
     * The bucket service comes through getBucketService3, so the presenter and callers of that
     * method get the same registry value.
     */
    override fun createPresenter(view: CarouselView, ydnView: AdEventHandler, context: Context): AllAdapterPresenter {
        return AllAdapterPresenter(
            view = view,
            ydnView = ydnView,
            context = context,
            loginService = serviceLocator.loginService,
            bucketService = this.getBucketService3()
        )
    }
    /**
     * Each of these getters reads straight from the registry on every call, with no local copy.
     */
    override fun getBucketService3(): BucketService {
        return serviceLocator.bucketService
    }

    override fun getScreenSizeService2(): ScreenSizeService {
        return serviceLocator.screenSizeService
    }

    override fun getYjUserActionLogger2(): UserActionLogger {
        return serviceLocator.getUserActionLogger()
    }

}
