package jp.co.weltalin.android.yjtop.follow.linklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger

/** The follow state of a theme's button: a tap while [Processing] sends nothing. */
sealed class FollowButtonState {
    object NotFollowing : FollowButtonState()
    object Following : FollowButtonState()
    object Processing : FollowButtonState()
}

/** A theme related to the article: its name, followers, link log and follow state, and what its taps do. */
data class FollowLinkItem(
    val entityId: String,
    val name: String,
    val followers: String,
    val imageUrl: String,
    val searchThemeDetailUrl: String,
    val linkLog: LinkLog,
    val buttonState: FollowButtonState,
    val onHeaderTitleClick: (FollowLinkItem, Int) -> Unit,
    val onTitleClick: (FollowLinkItem, Int) -> Unit,
    val onFollowButtonClick: (FollowLinkItem, Int, String) -> Unit,
)

/** One theme of the list with the links under it. */
data class FollowLinkSection(val header: FollowLinkItem, val children: List<FollowLinkItem>)

/** The link list: its themes, whether it shows ([hasLinks]) and the tracking values of the answer. */
data class ListUiState(
    val items: List<FollowLinkSection>,
    val hasLinks: Boolean,
    val trackingParams: TrackingParams?,
) {
    data class TrackingParams(val fsbucket: String, val fspinfo: String, val topicsId: String, val shcid: String)

    companion object {
        fun empty() = ListUiState(emptyList(), false, null)
    }
}

/** What the link list asks its screen to do. */
sealed class FollowLinkListEvent {
    /** A theme's name was tapped: [title] is the theme's id, [url] its search theme page. */
    data class OpenLinkEvent(val title: String, val url: String) : FollowLinkListEvent()
    data class LinkViewEvent(val item: FollowLinkItem) : FollowLinkListEvent()
    data class LinkClickEvent(val item: FollowLinkItem) : FollowLinkListEvent()
    data class LinkSecondaryClickEvent(val item: FollowLinkItem) : FollowLinkListEvent()
    object ThemeDetailEvent : FollowLinkListEvent()
    data class ShowMessageEvent(val message: Int) : FollowLinkListEvent()
    object ShowErrorEvent : FollowLinkListEvent()
    /** Logged out: the follow of [entityId] waits for the login. */
    data class UserActionEvent(val entityId: String) : FollowLinkListEvent()
    object ErrorDismissEvent : FollowLinkListEvent()
}

/** Hands out the link list's view model (one per activity, shared with the sheets) and its logger. */
class FollowLinkListDependencies {
    fun provideViewModel(activity: FragmentActivity?): FollowLinkListViewModel =
        ViewModelProvider(activity!!, FollowLinkListViewModel.ViewModelFactory(DomainRegistry.getInstance()))[FollowLinkListViewModel::class.java]

    fun createScreenLogger() = ServiceLogger(FollowScreenLogger())
}

/** The themes of the link list, each with its name, followers and follow button (the theme row of the theme search). */
class FollowLinkListAdapter(
    private val userAgent: String,
    private val loadLinks: (List<LinkLog>) -> Unit,
    private val addViewableLog: (View, LinkLog) -> Unit,
    private val getLinkLogs: () -> Map<FollowLinkItem, List<LinkLog>>,
) : ListAdapter<FollowLinkSection, FollowLinkListAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.follow_theme_row, parent, false)
        LayoutInflater.from(parent.context).inflate(R.layout.follow_theme_follow_button, row.findViewById<FrameLayout>(R.id.follow_theme_button), true)
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position).header
        val view = holder.itemView
        view.findViewById<TextView>(R.id.follow_theme_name).run {
            text = item.name
            setOnClickListener { item.onHeaderTitleClick(item, holder.bindingAdapterPosition) }
        }
        view.findViewById<TextView>(R.id.follow_theme_count).text = item.followers
        view.findViewById<View>(R.id.follow).visibility = if (item.buttonState == FollowButtonState.Following) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.unfollow).visibility = if (item.buttonState == FollowButtonState.Following) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.follow_theme_button).run {
            isEnabled = item.buttonState != FollowButtonState.Processing
            setOnClickListener { item.onFollowButtonClick(item, holder.bindingAdapterPosition, userAgent) }
        }
        addViewableLog(view, item.linkLog)
    }

    /** Hands the links of the shown themes to the screen's logs. */
    fun refresh() = loadLinks(getLinkLogs().values.flatten())

    private object Diff : DiffUtil.ItemCallback<FollowLinkSection>() {
        override fun areItemsTheSame(oldItem: FollowLinkSection, newItem: FollowLinkSection) = oldItem.header.entityId == newItem.header.entityId
        override fun areContentsTheSame(oldItem: FollowLinkSection, newItem: FollowLinkSection) = oldItem.header.buttonState == newItem.header.buttonState && oldItem.header.name == newItem.header.name
    }
}
