package jp.co.weltalin.android.yjtop.lifetool

import crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import location.LocationService
import mail.MailService
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import weather.WeatherService
import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import customize.FragmentHelper
import customize.LifetoolCustomizer
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.lifetool.LifetoolDiscoveryService
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.application.toollist.PublicPickupsService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.home.LifetoolListener
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import org.koin.core.component.inject
import prefs.ContextPreferences
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import settings.PreferenceHolder
import store.Store
import display.DisplayScale
import screen.LifetoolScreen
import databinding.LifetoolBinding

/**
 * KoinComponent gives this module access to inject() for the home notice repository.
 */
class DefaultLifetoolModule : LifetoolModule, KoinComponent {
    /**
     * Resolved lazily through Koin on first access, which happens when createLifetoolPresenter
     * builds HomeNoticeService.
     */
    private val homeNoticeRepository: HomeNoticeRepository by inject()

    override fun getLoginService(): LoginService {
        return DomainRegistry.ensureInstance().loginService
    }

    override fun getPreferences(): PreferenceHolder {
        return PreferenceHolder.instance()
    }

    override fun createHomeNoticesViewModel(activity: FragmentActivity): HomeNoticesViewModel {
        // Scoped to the activity, so repeated calls within one activity return the same ViewModel,
        // and it survives configuration changes; the Factory only runs when no instance exists
        // yet.
        return ViewModelProvider(activity, HomeNoticesViewModel.Factory()).get(HomeNoticesViewModel::class.java)
    }

    override fun createLifetoolPresenter(
        view: LifetoolView,
        context: Context,
        fragment: Fragment,
        lifetoolListener: LifetoolListener,
        crossUseListener: CrossUseListener
    ): LifetoolPresenterContract {
        // Every call builds new service objects and new ApiErrorLog instances, so two presenters
        // never share these.
        val personalContentsService = PersonalContentsService(DomainRegistry.ensureInstance(), ApiErrorLog())
        return LifetoolPresenter(
            view,
            FragmentHelper(fragment),
            lifetoolListener,
            personalContentsService,
            getLoginService(),
            LocationService(DomainRegistry.ensureInstance()),
            WeatherService(DomainRegistry.ensureInstance()),
            ToolListService(DomainRegistry.ensureInstance(), ApiErrorLog()),
            TabBarBadgeService(DomainRegistry.ensureInstance()),
            EventBus.getDefault(),
            MailService(DomainRegistry.ensureInstance()),
            PublicPickupsService(DomainRegistry.ensureInstance()),
            DomainRegistry.ensureInstance().screenSizeService,
            ContextPreferences(context, DomainRegistry.ensureInstance().preferenceRepositories),
            HomeNoticeService(
                DomainRegistry.ensureInstance(),
                scheduler = AppSchedulers.subThread(),
                homeNoticeRepository = homeNoticeRepository
            ),
            ApiErrorLog(),
            prefs = DomainRegistry.ensureInstance().preferenceRepositories.lifetool(),
            featurePref = DomainRegistry.ensureInstance().preferenceRepositories.debug(),
            lifetoolDiscoveryService = LifetoolDiscoveryService(DomainRegistry.ensureInstance()),
            crossUseListener = crossUseListener,
            spacing = DisplayScale.current()
        )
    }

    override fun createHomeNoticesAdapter(
        context: Context,
        homeNoticesAdapterListener: HomeNoticeAdapter.HomeNoticeAdapterListener
    ): HomeNoticeAdapter {
        return HomeNoticeAdapter(homeNoticesAdapterListener)
    }

    override fun createLifetoolAdapter(
        context: Context,
        lifetoolAdapterListener: LifetoolAdapter.LifetoolAdapterListener
    ): LifetoolAdapter {
        // Preferences are passed as a lambda, so each read calls PreferenceHolder.instance() again
        // instead of holding one captured value.
        return LifetoolAdapter(lifetoolAdapterListener, LifetoolResourceProvider(context), { getPreferences() }
        )
    }

    override fun getLifetoolFragmentListener(context: Context): LifetoolFragment.HomeNoticeListClickedListener {
        // The host context must implement HomeNoticeListClickedListener; otherwise this cast
        // throws ClassCastException.
        return context as LifetoolFragment.HomeNoticeListClickedListener
    }

    override fun createCustomizePresenter(fragment: Fragment): LifetoolCustomizer {
        return LifetoolCustomizer(FragmentHelper(fragment))
    }

    override fun getCustomizeRecyclerView(binding: LifetoolBinding): RecyclerView {
        return binding.lifetoolCustomizeRecyclerView
    }

    override fun createLifetoolHelper(): PicassoModule {
        return DefaultPicassoModule()
    }

    override fun getMainDispatcher(): CoroutineDispatcher {
        // Work dispatched here runs on the Android main thread.
        return Dispatchers.Main
    }

    override fun createDelayHandler(): DelayHandler {
        return DefaultDelayHandler()
    }

    override fun createJob(): Job {
        // Each call returns a new independent Job; cancelling it cancels only the coroutines
        // started under it.
        return Job()
    }

    override fun getCustomizePromoBalloon(binding: LifetoolBinding): LifetoolCustomizePromoBalloonView {
        return binding.lifetoolCustomizePromoBalloon
    }

    override fun createStore(): Store<LifetoolScreen> {
        // Each call starts a new Store whose initial state is a default LifetoolScreen.
        return Store(LifetoolScreen())
    }
}
