/*
 * A bottom bar that slides up to offer a search, or to open the copied clipboard text as a URL.
 * show fills the text, title and icon, logs view events and restarts a 5-second auto-hide. The bar
 * then slides in from below, or snaps into place if it is already visible. Tapping the text saves
 * non-URL queries to search history, then opens the browser with either the raw URL or a built
 * web-search URL. Either hide path sets visibleState back to false.
 */
package jp.co.weltalin.android.yjtop.clipboard

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import java.util.Calendar
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.search.SelectAndSearchView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import jp.co.weltalin.android.yjtop.servicelogger.LinkTextHost
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.ClipboardSearchScreen
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class ClipboardSearchView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        @Suppress("MemberVisibilityCanBePrivate") val serviceLogger: ServiceLogger2<ClipboardSearchScreen> = ServiceLoggerImpl(ClipboardSearchScreen()),
) : ConstraintLayout(context, attrs, defStyle) {

    @BindView(R.id.clipboard_search_title) internal lateinit var titleView: TextView
    @BindView(R.id.clipboard_search_icon) internal lateinit var iconView: ImageView
    @BindView(R.id.clipboard_search_text) internal lateinit var textView: TextView

    internal var contentID: String = ""
    internal var textIsUrl = false

    /**
     * A new SearchFr is built on every read of this property.
     */
    val clipboardQuery: String get() = SearchFr(DomainRegistry.ensureInstance()).clipboardParam

    interface WillShowListener {
        fun onWillShow()
    }

    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel a pending auto-hide.
     */
    private val hideRunnable = Runnable {
        hideWithAnimation()
    }

    /**
     * This becomes true as soon as show starts. It becomes false only after the hide animation
     * ends, or at once in hideImmediately.
     */
    private val visibilityFlow = MutableStateFlow(false)
    val visibleState: StateFlow<Boolean> get() = visibilityFlow
    var willShowListener: WillShowListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.clipboard_search_view, this)
        ButterKnife.bind(this)
        (context as? LinkTextHost)?.let { serviceLogger.screen.setPageParams(it.pageParams()) }
    }

    /**
     * The listener reacts only to onAnimationEnd; the other callbacks do nothing.
     */
    class AnimationEndListener(private val action: () -> Unit) :
            Animator.AnimatorListener {
        @SuppressWarnings("EmptyFunctionBlock")
        override fun onAnimationRepeat(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {
            action()
        }

        @SuppressWarnings("EmptyFunctionBlock")
        override fun onAnimationCancel(animator: Animator) {}

        @SuppressWarnings("EmptyFunctionBlock")
        override fun onAnimationStart(animator: Animator) {
        }
    }

    fun hideWithAnimation() {
        removeCallbacks(hideRunnable)

        // The bar slides down by its own height before being set to GONE.
        animate()
                .translationY(height.toFloat())
                .setListener(AnimationEndListener {
                    visibility = View.GONE
                    // A ViewPropertyAnimator keeps its listener for later animations, so clearing
                    // it here stops the GONE action from firing when the next show animation ends.
                    animate().setListener(null)
                    visibilityFlow.value = false
                })
                .start()
    }

    fun hideImmediately() {
        removeCallbacks(hideRunnable)

        // The listener is cleared before cancelling, so a running hide animation cannot mark the
        // view GONE a second time.
        animate().setListener(null).cancel()
        visibility = View.GONE
        visibilityFlow.value = false
    }

    fun show(text: String, isURL: Boolean, contentID: String) {
        // The select-and-search view is hidden first so the two bars do not show at once.
        SelectAndSearchView.hide(context)
        visibilityFlow.value = true
        // The listener is notified before the text, title and icon are updated.
        willShowListener?.onWillShow()

        this.textView.text = text
        this.textIsUrl = isURL
        this.contentID = contentID
        this.titleView.setText(if (isURL) R.string.clipboard_search_view_title_url else R.string.clipboard_search_view_title)
        this.iconView.setImageResource(if (isURL) R.drawable.ic_note_pickup_url else R.drawable.ic_menu_search)
        logShownEvent()
        removeCallbacks(hideRunnable)
        // Every call pushes the auto-hide back to 5000 ms from now, so repeated shows keep the bar
        // up.
        postDelayed(hideRunnable, 5000)

        // Any in-flight animation, including a hide, is cancelled and the bar snaps to rest.
        // Otherwise the bar starts one height below and slides up.
        if (visibility == View.VISIBLE) {
            animate().setListener(null).cancel()
            translationY = 0F
        } else {
            visibility = View.VISIBLE
            translationY = height.toFloat()
            animate()
                    .translationY(0F)
                    .start()
        }
    }

    private fun logCloseClick() {
        serviceLogger.logClick(serviceLogger.screen.click().close())
    }

    private fun logTextClick() {
        val item = serviceLogger.screen.click()
        serviceLogger.logClick(if (textIsUrl) item.url() else item.text())
    }

    private fun logShownEvent() {
        val item = serviceLogger.screen.view()
        serviceLogger.logView(if (textIsUrl) item.url() else item.text())
        // Both the text or URL item and the close item are logged as viewed.
        serviceLogger.logView(serviceLogger.screen.view().close())
    }

    @OnClick(R.id.clipboard_search_close) internal fun onClickClose() {
        hideWithAnimation()
        logCloseClick()
    }

    @OnClick(R.id.clipboard_search_text_container) internal fun onClickText() {
        var query = textView.text.toString()
        // Only plain-text queries are written to search history, on a background scheduler.
        if (!textIsUrl) {
            SearchService(DomainRegistry.ensureInstance())
                    .addHistory(query, DateRequest(Calendar.getInstance().timeInMillis))
                    .subscribeOn(AppSchedulers.background())
                    .subscribe()
        }
        query = if (textIsUrl) {
            query
        } else {
            // Plain text is wrapped in a web search URL that carries the clipboard parameter and
            // the content ID as fr2.
            SearchUrlBuilder(false)
                    .baseUrl(Category.WEB.url)
                    .param(clipboardQuery)
                    .fr2(SearchFr.addCidPrefix(contentID))
                    .query(query)
                    .build()
        }
        context.startActivity(BrowserIntents.createIntent(context, query))
        hideWithAnimation()
        logTextClick()
    }

    companion object {
        @JvmStatic
        fun hideFromActivity(context: Context) {
            // This does nothing when the context is not an Activity or its layout has no such
            // view.
            val activity = context as? Activity ?: return
            val view = activity.findViewById<ClipboardSearchView>(R.id.clipboard_search_view)
            view?.hideImmediately()
        }
    }
}
