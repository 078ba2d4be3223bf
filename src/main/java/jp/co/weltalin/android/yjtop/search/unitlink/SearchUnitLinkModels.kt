package jp.co.weltalin.android.yjtop.search.unitlink

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.SearchUnitLinkItemList
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext.LinkTextScreenModule

/** The unit link words shown, whether they came for a browser page, and whether the panel shows. */
data class SearchUnitLinkState(
    val items: List<SearchUnitLinkItem>,
    val isFromBrowser: Boolean,
    val isVisible: Boolean,
) {
    companion object {
        fun initial() = SearchUnitLinkState(emptyList(), isFromBrowser = false, isVisible = false)
    }
}

/** A unit link word: its [title] and the address of its results page. */
data class SearchUnitLinkItem(val title: String, val url: String) {
    companion object {
        fun fromList(list: SearchUnitLinkItemList): List<SearchUnitLinkItem> =
            list.searchWord.map { SearchUnitLinkItem(it.title, it.webSearchLinkUrl) }
    }
}

/** Hands out the unit link view model (one per activity) and its logger. */
class SearchUnitLinkViewModelFactory {
    fun createViewModel(activity: FragmentActivity?): SearchUnitLinkViewModel {
        val registry = DomainRegistry.ensureInstance()
        return ViewModelProvider(
            activity!!,
            SearchUnitLinkViewModel.ViewModelFactory(registry.bucketService, SearchService(registry))
        )[SearchUnitLinkViewModel::class.java]
    }

    fun createServiceLogger() = ServiceLogger(LinkTextScreenModule())
}
