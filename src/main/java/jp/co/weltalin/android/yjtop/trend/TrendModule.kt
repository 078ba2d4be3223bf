package jp.co.weltalin.android.yjtop.trend

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.common.navigation.Navigator
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.TrendRepository
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendActivityScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment

/** What the trend tab is made of: its logs, its view model (one per activity) and its fragments. */
interface TrendModule {
    val logBuilder: PageLogBuilder
    val tracker: Tracker

    fun createViewModel(activity: FragmentActivity?): TrendViewModel
    fun createScreen(): ServiceLogger2<TrendActivityScreen>
    fun createFragmentScreen(): ServiceLogger<TrendScreenModule>
    fun createFragment(): Fragment
    fun createTabbarFragment(): Fragment

    /** The page parameters of the trend tab's page view. */
    class PageLogBuilder {
        private val params = mutableMapOf<String, Any>()

        fun page(name: String) = apply { params["page"] = name }

        fun build(): Map<String, Any> = params.toMap()
    }

    /** Sends the trend tab's page view event to the log server. */
    class Tracker {
        fun sendPageView(params: Map<String, Any>) =
            ServiceLogger2.send(CustomEvent.create("pageview", params.mapValues { it.value.toString() }))
    }
}

/** The trend tab's parts over the app's registry: the ranking of `yjtop.apiUrl` (cached), the tab bar's badges and home. */
class TrendFactory : TrendModule {
    override val logBuilder get() = TrendModule.PageLogBuilder()
    override val tracker = TrendModule.Tracker()

    override fun createViewModel(activity: FragmentActivity?): TrendViewModel {
        val host = requireNotNull(activity)
        val registry = DomainRegistry.getInstance()
        val factory = TrendViewModelFactory(
            TrendRepository(CachePolicy.TREND_SEARCH_WORD_RANKING.toCacheInfo()),
            SearchService(registry),
            registry.preferenceRepositories.home(),
            HomeTabNavigator(host, jp.co.weltalin.android.yjtop.tabbar.Navigator(registry.tabBarStateHolder)),
            GetErrorUiStateUseCase(),
            SearchFr(registry),
            TabBarBadgeService(registry),
            registry.loginService,
        )
        return ViewModelProvider(host, factory)[TrendViewModel::class.java]
    }

    override fun createScreen(): ServiceLogger2<TrendActivityScreen> = ServiceLoggerImpl(TrendActivityScreen())

    override fun createFragmentScreen() = ServiceLogger(TrendScreenModule())

    override fun createFragment(): Fragment = TrendFragment()

    override fun createTabbarFragment(): Fragment = TabbarFragment()

    /** The sign-in the word sheet starts when its page links to the login page. */
    fun getLoginService(): LoginService = DomainRegistry.getInstance().loginService

    /** The home tab seen from [host]: current only when the host is home itself (each tab is its own activity). */
    private class HomeTabNavigator(
        private val host: Activity,
        private val tabbar: jp.co.weltalin.android.yjtop.tabbar.Navigator,
    ) : Navigator {
        override fun isCurrentTab() = host is HomeActivity

        override fun navigate(activity: Activity) = tabbar.showHome(activity)
    }
}
