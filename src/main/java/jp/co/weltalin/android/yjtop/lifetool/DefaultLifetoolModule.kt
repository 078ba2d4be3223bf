/*
 * Builds every collaborator the lifetool screen asks for: a presenter wired with services built
 * from the domain registry, two adapters, a view model, a service logger, views taken from the
 * fragment binding, coroutine pieces and an add-tool animation. Most methods create a new object
 * on each call, so two calls never share router, job or delay handler instances. The home-notice
 * repository comes from Koin and is resolved lazily on first read, so Koin must be started before
 * createPresenter runs. The animation uses the same delay handler factory as the rest of the
 * module.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.mail.MailService
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.application.weather.WeatherService
import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.lifetool.DiscoveryService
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.inject
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.FragmentLifetoolBinding
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool.LifetoolScreen
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter
import kotlin.coroutines.CoroutineContext
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool

class DefaultLifetoolModule : LifetoolModule, KoinComponent {
    /**
     * Resolved on its first read inside createPresenter; later calls reuse that one instance.
     */
    private val homeNoticeRepository: HomeNoticeRepository by inject()

    override fun getLoginService(): LoginService {
        return DomainRegistry.ensureInstance().loginService
    }

    override fun createHomeNoticesViewModel(activity: FragmentActivity): HomeNoticesViewModel {
        // ViewModelProvider scoped to the activity returns the existing HomeNoticesViewModel if
        // one is present, so repeated calls with the same activity share one instance; the Factory
        // runs only when none exists yet.
        return ViewModelProvider(activity, HomeNoticesViewModel.Factory()).get(HomeNoticesViewModel::class.java)
    }

    override fun createServiceLogger(): ServiceLogger2<LifetoolScreen> = ServiceLoggerImpl(LifetoolScreen())

    override fun createPresenter(
        view: LifetoolView,
        context: Context,
        fragment: Fragment,
        lifetoolListener: LifetoolListener,
        crossUseListener: CrossUseListener
    ): LifetoolContract {
        val personalContentsService = PersonalContentsService(DomainRegistry.ensureInstance(), ApiErrorLog())
        // The first arguments are positional and must match the presenter's parameter order; from
        // lifetoolPreference on they are named. Density is read once here, so a later density
        // change is seen only by a presenter created afterwards.
        return LifetoolPresenter(
            view,
            ToolRouter(fragment),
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
            TelephonyUtil(context),
            HomeNoticeService(
                DomainRegistry.ensureInstance(),
                scheduler = AppSchedulers.subThread(),
                homeNoticeRepository = homeNoticeRepository
            ),
            ApiErrorLog(),
            lifetoolPreference = DomainRegistry.ensureInstance().preferenceRepositories.lifetool(),
            debugPreferenceRepository = DomainRegistry.ensureInstance().preferenceRepositories.debug(),
            discoveryService = DiscoveryService(DomainRegistry.ensureInstance()),
            crossUseListener = crossUseListener,
            density = context.resources.displayMetrics.density
        )
    }

    override fun createHomeNoticeAdapter(
        context: Context,
        listener: HomeNoticeAdapter.HomeNoticeAdapterListener
    ): HomeNoticeAdapter {
        return HomeNoticeAdapter(listener)
    }

    override fun createLifetoolAdapter(
        context: Context,
        lifetoolAdapterListener: LifetoolAdapter.LifetoolAdapterListener
    ): LifetoolAdapter {
        // The theme is passed as a lambda, so each read takes the theme set at that time.
        return LifetoolAdapter(lifetoolAdapterListener, LinkTagCreator(), { KisekaeSettings.getInstance() }
        )
    }

    override fun getHomeNoticeListClickedListener(context: Context): LifetoolFragment.HomeNoticeListClickedListener {
        // This cast throws ClassCastException unless the hosting context implements
        // HomeNoticeListClickedListener, so any activity hosting the fragment must implement it.
        return context as LifetoolFragment.HomeNoticeListClickedListener
    }

    /**
     * Each call returns a new ToolRouter, separate from the one built inside createPresenter.
     */
    override fun createToolRouterPresenter(fragment: Fragment): ToolRouter = ToolRouter(fragment)

    override fun getLifetoolList(binding: FragmentLifetoolBinding): RecyclerView {
        return binding.lifetoolList
    }

    override fun getPicassoModule(): PicassoModule {
        return DefaultPicassoModule()
    }

    override fun getCoroutineContext(): CoroutineContext {
        // Coroutines in this context run on the Android main thread, so they can touch views
        // directly.
        return Dispatchers.Main
    }

    override fun createDelayHandler(): DelayHandler {
        return DefaultDelayHandler()
    }

    override fun createJob(): Job {
        // A plain Job: a failing child cancels it and all of its other children. Each call returns
        // a new Job with no parent.
        return Job()
    }

    override fun getPromoBalloonView(binding: FragmentLifetoolBinding): LifetoolCustomizePromoBalloonView {
        return binding.customizePromoBalloon
    }

    /** The theme in use (the kisekae settings). */
    override fun getThemeManager(): KisekaeSettings = KisekaeSettings.getInstance()

    /**
     * Each call builds a new Animations object with its own delay action.
     */
    override fun getAnimations(): LifetoolModule.Animations = object : LifetoolModule.Animations {
        private val wait = createDelayHandler().delayAction()

        override fun addToolAnimation(): suspend (RecyclerView, LifetoolAdapter, Triple<Lifetool, Int?, List<Discovery.Horoscope>?>) -> Unit =
            { recyclerView, adapter, registeredTool ->
                recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
                coroutineScope { wait(300L) }
                adapter.addTool(registeredTool)
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            }
    }
}
