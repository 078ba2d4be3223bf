/*
 * Assembles the AssistViewModel.Factory. The two data repositories come from Koin, and the
 * services and preference repositories come from the registry that DomainRegistry.ensureInstance
 * returns. Each createViewModel call builds new use cases, services and a CarouselPresenter bound
 * to the given context. It then passes them, together with the raw repositories, to the factory.
 */
package jp.co.weltalin.android.yjtop.assist

import android.content.Context
import cookie.EiCookieProvider
import di.RepositoryModule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.CarouselPresenter
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfigProvider
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarService
import jp.co.weltalin.android.yjtop.assist.usecase.GetAdConfigUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetCarouselUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetLoginUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetPushListUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveAssistTabUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveQuickInfoUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveTabBarUseCase
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * [AssistFragmentModule]のデフォルト実装。
 * 全ての依存関係の解決を行う。
 */
class DefaultAssistFragmentModule : AssistFragmentModule, KoinComponent {
    /**
     * By inject() resolves lazily, so Koin looks this up on first use inside createViewModel, and
     * a missing binding fails there. The same instance goes both to ObserveAssistTabUseCase and to
     * the factory.
     */
    private val assistTabRepository: AssistTabRepository by inject()
    private val quickInfoRepository: QuickInfoRepository by inject()

    /**
     * The context builds the cookie provider, the event-tracking repository and the presenter;
     * AssistFragment passes requireContext().
     */
    override fun createViewModel(context: Context): AssistViewModel.Factory {
        val domainRegistry = DomainRegistry.ensureInstance()
        val eiCookieProvider = EiCookieProvider(context)
        // Combines the cookie settings from EiCookieProvider with an event-tracking repository
        // created for this context.
        val crossUseService = CrossUseService(cookieSettingService = eiCookieProvider.provide(), eventTrackingRepository = RepositoryModule.createEventTrackingRepository(context))
        val presenter = CarouselPresenter(context)
        val observeAssistTabUseCase = ObserveAssistTabUseCase(assistTabRepository)
        // Besides the push service, this use case also takes the debug preference repository.
        val getPushListUseCase = GetPushListUseCase(PushService(domainRegistry), domainRegistry.preferenceRepositories.debug())
        val getCarouselUseCase = GetCarouselUseCase(domainRegistry.loginService, domainRegistry.preferenceRepositories.home())
        val getAdConfigUseCase = GetAdConfigUseCase(AdViewConfigProvider.get())
        // The quick-info use case draws on location, location and lifetool preferences, and screen
        // size, together with the Koin-provided QuickInfoRepository.
        val observeQuickInfoUseCase = ObserveQuickInfoUseCase(LocationService(domainRegistry), domainRegistry.preferenceRepositories.location(), domainRegistry.screenSizeService, domainRegistry.preferenceRepositories.lifetool(), quickInfoRepository)
        val observeTabBarUseCase = ObserveTabBarUseCase(TabBarService(domainRegistry))
        val getLoginUseCase = GetLoginUseCase(domainRegistry.loginService)
        val protoDatastoreRepository = domainRegistry.repositories.protoDatastoreRepository

        // Arguments are positional and must follow the Factory constructor's order. TabBarService
        // and LocationService are constructed again here, so the factory gets instances separate
        // from the ones inside the use cases, all built on the same registry.
        return AssistViewModel.Factory(
            assistTabRepository, observeAssistTabUseCase, getPushListUseCase,
            getCarouselUseCase, getAdConfigUseCase, quickInfoRepository, observeQuickInfoUseCase,
            observeTabBarUseCase, getLoginUseCase, protoDatastoreRepository, TabBarService(domainRegistry),
            crossUseService, LocationService(domainRegistry),
            domainRegistry.loginService, domainRegistry.preferenceRepositories, presenter
        )
    }
}
