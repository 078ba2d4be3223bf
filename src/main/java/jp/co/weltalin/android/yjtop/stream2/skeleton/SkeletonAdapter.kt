/*
 * Shows a skeleton stream page as a RecyclerView list: an impression placeholder first, then
 * second-level top links, then the page contents drawn in a single WebView. Callers set the font
 * size, links, contents and WebView clients, then call updateItems, which rebuilds the rows,
 * redraws them and registers log links with the ServiceLogger2 screen. Each row's view type comes
 * from the class of its item, and top link rows learn their group edges from the types of their
 * neighbours. The adapter keeps the last created WebView so lifecycle calls can resume, pause or
 * release it, and it pauses or resumes logging as page visibility changes.
 */
package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.SkeletonContents
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup as LinkSet
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.VisibilityChecker
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.yjtop.toplink.TopLinkView

internal class SkeletonAdapter(
    private val fragment: Fragment,
    private val listener: TopLinkClickListener,
    private val serviceLogger: ServiceLogger2<ServiceScreen>,
    private val enableDarkTheme: Boolean,
    private val streamCategory: StreamCategory
) : BaseItemAdapter(DomainRegistry.getInstance().getStreamAdapterConfig()) {

    /**
     * Row view types: getItemViewType maps each item to one of them, and onCreateViewHolder builds
     * the matching holder.
     */
    companion object {
        private const val VIEW_TYPE_CONTENTS = 0
        private const val VIEW_TYPE_TOP_LINK_TEXT = 1
        private const val VIEW_TYPE_TOP_LINK_IMAGE_S = 2
        private const val VIEW_TYPE_TOP_LINK_IMAGE_L = 3
        private const val VIEW_TYPE_DUMMY_TOP = 4
    }

    interface TopLinkClickListener {
        fun onTopLinkClicked(topLink: TopLink)
    }

    /**
     * Set by setContents; its body becomes the last row, and its timeStamp decides whether the
     * contents row is bound again.
     */
    private var contents: Response<SkeletonContents>? = null
    private var webViewClient: WebViewClient? = null
    private var webChromeClient: WebChromeClient? = null
    /**
     * The WebView of the most recently created contents holder; it is null before one exists and
     * after releaseWebView.
     */
    private var webView: WebView? = null
    private var isTablet = false

    /**
     * The current rows as last built: the string "DUMMY_TOP", then the top links, then the
     * contents body if present. A row's position here is also the index used for its click log.
     */
    private val items = mutableListOf<Any>()
    /**
     * Pending top links from setTopLink2nd; they reach the rows only on the next updateItems.
     */
    private val topLink2nd = mutableListOf<TopLink>()

    private var fontSizeType = FontSizeType.DEFAULT
    /**
     * One listener is shared by every top link holder; it ignores the clicked view and uses only
     * the link.
     */
    private val linkClickListener = TopLinkView.OnTopLinkClickListener { _, article -> onLinkClicked(article) }

    /**
     * Finds the item by equality, so an item no longer among the rows logs nothing. Because the
     * dummy row sits at 0, the first top link logs index 1.
     */
    private fun notifyItemClicked(item: Any) {
        val index = items.indexOf(item)
        if (index >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().item(index))
        }
    }

    private fun onLinkClicked(article: TopLink) {
        notifyItemClicked(article)
        this.listener.onTopLinkClicked(article)
    }

    private fun updateLinks() {
        // Runs the builder once per row with its index i; a null result gives that row no links,
        // as happens for the contents row.
        serviceLogger.screen.linkStore().update(items) { data, i ->
            when {
                data is TopLink -> {
                    val id = data.id
                    val type = data.level.value
                    // hasImage is true only when url is neither null nor empty.
                    val hasImage = !data.url.isNullOrEmpty()
                    serviceLogger.screen.createTopLink2ndLinks(i, id, type, hasImage)
                }
                // The dummy row gets links only in the buzz category, which matches the check in
                // bindLinks.
                data == "DUMMY_TOP" && isBuzzCategory() -> serviceLogger.screen.linkStore().createDummyTopLinks()
                else -> null
            }
        }
    }

    /**
     * The result always holds at least the dummy entry, so after the first updateItems the rows
     * are never empty.
     */
    private fun buildItems(): List<Any> {
        val list = mutableListOf<Any>()
        list.add("DUMMY_TOP")
        if (topLink2nd.isNotEmpty()) {
            list.addAll(topLink2nd)
        }
        contents?.body()?.let { list.add(it) }
        return list
    }

    /**
     * A top link is first in its group when the row before it is not a top link; since the dummy
     * sits at 0, the first link always qualifies.
     */
    private fun isFirstInGroup(position: Int): Boolean {
        return when {
            position == 0 -> true
            else -> {
                (getItemViewType(position - 1) in listOf(VIEW_TYPE_TOP_LINK_TEXT,
                                                      VIEW_TYPE_TOP_LINK_IMAGE_S,
                                                      VIEW_TYPE_TOP_LINK_IMAGE_L)).not()
            }
        }
    }

    /**
     * This mirrors isFirstInGroup: the final row, as reported by isLastPosition, always ends its
     * group.
     */
    private fun isLastInGroup(position: Int): Boolean {
        return when {
            isLastPosition(position) -> true
            else -> {
                (getItemViewType(position + 1) in listOf(VIEW_TYPE_TOP_LINK_TEXT,
                                                      VIEW_TYPE_TOP_LINK_IMAGE_S,
                                                      VIEW_TYPE_TOP_LINK_IMAGE_L)).not()
            }
        }
    }

    /**
     * WebView timers are process-wide, so this resumes JavaScript timers for every WebView, not
     * only this one.
     */
    fun resumeWebTimers() {
        webView?.resumeTimers()
    }

    /**
     * Only stores the values; rows pick them up the next time they are bound.
     */
    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        this.fontSizeType = fontSizeType
        this.isTablet = isTablet
    }

    /**
     * Nothing changes on screen until updateItems rebuilds the rows.
     */
    fun setContents(contents: Response<SkeletonContents>) {
        this.contents = contents
    }

    /**
     * Replaces the links instead of appending to them, so an empty list clears all links; like
     * setContents, it needs updateItems to show.
     */
    fun setTopLink2nd(topLink2nd: List<TopLink>) {
        this.topLink2nd.clear()
        if (topLink2nd.isNotEmpty()) {
            this.topLink2nd.addAll(topLink2nd)
        }
    }

    /**
     * Both clients are handed over only when the contents holder is created, so they must be set
     * before that first creation.
     */
    fun setWebChromeClient(webChromeClient: WebChromeClient) {
        this.webChromeClient = webChromeClient
    }

    fun setWebViewClient(webViewClient: WebViewClient) {
        this.webViewClient = webViewClient
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // With the dark theme off, the kisekae skin is applied to every row before the row's own
        // binding.
        if (!enableDarkTheme) {
            KisekaeSettings.getInstance().applyTo(holder.itemView)
        }

        when (getItemViewType(position)) {
            VIEW_TYPE_TOP_LINK_TEXT,
            VIEW_TYPE_TOP_LINK_IMAGE_S,
            VIEW_TYPE_TOP_LINK_IMAGE_L -> {
                // These casts rely on onCreateViewHolder having built a TopLink2ndViewHolder for
                // these three types.
                val topLink2ndVH = holder as TopLink2ndViewHolder
                val topLink = getItem(position) as TopLink
                topLink2ndVH.applyFontSize(fontSizeType, isTablet)
                topLink2ndVH.bindLink(topLink, !enableDarkTheme)
                topLink2ndVH.setEdgeFlags(isFirstInGroup(position), isLastInGroup(position))
            }
            VIEW_TYPE_CONTENTS -> {
                // When there are no contents, or the contents have no timestamp, the row is left
                // as it is.
                val timeStamp = contents?.timeStamp
                timeStamp?.let {
                    val viewHolder = holder as SkeletonContentsViewHolder
                    // Binding is skipped when the holder already carries this timestamp, so
                    // rebinds such as the one in onResume do not bind the same contents twice.
                    if (viewHolder.timeStamp != it) {
                        val content = getItem(position) as SkeletonContents
                        viewHolder.bindContents(content, it)
                    }
                }
            }
        }
    }

    /**
     * Compares the freshly built list with the current rows by equality; an unchanged list skips
     * the redraw, the link refresh and onContentsUpdated, which receives updateSession.
     */
    fun updateItems(updateSession: Boolean) {
        val items = buildItems()
        if (this.items.isEmpty() || items != this.items) {
            this.items.clear()
            this.items.addAll(items)
            this.notifyDataSetChanged()
            // Links are registered after the rows change because updateLinks indexes the new
            // items.
            updateLinks()
            onContentsUpdated(updateSession)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_CONTENTS -> {
                val holder = SkeletonContentsViewHolder.create(inflater, parent, webViewClient, webChromeClient, enableDarkTheme)
                val wb = holder.itemView as WebView
                // Timers may be paused process-wide, so they are resumed for the new view, and its
                // reference is kept for later pause, resume and release.
                wb.resumeTimers()
                webView = wb
                holder
            }
            VIEW_TYPE_TOP_LINK_TEXT -> {
                TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT)
                    .also { it.setClickListener(linkClickListener) }
            }
            VIEW_TYPE_TOP_LINK_IMAGE_S -> {
                TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
                    .also { it.setClickListener(linkClickListener) }
            }
            VIEW_TYPE_TOP_LINK_IMAGE_L -> {
                TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
                    .also { it.setClickListener(linkClickListener) }
            }
            VIEW_TYPE_DUMMY_TOP -> SkeletonLinkViewHolder.create(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getLinkList(): List<LinkSet> {
        return serviceLogger.screen.linkStore().links()
    }

    override fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkSet) {
        when {
            // && binds tighter than ||, so top link rows always log their link views, while the
            // dummy row logs them only in the buzz category.
            holder is TopLink2ndViewHolder || holder is SkeletonLinkViewHolder && isBuzzCategory() -> {
                links.linkLogs().forEach { serviceLogger.logView(it) }
            }
        }
    }

    fun getFragment(): Fragment {
        return this.fragment
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getContentItemCount(): Int = this.items.size

    /**
     * Throws for any position outside the current rows.
     */
    override fun getItem(position: Int): Any? {
        return this.items[position]
    }

    fun getFontSizeType(): FontSizeType {
        return fontSizeType
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinding every row applies the kisekae skin again; with the dark theme on, no rebind
        // happens here.
        if (!enableDarkTheme) {
            notifyDataSetChanged()
        }
        webView?.onResume()
    }

    /**
     * Rows hold only contents, top links or the dummy string as built by buildItems; any other
     * item throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val content = getItem(position)) {
            is SkeletonContents -> VIEW_TYPE_CONTENTS
            is TopLink -> {
                // A small image maps to IMAGE_S, both large kinds map to IMAGE_L, and every other
                // type uses the text layout.
                when (content.type) {
                    TopLink.Type.TEXT_AND_SMALL_IMAGE -> VIEW_TYPE_TOP_LINK_IMAGE_S
                    TopLink.Type.TEXT_AND_LARGE_IMAGE,
                    TopLink.Type.LARGE_IMAGE -> VIEW_TYPE_TOP_LINK_IMAGE_L
                    else -> VIEW_TYPE_TOP_LINK_TEXT
                }
            }
            "DUMMY_TOP" -> VIEW_TYPE_DUMMY_TOP // to display impression beacon
            else -> {
                throw IllegalStateException("Unexpected data")
            }
        }
    }

    fun getServiceHolder(): ServiceLogger2<ServiceScreen> {
        return serviceLogger
    }

    /**
     * True only when the category equals a Skeleton category named buzz.
     */
    fun isBuzzCategory(): Boolean {
        return streamCategory == StreamCategory.Skeleton("buzz")
    }

    /**
     * Clears only the inputs; the rows on screen stay until updateItems, which then leaves only
     * the dummy entry.
     */
    fun clearContents() {
        this.topLink2nd.clear()
        this.contents = null
    }

    // Stops the WebView and clears its cache, history, matches and clients.
    fun releaseWebView() {
        webView?.apply {
            stopLoading()
            clearCache(true)
            clearHistory()
            clearMatches()
            webViewClient = WebViewClient()
            webChromeClient = null
        }
        // From here, getWebView returns null, and the resume, pause and timer calls do nothing
        // until a new contents holder is created.
        webView = null
    }

    fun getWebView(): WebView? = webView

    fun isItemsEmpty(): Boolean {
        return items.isEmpty()
    }

    fun pauseWebView() {
        webView?.onPause()
    }

    /** The page is on the user's screen: its logs run (a page view each time). */
    fun onShown() {
        if (VisibilityChecker.isVisibleOnScreen(fragment)) serviceLogger.resume()
    }

    /** The page left the user's sight: its logs stop. */
    override fun onUserVisibleHintChanged() {
        if (!VisibilityChecker.isVisibleOnScreen(fragment)) serviceLogger.pause()
    }

    /**
     * Unlike onUserVisibleHintChanged, this pauses logging whatever the visibility.
     */
    override fun onPause() {
        pauseWebView()
        serviceLogger.pause()
    }
}
