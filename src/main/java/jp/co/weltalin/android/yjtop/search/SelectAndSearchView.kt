/*
 * Shows a given piece of text in a bottom panel that slides up from below, and opens it in the
 * browser when the panel is tapped: URLs are opened directly, and other text is saved to search
 * history and turned into a web search URL. The panel exposes its visibility through a StateFlow.
 * A show count stored in preferences changes the colour scheme after three shows and is passed
 * into the log events. The time and text of the last hide block the same text from reappearing
 * within two seconds. The companion functions find the view in an Activity by id and forward calls
 * to it.
 */
package jp.co.weltalin.android.yjtop.search

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.util.Calendar
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.clipboard.ClipboardSearchView
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.SearchScreenLogger
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import jp.co.weltalin.android.yjtop.servicelogger.LinkTextHost
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.search.UrlChecker
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * The clock is a constructor parameter so the two-second repeat check in isRecentQuery can be
 * driven by an injected time source.
 */
class SelectAndSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val serviceLogger: ServiceLogger<SearchScreenLogger> = ServiceLogger(SearchScreenLogger()),
    val clock: Clock = Clock()
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface WillShowListener {
        fun onWillShow()
    }

    /**
     * Becomes true in show before the text is filled in. hide sets it false at once, while
     * hideWithAnimation sets it false only after the slide-down ends.
     */
    private val visibleStateFlow = MutableStateFlow(false)

    val visibleState: StateFlow<Boolean> = visibleStateFlow

    var willShowListener: WillShowListener? = null
    /**
     * Passed through SearchFr.addCidPrefix into the fr2 parameter of the built search URL.
     */
    var contentID = ""
    /**
     * When false, show returns early, but only after isInAppSearch has already been updated.
     */
    var shouldActivate = true
    /**
     * Set by each show from UrlChecker. It decides whether submitSearch records history and builds
     * a search URL or opens the text as it is.
     */
    internal var textIsUrl = false
    /**
     * Loaded from preferences at construction. It is incremented and written back only when a
     * non-in-app show brings the panel up from hidden.
     */
    var showCount = 0

    /**
     * Because this view is passed as the root, inflate attaches the layout and returns this view,
     * so listeners set on layout apply to the whole panel.
     */
    internal val layout: View = LayoutInflater.from(context).inflate(R.layout.select_and_search_layout, this)
    /**
     * Holds the clock time in milliseconds and the displayed text, saved on every hide.
     */
    private var lastSearch: Pair<Long, String>? = null

    /**
     * True if the latest show() was for an in-app search
     */
    private var isInAppSearch = false

    init {
        layout.setOnClickListener { onLayoutClick(it) }
        layout.findViewById<ImageButton>(R.id.select_and_search_close).setOnClickListener { onHideButtonClick(it) }

        // The parent screen is only set when the hosting context provides link text.
        if (context is LinkTextHost) {
            serviceLogger.setParentScreen(context.linkText)
        }

        showCount = DomainRegistry.getInstance().preferenceRepositories.search().showCount
    }

    private fun onLayoutClick(view: View) {
        submitSearch()
    }

    private fun onHideButtonClick(view: View) {
        hideWithAnimation()

        logPrimaryEvent()
    }

    private fun updateColors(inApp: Boolean) {
        val white = ContextCompat.getColor(context, R.color.white)
        val accent = ContextCompat.getColor(context, R.color.select_and_search_accent)

        // With showCount 0, 1 or 2 outside in-app mode, the panel has an accent background and
        // white content. From 3 shows on, or in-app, the background is white and the content uses
        // the accent colour.
        if (showCount >= 3 || inApp) {
            layout.setBackgroundColor(white)
            layout.findViewById<ImageView>(R.id.select_and_search_icon).setImageResource(R.drawable.ic_action_search_red)
            layout.findViewById<TextView>(R.id.select_and_search_text).setTextColor(accent)
            layout.findViewById<TextView>(R.id.select_and_search_title).setTextColor(accent)
            layout.findViewById<ImageButton>(R.id.select_and_search_close).setImageResource(R.drawable.ic_close_red)
        } else {
            layout.setBackgroundColor(accent)
            layout.findViewById<ImageView>(R.id.select_and_search_icon).setImageResource(R.drawable.ic_action_search_white)
            layout.findViewById<TextView>(R.id.select_and_search_text).setTextColor(white)
            layout.findViewById<TextView>(R.id.select_and_search_title).setTextColor(white)
            layout.findViewById<ImageButton>(R.id.select_and_search_close).setImageResource(R.drawable.ic_close_white)
        }
    }

    private fun isRecentQuery(text: String): Boolean {
        // With no saved hide yet, no text counts as recent.
        val (timestamp, recentQuery) = lastSearch ?: return false

        // The window is 2000 ms. If a hide was saved at 10000 and the same text arrives at 11500,
        // the text is recent; at 12000 it is not.
        return if (clock.now() - timestamp < 2 * 1000) {
            text == recentQuery
        } else {
            false
        }
    }

    private fun hideWithAnimation() {
        // The hide time is saved before the slide starts, so the repeat window is measured from
        // the hide request.
        saveLastSearch()
        // The panel slides down by its own height. The end callback clears the listener so later
        // animations from show don't run it. A cancelled slide does nothing, because
        // onAnimationCancel is empty.
        animate().translationY(height.toFloat()).setListener(
            AnimationEndListener {
            visibility = View.GONE
            animate().setListener(null)
            visibleStateFlow.value = false
        }).start()
    }

    private fun saveLastSearch() {
        // Falls back to an empty string when the text view or its text is missing.
        lastSearch = Pair(clock.now(), findViewById<TextView>(R.id.select_and_search_text)?.text?.toString().orEmpty())
    }

    fun getSearchUrl(): String {
        val searchFr = SearchFr(DomainRegistry.getInstance())
        // Chooses the fr parameter from the most recent show's mode.
        return if (isInAppSearch) searchFr.inAppSearchParam else searchFr.selParam
    }

    fun hide(force: Boolean = false) {
        // While an in-app search is showing, only a forced hide takes effect.
        if (isInAppSearch && !force) {
            return
        }

        saveLastSearch()
        // The listener is cleared before cancelling, so the end callback of an earlier slide-down
        // doesn't run.
        animate().setListener(null).cancel()

        visibility = View.GONE
        visibleStateFlow.value = false
    }

    fun submitSearch() {
        var query = findViewById<TextView>(R.id.select_and_search_text).text.toString()

        if (!textIsUrl) {
            // Adding to history is fire-and-forget: the subscription ignores the result and any
            // error.
            SearchService(DomainRegistry.getInstance())
                .addHistory(query, DateRequest(Calendar.getInstance().timeInMillis))
                .observeOn(AppSchedulers.ui())
                .subscribe()
        }

        if (!textIsUrl) {
            // The query is replaced by a full web search URL that carries the fr parameter from
            // getSearchUrl and the prefixed contentID.
            query = SearchUrlBuilder(false)
                .baseUrl(Category.WEB.url)
                .param(getSearchUrl())
                .fr2(SearchFr.addCidPrefix(contentID))
                .query(query)
                .build()
        }

        // The intent gets either the raw URL or the built search URL.
        context.startActivity(BrowserIntents.createIntent(context, query))

        hideWithAnimation()

        logSecondaryEvent()
    }

    fun show(text: String, inApp: Boolean) {
        // This is recorded even when the show is blocked below, so later hide and log calls follow
        // this mode.
        isInAppSearch = inApp

        if (!shouldActivate) return
        // In-app requests skip the repeat check.
        if (isRecentQuery(text) && !inApp) return

        textIsUrl = UrlChecker.isUrl(text)

        // Non-URL text longer than 42 characters (for example 43) outside in-app mode is never
        // shown. The panel hides instead and only an impression is logged.
        if (!textIsUrl && text.length > 42 && !inApp) {
            hideWithAnimation()
            logImpression()
            return
        }

        // The clipboard panel is hidden first, so only one of the two panels is visible at a time.
        ClipboardSearchView.hideFromActivity(context)
        visibleStateFlow.value = true
        willShowListener?.onWillShow()

        layout.findViewById<TextView>(R.id.select_and_search_text).text = text
        layout.findViewById<TextView>(R.id.select_and_search_title).setText(
            when {
                inApp -> R.string.select_and_search_layout_title_in_app
                textIsUrl -> R.string.select_and_search_layout_title_web_url
                else -> R.string.select_and_search_layout_title_web
            }
        )

        updateColors(inApp)
        logLayerEvents()

        // If the panel is already visible, a running animation, possibly a slide-down, is stopped
        // and the panel snaps into place without counting a new show.
        if (visibility == View.VISIBLE) {
            animate().setListener(null).cancel()
            translationY = 0f
        } else {
            visibility = View.VISIBLE
            // The panel starts one height below its resting place and slides up to zero.
            translationY = height.toFloat()
            animate().translationY(0f).start()

            if (!inApp) {
                // The prefix increment stores the new value, so the field and the preference stay
                // equal.
                DomainRegistry.getInstance().preferenceRepositories.search().showCount = ++showCount
            }
        }
    }

    private fun logPrimaryEvent() {
        if (isInAppSearch) {
            ServiceLogger2.log(serviceLogger.getModule().selectAndSearch().inAppPrimaryEvent())
        } else {
            ServiceLogger2.log(serviceLogger.getModule().selectAndSearch().primaryEvent())
        }
    }

    private fun logSecondaryEvent() {
        if (isInAppSearch) {
            ServiceLogger2.log(serviceLogger.getModule().selectAndSearch().inAppSecondaryEvent())
        } else {
            // True while fewer than three shows have been counted: showCount 2 gives true, and 3
            // gives false.
            val transitionCount = showCount < 3

            ServiceLogger2.log(
                if (textIsUrl) serviceLogger.getModule().selectAndSearch().secondaryUrlEvent(transitionCount) else serviceLogger.getModule().selectAndSearch().secondaryEvent(transitionCount)
            )
        }
    }

    private fun logImpression() {
        // In-app shows log no impression.
        if (isInAppSearch) return

        ServiceLogger2.logView(serviceLogger.getModule().selectAndSearchImpression())
    }

    private fun logLayerEvents() {
        if (isInAppSearch) {
            // In-app mode logs its own pair of layer views, with no URL or count variant.
            serviceLogger.logView(serviceLogger.getModule().searchLayer().inAppFirst())
            serviceLogger.logView(serviceLogger.getModule().searchLayer().inAppSecond())
        } else {
            val transitionCount = showCount < 3

            serviceLogger.logView(
                if (textIsUrl) serviceLogger.getModule().searchLayer().firstUrl(transitionCount) else serviceLogger.getModule().searchLayer().first(transitionCount)
            )

            serviceLogger.logView(serviceLogger.getModule().searchLayer().second())
        }
    }

    /**
     * Only the end event reaches the callback; start, repeat and cancel are ignored.
     */
    class AnimationEndListener(private val onAnimationEnd: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) = onAnimationEnd.invoke()
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) = Unit
    }

    companion object {
        /**
         * Returns null when the context is not an Activity, or when the id is missing or belongs
         * to another view type.
         */
        fun findSelectAndSearchView(context: Context): SelectAndSearchView? {
            return (context as? Activity)?.findViewById<View>(R.id.select_and_search_view) as? SelectAndSearchView
        }

        @JvmStatic
        @JvmOverloads
        fun hide(context: Context, force: Boolean = false) {
            // Does nothing when no panel is found.
            findSelectAndSearchView(context)?.hide(force)
        }

        @JvmStatic
        fun setShouldActivate2(context: Context, shouldActivate: Boolean) {
            // Only sets the flag; a panel already showing stays visible.
            findSelectAndSearchView(context)?.apply {
                this.shouldActivate = shouldActivate
            }
        }

        @JvmStatic
        fun show(context: Context, text: String, inApp: Boolean = false) {
            // The text is passed unchanged, and in-app mode is off unless requested.
            findSelectAndSearchView(context)?.show(text, inApp)
        }
    }
}
