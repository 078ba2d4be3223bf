/*
 * Flattens what the presenter sets (section, top links, articles, ads, trend persons) into one
 * list of rows, and maps each row's class to a view type and a holder. The setters only store
 * data. The shown rows change only when onRefresh rebuilds items, or when setVisibleState hides or
 * shows them all. A page-loading flag is cleared by each onRefresh, which limits next-page
 * requests to one per layout. The service logger is paused and resumed to follow the fragment's
 * lifecycle and its user-visible hint.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityExtra
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.pacific.TimeLogHolder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder

/**
 * The rows of a quriosity tab ([QuriosityFragment]): the tab's own section (its app), the second-level links, the
 * recommended articles with an in-feed ad wherever the last [AD_WINDOW] rows hold none, and the trend persons' row
 * after the [LayoutConfig]'s number of articles. What its presenter sets is laid out on [onRefresh]; binding one of
 * the last rows asks for the next page while more may come.
 */
class StreamAdapter(
    private val fragment: Fragment,
    private val tabName: String,
    private val layoutConfig: LayoutConfig,
    private val listener: AdapterListener,
    private val serviceLogger: ServiceLogger2<ServiceScreen>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Where a tab puts its trend persons and what it calls them. */
    interface LayoutConfig {
        /** The trend persons' row comes after this many articles. */
        val trendPersonsPosition: Int get() = 3

        /**
         * Called at bind time with the trend persons row's own context, to fill that row's
         * heading.
         */
        fun trendPersonsTitle(context: Context): String
    }

    /**
     * Receives the rows' taps and next-page requests; the adapter never loads data itself.
     */
    interface AdapterListener {
        fun onRetryClick()
        fun onArticleClick(article: QuriosityArticle, isRead: Boolean)
        fun onTopLinkClick(topLink: TopLink)
        fun onAdClick(data: AdData)
        fun onUrlClick(url: String)
        fun onArticleLongPress(article: QuriosityArticle)
        fun onLoadNextPage()
    }

    /**
     * Wraps the person list so that the row type checks can tell the trend persons row apart from
     * the other objects in items.
     */
    private class TrendPersons(val list: TrendPersonList)

    private class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.stream_section_button)
    }

    private class TrendPersonsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.stream_trend_persons_title)
        val persons: LinearLayout = view.findViewById(R.id.stream_trend_persons)
    }

    var fontSize: FontSizeType = FontSizeType.DEFAULT

    /**
     * Null means there is no section row at the top.
     */
    private var sectionSource: StreamSource? = null
    private var topLinks: List<TopLink> = emptyList()
    private var articles: List<QuriosityArticle> = emptyList()
    private var extras: List<QuriosityExtra> = emptyList()
    private var trendPersons: TrendPersonList? = null
    private var ads: List<AdData> = emptyList()
    /**
     * Starts as loading, so canLoadMore is true before any status has been set.
     */
    private var statusCode = STATUS_LOADING
    private var isLoading = false
    /**
     * Set when onBindViewHolder sends a next-page request and cleared only by onRefresh, so at
     * most one request goes out between layouts.
     */
    private var isPageLoading = false
    private var isVisible = true
    /**
     * The rows last built by buildItems, mixing StreamSource, TopLink, QuriosityArticle, AdData
     * and TrendPersons. The type, create and bind methods all read them by position.
     */
    private var items: List<Any> = emptyList()

    fun release(tabSource: StreamTabSource?, timeLogHolder: TimeLogHolder) = serviceLogger.pause()

    fun onPause() = serviceLogger.pause()

    fun onResume() {
        // Resumes logging only if the user sees this tab; a hidden tab stays paused.
        if (fragment.userVisibleHint) serviceLogger.resume()
    }

    /**
     * Logging runs only while the tab is both user-visible and resumed; in every other case it is
     * paused.
     */
    fun onUserVisibleChanged() = if (fragment.userVisibleHint && fragment.isResumed) serviceLogger.resume() else serviceLogger.pause()

    /** Hidden, the list shows no rows until the next layout. */
    fun setVisibleState(visible: Boolean) {
        isVisible = visible
        // Notifies at once because getItemCount reads isVisible. Hiding reports zero rows but
        // keeps items for the next time the rows are shown.
        notifyDataSetChanged()
    }

    fun setStatusCode(statusCode: Int) {
        // This does not notify the list. The new status takes effect through canLoadMore on later
        // binds.
        this.statusCode = statusCode
    }

    fun onLoadRetry() = setStatusCode(STATUS_LOADING)

    fun onLoadStart() = setStatusCode(STATUS_LOADING)

    fun loadSection(source: StreamSource?) {
        sectionSource = source
    }

    fun updateSectionSource(source: StreamSource) = loadSection(source)

    fun setArticles(articles: List<QuriosityArticle>) {
        // Copies the list, so later changes to the caller's list do not reach the rows.
        this.articles = articles.toList()
    }

    fun setExtras(extras: List<QuriosityExtra>) {
        this.extras = extras
    }

    fun setTopLinks(topLinks: List<TopLink>) {
        this.topLinks = topLinks
    }

    fun showTrendPersons(trendPersons: TrendPersonList?) {
        this.trendPersons = trendPersons
    }

    fun setAds(ads: AdList?) {
        // A null ad list is stored as empty, so buildItems places no ads.
        this.ads = ads?.list.orEmpty()
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /** More pages may come: neither an error nor the last page was reported. */
    fun canLoadMore(): Boolean = statusCode != STATUS_ERROR && statusCode != STATUS_LAST_PAGE

    fun onRefresh() {
        // A refresh also makes the list visible again and re-allows next-page loading before the
        // rows are rebuilt.
        isVisible = true
        isPageLoading = false
        items = buildItems()
        notifyDataSetChanged()
    }

    private fun buildItems(): List<Any> {
        val rows = mutableListOf<Any>()
        sectionSource?.let { rows.add(it) }
        rows.addAll(topLinks)
        // A copy of the ads, taken from the front. Each ad appears at most once per build, and ads
        // left over wait for later articles.
        val adQueue = ArrayDeque(ads)
        // An empty trend persons result counts as none, so no empty row is placed.
        val persons = trendPersons?.takeIf { it.results.isNotEmpty() }?.let { TrendPersons(it) }
        articles.forEachIndexed { index, article ->
            if (index == layoutConfig.trendPersonsPosition && persons != null) rows.add(persons)
            rows.add(article)
            // Example with no section, links or persons, and ads a and b. After article 0 the last
            // rows hold no ad, so a follows it. Articles 1 to 5 each still see a within the last
            // six rows. After article 6 the last six rows are articles 1 to 6, so b follows it.
            if (adQueue.isNotEmpty() && rows.takeLast(AD_WINDOW).none { it is AdData }) rows.add(adQueue.removeFirst())
        }
        // With no more articles than the position, the loop never reaches that index, so the row
        // goes at the end; three articles and position 3 put it after all of them.
        if (persons != null && articles.size <= layoutConfig.trendPersonsPosition) rows.add(persons)
        return rows
    }

    override fun getItemCount(): Int = if (isVisible) items.size else 0

    /**
     * An article takes the wide type 1 when it is a video or its selection image is wider than
     * tall: a 640x360 image gives 1, a 360x360 one gives 0. Top links take 20, 21 or 22 by their
     * type.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is QuriosityArticle -> if (item.isVideo || (item.selectionImage?.let { it.width > it.height } == true)) 1 else 0
        is TopLink -> when (item.type) {
            TopLink.Type.TEXT_AND_SMALL_IMAGE -> 21
            TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE -> 22
            else -> 20
        }
        is AdData -> 31
        is StreamSource -> 50
        is TrendPersons -> 51
        else -> error("Unexpected data$item")
    }

    /**
     * Each number returned by getItemViewType maps to one holder here, and any other number
     * throws, so the two methods must change together.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.NORMAL)
            1 -> QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.WIDE)
            20 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT)
            21 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
            22 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
            31 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.CENTER)
            50 -> SectionHolder(inflater.inflate(R.layout.stream_section_item, parent, false))
            51 -> TrendPersonsHolder(inflater.inflate(R.layout.stream_trend_persons_item, parent, false))
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val visitedList = VisitedList.getInstance()
        val item = items[position]
        when (holder) {
            is QuriosityViewHolder -> {
                holder.bindArticle(item as QuriosityArticle, visitedList)
                holder.setOnArticleClickListener(object : QuriosityView.ArticleClickListener {
                    // The flag is true when the article's URL is not yet in the visited list,
                    // checked at the moment of the tap.
                    override fun onArticleClick(article: QuriosityArticle) =
                        listener.onArticleClick(article, !visitedList.isVisited(VisitedList.toKey(article.url)))

                    override fun onArticleLongClick(article: QuriosityArticle) = listener.onArticleLongPress(article)
                })
            }
            is TopLink2ndViewHolder -> {
                holder.bindLink(item as TopLink)
                holder.setClickListener { _, topLink -> listener.onTopLinkClick(topLink) }
            }
            is YdnViewHolder -> {
                val ad = item as AdData
                // The login state is read from the registry on every bind.
                holder.bind(ad.data, visitedList, false, DomainRegistry.getInstance().loginService.isLoggedIn)
                holder.setClickListener(object : AdClickListener2 {
                    override fun onBannerClick(data: YdnAdData) = listener.onAdClick(ad)

                    override fun onUrlClicked(url: String) = listener.onUrlClick(url)

                    // Info and mute taps do nothing here.
                    override fun onInfoClicked(data: YdnAdData) = Unit

                    override fun onMuteClicked(data: YdnAdData, muteText: String) = Unit

                    // The opt-out link goes to the same URL callback as the ad's other links.
                    override fun onOptOutClicked(optoutUrl: String) = listener.onUrlClick(optoutUrl)
                })
            }
            is SectionHolder -> {
                // The button text follows whether the section's app is installed.
                holder.button.setText(
                    if ((item as StreamSource).isInstalled()) R.string.stream_section_open_app else R.string.stream_section_get_app
                )
                holder.button.setOnClickListener { listener.onRetryClick() }
            }
            is TrendPersonsHolder -> {
                holder.title.text = layoutConfig.trendPersonsTitle(holder.itemView.context)
                // Clears the old person views first, since a recycled holder still holds the views
                // of the row it showed before.
                holder.persons.removeAllViews()
                (item as TrendPersons).list.results.forEach { person ->
                    holder.persons.addView(TextView(holder.itemView.context).apply {
                        text = person.text
                        // These values are raw pixels, not density-independent units.
                        setPadding(0, 8, 24, 8)
                        setOnClickListener { listener.onUrlClick(person.searchUrl) }
                    })
                }
            }
        }
        (holder as? FontSizeChangeListener)?.applyFontSize(fontSize, false)
        // Asks for the next page when one of the last three rows is bound (positions 7 to 9 of 10
        // rows). This happens only if no request is pending since the last refresh, no error or
        // last page was reported, and at least one article is held.
        if (!isPageLoading && canLoadMore() && articles.isNotEmpty() && position >= items.size - LOAD_MORE_ROWS) {
            // Set before the callback, so a bind that happens during the callback cannot send a
            // second request.
            isPageLoading = true
            listener.onLoadNextPage()
        }
    }

    companion object {
        /** An in-feed ad goes in only where the last rows (this many) hold none. */
        const val AD_WINDOW = 6
        /** Binding one of the last rows (this many) asks for the next page. */
        const val LOAD_MORE_ROWS = 3
        /**
         * The codes the adapter checks. The end-of-list code -2 is not among them, so that status
         * still lets canLoadMore return true.
         */
        const val STATUS_LOADING = -1
        const val STATUS_ERROR = -3
        const val STATUS_LAST_PAGE = -4
    }
}
