/*
 * Supplies a ViewModelProvider.Factory that builds a TrendViewModel from the repositories,
 * services, navigator and use case it holds. Each create call makes a new TrendViewModel and
 * passes the held constructor arguments through by name. Two of them go in under other names:
 * navigator becomes tabBarNavigator, and accessLogger becomes discardTrendBadgeUseCase.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.common.navigation.Navigator
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.TrendRepository

/**
 * The internal constructor means only code in this module can create the factory, though the class
 * itself is public.
 */
class TrendViewModelFactory internal constructor(
    private val repository: TrendRepository,
    private val searchService: SearchService,
    private val homePreferenceRepository: HomePreferenceRepository,
    private val navigator: Navigator,
    private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
    private val searchFr: SearchFr,
    private val accessLogger: TabBarBadgeService,
    private val loginService: LoginService
) : ViewModelProvider.Factory {

    /**
     * The annotation covers the unchecked cast to T; modelClass is never read, so every request
     * returns a TrendViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TrendViewModel(
            repository = repository,
            searchService = searchService,
            homePreferenceRepository = homePreferenceRepository,
            tabBarNavigator = navigator,
            getErrorUiStateUseCase = getErrorUiStateUseCase,
            searchFr = searchFr,
            discardTrendBadgeUseCase = accessLogger,
            loginService = loginService
        ) as T
    }
}
