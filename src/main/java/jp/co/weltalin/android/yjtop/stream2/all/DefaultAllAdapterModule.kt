package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import actionlog.EventLogSink
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import android.content.Context
import jp.co.weltalin.android.yjtop.stream2.ads.LifetoolContract
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class DefaultAllAdapterModule:
    AllAdapterModule,
    KoinComponent {

    /**
     * A getter, not a stored value, so ensureInstance() runs on every access.
     */
    private val serviceLocator: DomainRegistry get() = DomainRegistry.ensureInstance()

    /**
     * Resolved from Koin lazily, on the first access.
     */
    private val debugSettings: DebugSettingsRepository by inject()

    override fun createPresenter(view: AdListView, ydnView: LifetoolContract, context: Context): OthersState {
        return CameraSearchEvent(
            view = view,
            lifetoolPresenter = ydnView,
            context = context,
            loginService = serviceLocator.loginService,
            bucketService = this.getBucketService3(),
            debugForceAdPresenter = debugSettings
        )
    }
    override fun getBucketService3(): BucketService {
        return serviceLocator.bucketService
    }

    override fun getScreenSizeService2(): ScreenSizeService {
        return serviceLocator.screenSizeService
    }

    override fun getYjUserActionLogger2(): EventLogSink {
        return serviceLocator.getUserActionLogger()
    }

}
