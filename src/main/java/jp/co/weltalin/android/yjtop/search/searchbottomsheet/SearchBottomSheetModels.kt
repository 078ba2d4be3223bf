package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.searchbottomsheet.SearchBottomSheetScreenModule

/**
 * What the search sheet shows: the searched [text] and its results page [serpUrl], how the search
 * started, the related words, whether the page loads or failed, and how far the sheet is open.
 */
data class SearchBottomSheetState(
    val text: String,
    val serpUrl: String,
    val launchType: SearchBottomSheetLaunchType?,
    val isSearchable: Boolean,
    val error: Boolean,
    val isLoading: Boolean,
    val relatedWord: List<SearchBottomSheetItem>,
    val expandState: BottomSheetExpandState,
    val designPattern: SearchBottomSheetDesignPattern,
) {
    companion object {
        fun initial() = SearchBottomSheetState(
            "", "", null, false, false, false, emptyList(), BottomSheetExpandState.HIDE, SearchBottomSheetDesignPattern.PATTERN_A
        )
    }
}

/** What the sheet's view model asks of the sheet (and of the article screen that hosts one). */
sealed class SearchBottomSheetEvent {
    data class ExpandStateChanged(val expandState: BottomSheetExpandState) : SearchBottomSheetEvent()
    object RelatedSearchWordListUpdated : SearchBottomSheetEvent()
    /** Load the results page [url] in the sheet. */
    data class SerpUrl(val url: String) : SearchBottomSheetEvent()
    /** Open the page [data] in the browser screen; [addReferrerData] also logs the opening. */
    data class SearchBottomSheetEventWithData(val data: String, val addReferrerData: Boolean = true) : SearchBottomSheetEvent()
    data class LaunchApp(val intent: Intent) : SearchBottomSheetEvent()
    data class LaunchIntent(val intent: Intent) : SearchBottomSheetEvent()
    /** The sheet starts to open: the text selection's menu closes. */
    object ToExpandStarted : SearchBottomSheetEvent()
}

/** A related search word of the sheet; [onClick] gets the word and its position. */
data class SearchBottomSheetItem(val query: String, val onClick: (SearchBottomSheetItem, Int) -> Unit)

/** The sheet's related words, one text row each; a tap searches the word. */
class SearchBottomSheetAdapter : ListAdapter<SearchBottomSheetItem, SearchBottomSheetAdapter.ViewHolder>(Diff) {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.query
        holder.text.setOnClickListener { item.onClick(item, holder.bindingAdapterPosition) }
    }

    private object Diff : DiffUtil.ItemCallback<SearchBottomSheetItem>() {
        override fun areItemsTheSame(oldItem: SearchBottomSheetItem, newItem: SearchBottomSheetItem) = oldItem.query == newItem.query
        override fun areContentsTheSame(oldItem: SearchBottomSheetItem, newItem: SearchBottomSheetItem) = oldItem == newItem
    }
}

/** Hands out the sheet's view model (one per activity: the page and its sheet share it) and its logger. */
class SearchBottomSheetViewModelFactory {
    fun create(activity: FragmentActivity?): SearchBottomSheetViewModel {
        val registry = DomainRegistry.ensureInstance()
        return ViewModelProvider(activity!!, SearchBottomSheetViewModel.Factory(registry, SearchService(registry)))[SearchBottomSheetViewModel::class.java]
    }

    fun createScreenModuleSubject() = ServiceLogger(SearchBottomSheetScreenModule())
}

/** A scroll of the page (its web view or its list) hides a collapsed sheet. */
class SearchBottomSheetScrollListener(private val viewModel: SearchBottomSheetViewModel) :
    RecyclerView.OnScrollListener(), View.OnScrollChangeListener {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy != 0) viewModel.hideIfCollapsed()
    }

    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) = viewModel.hideIfCollapsed()
}
