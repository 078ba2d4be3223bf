/*
 * Builds what the all-feed fragment depends on: shared services from the DomainRegistry singleton,
 * Koin-injected debug settings, a new screen logger, a URL handler and a fully wired AllPresenter.
 * Several methods cast the given Context to an interface that the host must implement.
 * provideHomeListener uses a safe cast and returns null on a mismatch. createPresenter and
 * provideFragmentCallback use hard casts that throw ClassCastException. Registry services are
 * shared, while loggers, handlers and the services built in createPresenter are new on every call.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import jp.co.weltalin.android.yjtop.application.ads.AdRequestConfig
import jp.co.weltalin.android.yjtop.application.ads.GoogleAdService
import jp.co.weltalin.android.yjtop.common.AppContextProvider
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import android.content.Context
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.FollowStockService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.repository.GoogleAdRepository
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

class DefaultAllFragmentModule:
    AllFragmentModule,
    KoinComponent {

    /**
     * The registry is looked up again on every call, so callers get the registry's current login
     * service.
     */
    override fun provideLoginService(): LoginService = DomainRegistry.ensureInstance().loginService

    /**
     * Returns null when the context is not a StreamTabSource, so callers must handle a missing
     * listener.
     */
    override fun provideHomeListener(context: Context): StreamTabSource? {
        return context as? StreamTabSource
    }

    override fun provideStreamStateHolder(): StreamStateHolder {
        return DomainRegistry.ensureInstance().streamStateHolder
    }
    /**
     * Wraps a new AllScreen each time, so two calls give two separate loggers. createPresenter
     * takes the logger as an argument and does not make its own.
     */
    override fun createScreenLogger(): ServiceLogger2<AllScreen> {
        return ServiceLoggerImpl(AllScreen())
    }
    /**
     * The classifier and the handler are both built on the same context passed in here.
     */
    override fun provideUrlHandler(context: Context): UrlHandler {
        return UrlHandler(urlClassifier = UrlClassifier(context), context = context)
    }

    /**
     * Both hard casts below run while the arguments are evaluated, so a context that is not both a
     * StreamFragmentListener and a CrossUseListener fails before any presenter exists. The Google
     * ad service gets the request config built from the bucket service and debug preference, plus
     * a repository on the same context.
     */
    override fun createPresenter(view: AllView, serviceLogger: ServiceLogger2<AllScreen>, context: Context): AllPresenterInterface {
        // This local copy is only used for AdRequestConfig. The presenter's own bucketService
        // argument reads the registry again.
        val bucketService: BucketService = DomainRegistry.ensureInstance().bucketService
        val debugCapService: DebugPreference  =  DomainRegistry.ensureInstance().preferenceRepositories.debug()
        val adRequestConfig: AdRequestConfig =  AdRequestConfig(bucketService, debugCapService)
        val googleAdRepository = GoogleAdRepository(context)
        // A local delegated property: Koin resolves it when it is first read, which is while the
        // AllPresenter arguments are evaluated.
        val debugSettings: DebugSettingsRepository by inject()
        return AllPresenter(
            view = view,
            serviceLogger = serviceLogger,
            streamFragmentListener = context as StreamFragmentListener,
            videoDecisionRepository = VideoDecisionRepository(),
            quriosityService = QuriosityService(DomainRegistry.ensureInstance()),
            followStockService = FollowStockService(DomainRegistry.ensureInstance()),
            streamPreferenceRepository = DomainRegistry.ensureInstance().preferenceRepositories.stream(),
            bucketService = DomainRegistry.ensureInstance().bucketService,
            locationService =  LocationService(DomainRegistry.ensureInstance()),
                memoryCache = DomainRegistry.ensureInstance().memoryCache,
            crossUseListener = context as CrossUseListener ,
            adUnitIdService = AdParamsProvider(DomainRegistry.ensureInstance()),
            adRetriever = AdRetriever.instance,
            googleAdService = GoogleAdService(adRequestConfig, googleAdRepository),
            loginService = DomainRegistry.ensureInstance().loginService,
            contextWrapper = AppContextProvider(context),
            debugSettingsRepository = debugSettings
        )
    }

    /**
     * A hard cast, so a host context without this interface throws ClassCastException here.
     */
    override fun provideFragmentCallback(context: Context): AllFragment.SwitchTabbarEventListener {
        return context as AllFragment.SwitchTabbarEventListener
    }
}
