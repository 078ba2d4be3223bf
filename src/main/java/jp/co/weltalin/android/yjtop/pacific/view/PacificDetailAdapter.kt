/*
 * Lays out an article screen's list: row 0 is a web view holding the article's HTML, then one row
 * per item from setRecommendItems, then a footer, while a failure replaces all of it with a single
 * error row. The state lives in article, items and the isFailed flag; each setter that changes
 * what is shown calls notifyDataSetChanged, so getItemCount and getItemViewType recompute the
 * positions from those fields. The article's web view is kept in articleWebView so that resume and
 * destroy can reach it, and bindArticle skips reloading HTML it already loaded. The web view and
 * chrome clients must be set before the article row is created, because they are only applied when
 * it is built.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.commonbrowser.ActionModeWebView
import jp.co.weltalin.android.yjtop.common.ui.actionmode.YJActionModeCallbackFactory
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.R
import java.io.IOException
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener

/**
 * The list of an article screen: the article's page first (a web view of its HTML), then the related
 * articles and videos and the ads under it ([setRecommendItems]), and the footer. Rows of kinds this
 * list has no row for are left out.
 */
class PacificDetailAdapter(
    private val listener: Listener,
    private val sessionId: String,
    private val isLightTheme: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * In the shown code the adapter itself calls only onRetry, onQuriosityArticleClick,
     * onQuriosityMenuClick, onViewEvent and onArticleViewed.
     */
    interface Listener {
        fun onFollowError(throwable: Throwable)
        fun onUnfollowError(throwable: Throwable)
        fun onAdVideoStop()
        fun onReadMoreButtonClick()
        fun onThemeClick(themeId: String, searchThemeDetailUrl: String)
        fun onArticleViewed()
        fun onViewEvent(view: View)
        fun onAdClick(lpUrl: String)
        fun onStartActivity(intent: Intent)
        fun onAdLinkClick(lpUrl: String)
        fun onAdOptOutClick(optOutUrl: String)
        fun onAdInfoClick(optOutUrl: String)
        fun onLinkClick(url: String)
        fun onQuriosityMenuClick(article: QuriosityArticle)
        fun onQuriosityArticleClick(article: QuriosityArticle)
        fun onRelatedLinkClick(url: String)
        fun onFooterLinkClick(url: String)
        fun onRetry()
    }

    /**
     * Read only in onCreateViewHolder, so setting a client after the article's web view exists
     * does not reach that view.
     */
    private var webViewClient: WebViewClient? = null
    private var webChromeClient: WebChromeClient? = null
    private var article: PacificArticle? = null
    /**
     * HTML last loaded into articleWebView; bindArticle compares against it to skip a reload when
     * the row is bound again.
     */
    private var loadedHtml: String? = null
    private var items: List<Any> = emptyList()
    private var ads: List<AdData> = emptyList()
    private var themeArticleRelated: ThemeArticleRelated? = null
    private var fontSizeType = FontSizeType.DEFAULT
    private var isTablet = false
    private var isKisekaeEnabled = false
    /**
     * Starts true and is only read through isLoading(); setArticle and showArticleError turn it
     * off.
     */
    private var isLoading = true
    private var articleWebView: WebView? = null
    /**
     * Kept for the error row's message, which is chosen when that row is bound.
     */
    private var error: Throwable? = null
    /**
     * Overrides everything else: while true the count is 1 and every position is the error row.
     */
    private var isFailed = false

    fun setWebViewClient(webViewClient: WebViewClient) {
        this.webViewClient = webViewClient
    }

    fun setWebChromeClient(webChromeClient: WebChromeClient) {
        this.webChromeClient = webChromeClient
    }

    /** Back to loading: the list under the article is emptied (the article stays). */
    fun reset() {
        // The article is kept, so the count drops to article plus footer: with three items, from 5
        // rows to 2.
        isLoading = true
        isFailed = false
        items = emptyList()
        notifyDataSetChanged()
    }

    fun setArticle(article: PacificArticle) {
        this.article = article
        isLoading = false
        isFailed = false
        notifyDataSetChanged()
    }

    fun isLoading(): Boolean = isLoading

    /** The list shows only the error row, its button retrying the article. */
    fun showArticleError(throwable: Throwable?) {
        isLoading = false
        isFailed = true
        error = throwable
        notifyDataSetChanged()
    }

    fun showContentError(throwable: Throwable?) = showArticleError(throwable)

    /** The list under the article could not be had: it stays empty. */
    fun showRecommendError(throwable: Throwable?) {
        items = emptyList()
        notifyDataSetChanged()
    }

    /** The rows under the article, as the presenter merged them. */
    fun setRecommendItems(list: List<Any>) {
        // Only these three kinds survive; getItemViewType sends every non-article item to the ad
        // row, which unwraps AdData or casts to YdnAdData.
        items = list.filter { it is QuriosityArticle || it is YdnAdData || it is AdData }
        notifyDataSetChanged()
    }

    fun setThemeArticleRelated(themeArticleRelated: ThemeArticleRelated) {
        this.themeArticleRelated = themeArticleRelated
    }

    /** The ads of the ad unit, for [containsAd]. */
    fun setAds(ads: List<AdData>) {
        this.ads = ads
    }

    /**
     * Also matches an item that is the bare YdnAdData wrapped by adData, since rows may hold
     * either form.
     */
    fun containsAd(adData: AdData): Boolean = adData in items || adData in ads || adData.data in items

    fun refreshFollow() = notifyDataSetChanged()

    /** An ad's mute text replaces the ad's row. */
    fun showMute(data: YdnAdData, muteText: String) {
        // Compared by identity, so both the bare ad and an AdData wrapping it are removed; an
        // equal but distinct copy stays.
        items = items.filterNot { it === data || (it is AdData && it.data === data) }
        notifyDataSetChanged()
    }

    fun setKisekaeEnabled(isEnabled: Boolean) {
        isKisekaeEnabled = isEnabled
    }

    /** Whether the font size changed (the rows are then bound again by the caller). */
    fun updateFontSize(type: FontSizeType, isTablet: Boolean): Boolean {
        // Returns false without changing anything when both match; the same type with isTablet
        // switching from false to true returns true.
        if (type == fontSizeType && isTablet == this.isTablet) return false
        fontSizeType = type
        this.isTablet = isTablet
        return true
    }

    fun setAnimationViews(animationViewContainer: View, layerMenu: View, tabEditButton: View) = Unit

    /**
     * Only the article's web view holder is paused; other holders are untouched.
     */
    fun pauseViewHolder(holder: RecyclerView.ViewHolder) {
        (holder.itemView as? WebView)?.onPause()
    }

    fun resumeViewHolder(holder: RecyclerView.ViewHolder) {
        (holder.itemView as? WebView)?.onResume()
    }

    fun resume() {
        articleWebView?.onResume()
    }

    fun destroy() {
        // Clearing loadedHtml makes the next bind load the page again, even when the HTML is
        // identical.
        articleWebView?.destroy()
        articleWebView = null
        loadedHtml = null
    }

    fun release() {
        // The article and the list's display are left as they are, since nothing is notified here.
        items = emptyList()
        ads = emptyList()
    }

    /**
     * With an article and three items this gives 1 + 3 + 1 = 5; with no article it gives 0 unless
     * failed.
     */
    override fun getItemCount(): Int = if (isFailed) 1 else if (article == null) 0 else 1 + items.size + 1

    override fun getItemViewType(position: Int): Int = when {
        isFailed -> TYPE_ERROR
        position == 0 -> TYPE_ARTICLE
        // With five rows, position 4 is the footer and position 2 reads items[1].
        position == itemCount - 1 -> TYPE_FOOTER
        items[position - 1] is QuriosityArticle -> TYPE_ARTICLE_ROW
        else -> TYPE_AD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Each new article holder replaces articleWebView, so resume and destroy act on the
            // latest one created.
            TYPE_ARTICLE -> object : RecyclerView.ViewHolder(ActionModeWebView(parent.context).apply {
                // Words selected in the page go to the screen's search sheet (its selection menu).
                setActionModeCallbackFactory(YJActionModeCallbackFactory())
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                @Suppress("SetJavaScriptEnabled")
                settings.javaScriptEnabled = true
                this@PacificDetailAdapter.webViewClient?.let { setWebViewClient(it) }
                this@PacificDetailAdapter.webChromeClient?.let { setWebChromeClient(it) }
                articleWebView = this
            }) {}
            TYPE_ARTICLE_ROW -> QuriosityVideoViewHolder.create(inflater, parent)
            TYPE_AD -> YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.CENTER, false)
            TYPE_ERROR -> object : RecyclerView.ViewHolder(ErrorView(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setOnClickRecoverErrorButtonListener { listener.onRetry() }
            }) {}
            else -> FooterViewHolder.create(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The article and error holders are anonymous classes, so the else branch tells them apart
        // by their item view's type.
        when (holder) {
            is QuriosityVideoViewHolder -> {
                // The offset of 1 skips the article row at position 0.
                val row = items[position - 1] as QuriosityArticle
                holder.videoView.bind(row, VisitedList.getInstance(), !isLightTheme)
                holder.videoView.setOnArticleClickListener(object : QuriosityVideoView.ArticleClickListener {
                    override fun onClick(article: QuriosityArticle) = listener.onQuriosityArticleClick(article)
                    override fun onLongClick(article: QuriosityArticle) = listener.onQuriosityMenuClick(article)
                })
            }
            is YDNViewHolder -> {
                val row = items[position - 1]
                // AdData rows are unwrapped, so the ad holder is always given the YdnAdData.
                holder.bindData(if (row is AdData) row.data else row as YdnAdData, false, isLightTheme)
                holder.applyFontSize(fontSizeType, isTablet)
            }
            is FooterViewHolder -> holder.setBorderVisible(items.isNotEmpty())
            else -> if (holder.itemView is ErrorView) {
                (holder.itemView as ErrorView).setMessage(
                    // The server's own answer (an HTTP error) is no connection failure.
                    if (error is IOException && error !is RemoteApi.HttpException) R.string.failed_to_connect else R.string.failed_to_get_data,
                )
            } else {
                bindArticle(holder.itemView as WebView)
            }
        }
        (holder as? FontSizeChangeListener)?.applyFontSize(fontSizeType, isTablet)
    }

    /** The article's HTML is loaded once per article (the screen is told of its page view); the text zoom follows the font size. */
    private fun bindArticle(webView: WebView) {
        // Zoom is a percentage, so a scale of 1.2 gives 120; it is set before the early returns,
        // so a font change applies without a reload.
        webView.settings.textZoom = (fontSizeType.getScale(isTablet) * 100).toInt()
        val html = article?.html ?: return
        // The reload is skipped only for the same HTML in the same view; a newly created web view
        // loads even identical HTML.
        if (html == loadedHtml && webView === articleWebView) return
        loadedHtml = html
        // The article's detail URL is the base, so relative links and resources in the HTML
        // resolve against it.
        webView.loadDataWithBaseURL(article?.detailUrl, html, "text/html", "utf-8", null)
        listener.onViewEvent(webView)
        listener.onArticleViewed()
    }

    private companion object {
        /**
         * TYPE_FOOTER has no branch of its own in onCreateViewHolder; it is built by the else
         * branch.
         */
        const val TYPE_ARTICLE = 0
        const val TYPE_ARTICLE_ROW = 1
        const val TYPE_AD = 2
        const val TYPE_FOOTER = 3
        const val TYPE_ERROR = 4
    }
}
