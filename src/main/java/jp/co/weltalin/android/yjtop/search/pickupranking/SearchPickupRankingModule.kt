/*
 * Builds the pieces of the pickup ranking that sits inside the search screen: a view model backed
 * by the ranking and search services, a logger, the adapter and the fr value source. Each builder
 * that needs the registry calls ensureInstance itself.
 */
package jp.co.weltalin.android.yjtop.search.pickupranking

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.search.PickupRankingService
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.PickupRankingStore

/** Makes the search screen's pickup ranking parts; the view model belongs to the search fragment that holds the ranking. */
class SearchPickupRankingModule {

    fun createViewModel(parentFragment: Fragment?): SearchPickupRankingViewModel {
        val registry = DomainRegistry.ensureInstance()
        val factory = SearchPickupRankingViewModel.Factory(PickupRankingService(registry), SearchService(registry))
        // The provider is scoped to the parent fragment, so the ranking and the search fragment
        // that holds it share one view model. requireNotNull throws when the ranking has no parent
        // fragment.
        return ViewModelProvider(requireNotNull(parentFragment), factory)[SearchPickupRankingViewModel::class.java]
    }

    fun createScreenLogger() = ServiceLogger(PickupRankingStore())

    fun createAdapter() = SearchPickupRankingAdapter()

    fun frValueProvider() = SearchFr(DomainRegistry.ensureInstance())
}
