/*
 * Builds the assist screen's view-model factory by combining the Koin-injected repositories with
 * services from the DomainRegistry singleton into use cases, which it hands to
 * AssistViewModel.Factory. getAssistViewModel requires a store owner, gets a fresh factory from
 * createViewModel, and asks ViewModelProvider for the AssistViewModel scoped to that owner. The
 * lazy properties are created on first read and then reused for the life of this module instance.
 */
package jp.co.weltalin.android.yjtop.assist

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.assist.usecase.AddPushListItemVisitedUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetAssistBadgesUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetLoginUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveAssistTabUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObservePushListUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveQuickInfoUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.UpdateBadgeForPushListUseCase
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusRepository
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Supplies the assist screen's dependencies. Repositories come from Koin, and the rest come from
 * the DomainRegistry singleton.
 */
class DefaultAssistModule : AssistFragmentModule, KoinComponent {

    /**
     * Each injected repository is resolved once per module instance. The same object goes both to
     * the factory and to the use cases built from it, so assistTabRepository reaches the factory
     * directly and also through ObserveAssistTabUseCase.
     */
    private val assistTabRepository: AssistTabRepository by inject()
    private val quickInfoRepository: QuickInfoRepository by inject()
    private val deliveryLinkedStatusRepository: DeliveryLinkedStatusRepository by inject()

    /**
     * Lazy, so ensureInstance only runs when loginService is first read; createViewModel calls
     * ensureInstance itself rather than using this property.
     */
    private val application: DomainRegistry by lazy { DomainRegistry.ensureInstance() }

    val loginService: LoginService by lazy {
        application.loginService
    }
    val assistLogScreen: AssistLogScreen by lazy {
        AssistLogScreen()
    }
    /**
     * Reading assistLogger also creates assistLogScreen if it does not exist yet, so the logger
     * and the property share one screen object.
     */
    val assistLogger: AssistLogger by lazy {
        AssistLogger(assistLogScreen)
    }
    val kisekaeSettings: KisekaeSettings by lazy {
        KisekaeSettings.getInstance()
    }

    /**
     * Returns a new fragment on every call; nothing is cached here.
     */
    fun getTabbarFragment(): Fragment {
        return TabbarFragment()
    }

    fun getAssistViewModel(
        owner: ViewModelStoreOwner?,
        context: Context,
    ): AssistViewModel {
        // Throws IllegalArgumentException for a null owner before any factory or service is built.
        val storeOwner = requireNotNull(owner)
        val factory = createViewModel(context)
        // The factory is only used when the owner's store holds no AssistViewModel yet; otherwise
        // the existing instance is returned and the freshly built dependencies go unused.
        return ViewModelProvider(storeOwner, factory)[AssistViewModel::class.java]
    }

    override fun createViewModel(context: Context): AssistViewModel.Factory {
        val app = DomainRegistry.ensureInstance()
        // Every call builds the cross-use service with a null bcookie and hasLineApp set to false.
        val crossUseService = CrossUseService(bcookie = null, hasLineApp = false)
        val appAlarmManager = YjTopAlarmManager(context = context)
        // Each call constructs new service objects. TabBarBadgeService(app) and
        // LocationService(app) are each created twice, once inside a use case and once passed
        // directly, so the use case and the factory receive separate instances.
        return AssistViewModel.Factory(
            assistTabRepository = assistTabRepository,
            observeAssistTabUseCase = ObserveAssistTabUseCase(
                assistTabRepository = assistTabRepository
            ),
            observePushListUseCase = ObservePushListUseCase(
                pushService = PushService(app),
                debugPreferenceRepository = app.preferenceRepositories.debug(),
                deliveryLinkedStatusFlow = deliveryLinkedStatusRepository.getDeliveryLinkedStatusFlow(),
            ),
            updateBadgeForPushListUseCase = UpdateBadgeForPushListUseCase(
                loginService = app.loginService,
                homePreferenceRepository = app.preferenceRepositories.home(),
            ),
            addPushListItemVisitedUseCase = AddPushListItemVisitedUseCase(app.preferenceRepositories.home()),
            quickInfoRepository = quickInfoRepository,
            observeQuickInfoUseCase = ObserveQuickInfoUseCase(
                locationService = LocationService(app),
                locationPreferenceRepository = app.preferenceRepositories.location(),
                screenSizeService = app.screenSizeService,
                lifetoolRepository = app.preferenceRepositories.lifetool(),
                quickInfoRepository = quickInfoRepository,
            ),
            getAssistBadgesUseCase = GetAssistBadgesUseCase(
                tabBarBadgeService = TabBarBadgeService(app)
            ),
            getLoginUseCase = GetLoginUseCase(
                loginService = app.loginService
            ),
            protoDatastoreRepository = app.apiRepository.getProtoDatastoreRepository(),
            badgeService = TabBarBadgeService(app),
            crossUseService = crossUseService,
            locationService = LocationService(app),
            loginService = app.loginService,
            preferenceRepositories = app.preferenceRepositories,
            yjTopAlarmManager = appAlarmManager,
            deliveryLinkedStatusRepository = deliveryLinkedStatusRepository,
            homePreferenceRepository = app.preferenceRepositories.home(),
            bucketService = app.bucketService
        )
    }
}
