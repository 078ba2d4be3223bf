/*
 * Runs an in-banner feedback flow inside a FrameLayout. initViews inflates the layout and posts a
 * size check, and if the view is large enough it asks FeedbackApiClient for a login status on an
 * IO coroutine. Based on the reply, a ViewFlipper switches to one of six pages. Each page view is
 * built lazily on first use and reports user actions through small nested listener classes, which
 * start the next API call. API callbacks switch to the main scope before touching views, and the
 * outer ViewListener gets onFailed or onCanceled when the flow stops.
 */
package jp.co.weltalin.android.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.inbanner.BlockResultPageView
import jp.co.weltalin.android.ads.feedback.inbanner.EnquetePageView
import jp.co.weltalin.android.ads.feedback.inbanner.EnqueteThanksPageView
import jp.co.weltalin.android.ads.feedback.inbanner.ErrorPageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import jp.co.weltalin.android.ads.feedback.inbanner.ViewListener
import jp.co.weltalin.android.ads.feedback.inbanner.api.AnswerCallback
import jp.co.weltalin.android.ads.feedback.inbanner.api.AnswerRequest
import jp.co.weltalin.android.ads.feedback.inbanner.api.FeedbackApiClient
import jp.co.weltalin.android.ads.feedback.inbanner.api.LoginStatus
import jp.co.weltalin.android.ads.feedback.inbanner.api.LoginStatusCallback
import jp.co.weltalin.android.ads.feedback.inbanner.api.OpinionCallback
import jp.co.weltalin.android.ads.feedback.inbanner.BasePageView
import jp.co.weltalin.android.ads.feedback.inbanner.BlockPageView
import jp.co.weltalin.android.ads.feedback.inbanner.FillerPageView
import jp.co.weltalin.android.ads.feedback.inbanner.ResultCallbacks

/**
 * Hosts the whole flow; loggedIn only affects which thanks page is chosen, and listener may be
 * null, in which case outcomes are not reported.
 */
class YJFeedbackInbannerView(
    context: Context,
    private val feedbackData: FeedbackData,
    private val loggedIn: Boolean,
    private var listener: ViewListener?
) : FrameLayout(context) {

    companion object {
        /**
         * Minimum size in dp; updateLayout multiplies it by display density, so at density 2.0 the
         * view needs at least 600 by 260 pixels.
         */
        private const val requiredWidthDp = 300
        private const val requiredHeightDp = 130
    }

    /**
     * sub class views
     */
    private val blockPage: BlockPageView by lazy { BlockPageView(findViewById(R.id.q), blockPageListener) }
    private val blockPageListener = BlockPageCallbacks(this)
    private val blockResultPage: BlockResultPageView by lazy { BlockResultPageView(findViewById(R.id.o), resultPageListener) }
    private val resultPageListener = ResultPageListener(this)
    /**
     * The lazy block reads width and height at first display, which happens after the posted size
     * check, so the measured size is passed rather than zero.
     */
    private val enquetePage: EnquetePageView by lazy { EnquetePageView(findViewById(R.id.v), feedbackData.enquete, width, height, enqueteListener) }
    private val enqueteListener = EnqueteCallbacks(this)
    private val enqueteThanksPage: EnqueteThanksPageView by lazy { EnqueteThanksPageView(findViewById(R.id.u)) }
    private val errorPage: ErrorPageView by lazy { ErrorPageView(findViewById(R.id.y), errorListener) }
    private val errorListener = ErrorListener(this)
    private val fillerPage: FillerPageView by lazy { FillerPageView(findViewById(R.id.A), fillerListener) }
    private val fillerListener = FillerListener(this)

    /**
     * Callbacks use the Main dispatcher for all view changes; API calls use IO, and the delayed
     * page switch uses Default.
     */
    private val mainScope by lazy { CoroutineScope(Dispatchers.Main) }
    private val defaultScope by lazy { CoroutineScope(Dispatchers.Default) }
    private val ioScope by lazy { CoroutineScope(Dispatchers.IO) }

    /**
     * Set only when the status reply says blocked; later it keeps the back view visible on enquete
     * results and forces the LOGIN thanks page.
     */
    private var blockPageVisible = false
    private var blockCompleted = false

    private val feedbackCallback = FeedbackListener(this)

    private val blockPageCallback = BlockPageListener(this)

    private val enqueteCallback = EnqueteListener(this)

    enum class PageType2 {
        BLOCK, BLOCK_RESULT, ENQUETE, ENQUETE_THANKS, ERROR, FILLER
    }

    /**
     * Looks up the page view first, then flips to the child whose index equals the enum ordinal,
     * so the ViewFlipper children must appear in the same order as PageType2.
     */
    private fun showPage(pageType: PageType2, type: Enum<*>?) {
        val pageView: BasePageView = when (pageType) {
            PageType2.BLOCK -> blockPage
            PageType2.BLOCK_RESULT -> blockResultPage
            PageType2.ENQUETE -> enquetePage
            PageType2.ENQUETE_THANKS -> enqueteThanksPage
            PageType2.ERROR -> errorPage
            PageType2.FILLER -> fillerPage
        }
        viewFlipper.displayedChild = pageType.ordinal
        // type is a page-specific enum such as an error or result kind; null asks the page for its
        // default display.
        pageView.show(type)
    }

    private val feedbackApiClient = FeedbackApiClient(context, feedbackData)
    /**
     * Runs the call on IO; the outcome arrives later on BlockPageListener, which hops back to the
     * main scope.
     */
    private fun fetchBlockState() {
        ioScope.launch {
            feedbackApiClient.requestBlock(blockPageCallback)
        }
    }

    /**
     * answer is the index reported by the enquete page, wrapped in an AnswerRequest; the outcome
     * arrives on EnqueteListener.
     */
    private fun submitEnquete(answer: Int) {
        ioScope.launch {
            feedbackApiClient.submitAnswer(AnswerRequest(answer), enqueteCallback)
        }
    }

    /**
     * Starts the first API call of the flow; FeedbackListener handles the reply and hides the
     * progress layout.
     */
    private fun requestStatus() {
        ioScope.launch {
            feedbackApiClient.requestStatus(feedbackCallback)
        }
    }
    /**
     * views
     */
    private lateinit var backView: TextView
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var progressBarLayout: ConstraintLayout

    /**
     * Runs through post, so width and height are already measured. Example: at density 3.0 the
     * minimum is 900 by 390 px, so a 1080 by 300 view fails the height check and shows the filler.
     */
    private fun updateLayout() {
        val actualWidth: Float = requiredWidthDp * context.resources.displayMetrics.density
        val actualHeight: Float = requiredHeightDp * context.resources.displayMetrics.density

        // Too small for the feedback pages: show the filler instead
        if (width < actualWidth || height < actualHeight) {
            viewFlipper.visibility = View.VISIBLE
            progressBarLayout.visibility = View.GONE
            // The filler path ends the flow at once, reporting onFailed without any API call.
            showPage(PageType2.FILLER, null)
            listener?.onFailed()
            return
        }
        // The back click listener is attached only when the size check passes.
        backView.setOnClickListener { onBackPressed(it) }

        // Progress stays visible until a FeedbackListener callback hides it.
        progressBarLayout.visibility = View.VISIBLE
        requestStatus()
    }

    private fun onBackPressed(view: View) {
        listener?.onCanceled()
    }

    internal class ResultPageListener(private val view: YJFeedbackInbannerView) : ResultCallbacks {
        /**
         * Only the two move result types react; any other type is ignored.
         */
        override fun onResult(type: Enum<*>) {
            when (type) {
                BlockResultPageView.BlockResultType.BLOCKED_MOVE,
                BlockResultPageView.BlockResultType.BLOCKED_TEMP_MOVE -> {
                    view.defaultScope.launch {
                        // Waits 1300 ms off the main thread, then switches to main before changing
                        // views, so the result page stays on screen first.
                        delay(1300L)
                        view.mainScope.launch {
                            // The temp-move path shows the back view; the normal block path leaves
                            // it hidden, as BlockPageListener set it.
                            if (type == BlockResultPageView.BlockResultType.BLOCKED_TEMP_MOVE) {
                                view.backView.visibility = View.VISIBLE
                            }
                            view.showPage(PageType2.ENQUETE, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both failure callbacks show the STATUS error page with the back view visible, so the user
     * can cancel.
     */
    internal class FeedbackListener(private val view: YJFeedbackInbannerView) : LoginStatusCallback {
        override fun onFailure() {
            view.mainScope.launch {
                view.viewFlipper.visibility = View.VISIBLE
                view.backView.visibility = View.VISIBLE
                view.progressBarLayout.visibility = View.GONE
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.STATUS)
            }
        }

        override fun onStatusError(code: Int?) {
            view.mainScope.launch {
                view.viewFlipper.visibility = View.VISIBLE
                view.backView.visibility = View.VISIBLE
                view.progressBarLayout.visibility = View.GONE
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.STATUS)
            }
        }

        override fun onStatusResult(code: Int?, result: LoginStatus?) {
            view.mainScope.launch {
                view.viewFlipper.visibility = View.VISIBLE
                view.progressBarLayout.visibility = View.GONE
                if (result != null) {
                    // Comparing with true means a false or null flag falls to the next branch.
                    // Blocked wins over tempMoved; if neither is set, the STATUS error page is
                    // shown.
                    when {
                        result.isBlocked() == true -> {
                            view.backView.visibility = View.VISIBLE
                            view.blockPageVisible = true
                            view.showPage(PageType2.BLOCK, null)
                        }
                        result.isTempMoved() == true -> {
                            // Shows the result page with BLOCKED_TEMP_MOVE; when that page reports
                            // back, ResultPageListener moves on to the enquete.
                            view.showPage(PageType2.BLOCK_RESULT, BlockResultPageView.BlockResultType.BLOCKED_TEMP_MOVE)
                        }
                        else -> {
                            view.backView.visibility = View.VISIBLE
                            view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.STATUS)
                        }
                    }
                } else {
                    view.backView.visibility = View.VISIBLE
                    view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.STATUS)
                }
            }
        }
    }

    /**
     * Handles the reply to requestBlock. Both error callbacks hide the back view, show the COMMON
     * error page and report onFailed.
     */
    internal class BlockPageListener(private val view: YJFeedbackInbannerView) : OpinionCallback {
        override fun onStatusError() {
            view.mainScope.launch {
                view.backView.visibility = View.GONE
                view.progressBarLayout.visibility = View.GONE
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.COMMON)
                view.listener?.onFailed()
            }
        }

        override fun onBlockError(code: Int?) {
            view.mainScope.launch {
                view.backView.visibility = View.GONE
                view.progressBarLayout.visibility = View.GONE
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.COMMON)
                view.listener?.onFailed()
            }
        }

        override fun onBlockResult(code: Int?) {
            view.mainScope.launch {
                view.backView.visibility = View.GONE
                view.progressBarLayout.visibility = View.GONE
                view.blockCompleted = true
                // A successful block shows the result page with BLOCKED_MOVE, which after the
                // delay leads to the enquete page.
                view.showPage(PageType2.BLOCK_RESULT, BlockResultPageView.BlockResultType.BLOCKED_MOVE)
            }
        }
    }

    /**
     * Handles the reply to submitAnswer. The back view is hidden on every outcome unless the flow
     * came through the block page.
     */
    internal class EnqueteListener(private val view: YJFeedbackInbannerView) : AnswerCallback {
        override fun onEnqueteFailure() {
            view.mainScope.launch {
                view.progressBarLayout.visibility = View.GONE
                if (!view.blockPageVisible) {
                    view.backView.visibility = View.GONE
                }
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.COMMON)
                view.listener?.onFailed()
            }
        }

        override fun onEnqueteError(code: Int?) {
            view.mainScope.launch {
                view.progressBarLayout.visibility = View.GONE
                if (!view.blockPageVisible) {
                    view.backView.visibility = View.GONE
                }
                view.showPage(PageType2.ERROR, ErrorPageView.ErrorType.COMMON)
                view.listener?.onFailed()
            }
        }

        override fun onEnqueteThanks(code: Int?) {
            view.mainScope.launch {
                // 正常時フローの処理
                view.progressBarLayout.visibility = View.GONE
                if (!view.blockPageVisible) {
                    view.backView.visibility = View.GONE
                }
                // Example: a user who is not logged in but reached the enquete through the block
                // page still gets LOGIN; NON_LOGIN needs both values false.
                val thanksType = if (view.loggedIn || view.blockPageVisible) {
                    EnqueteThanksPageView.ThanksType.LOGIN
                } else {
                    EnqueteThanksPageView.ThanksType.NON_LOGIN
                }
                view.showPage(PageType2.ENQUETE_THANKS, thanksType)
            }
        }
    }

    /**
     * Must be called by the owner before anything else, since it sets the lateinit views that
     * every callback uses.
     */
    fun initViews() {
        // Inflates with no parent and then adds the view, so the layout becomes the single child
        // of this FrameLayout.
        val view = inflate(context, R.layout.b, null)
        addView(view)
        // A clickable root consumes touches, so taps on empty areas do not reach views behind the
        // banner.
        view.isClickable = true
        view.isFocusable = true

        backView = findViewById(R.id.k)
        viewFlipper = findViewById(R.id.C)
        progressBarLayout = findViewById(R.id.B)

        backView.visibility = View.GONE
        // Both stay hidden until the size check or a status reply decides which page to show.
        viewFlipper.visibility = View.GONE
        // Deferred with post so updateLayout runs after layout, when width and height are no
        // longer zero.
        post { updateLayout() }
    }

    internal class BlockPageCallbacks(private val view: YJFeedbackInbannerView) : BlockPageView.Listener {
        /**
         * Called from the block page when the user confirms; shows progress and starts the block
         * request.
         */
        override fun onBlock() {
            view.progressBarLayout.visibility = View.VISIBLE
            view.fetchBlockState()
        }
    }

    internal class EnqueteCallbacks(private val view: YJFeedbackInbannerView) : EnquetePageView.Listener {
        /**
         * index is passed unchanged as the answer value of the request.
         */
        override fun onAnswer(index: Int) {
            view.progressBarLayout.visibility = View.VISIBLE
            view.submitEnquete(index)
        }
    }

    internal class ErrorListener(private val view: YJFeedbackInbannerView) : ErrorPageView.Listener {
        /**
         * Closing the error page, like closing the filler below, ends the flow as a cancel rather
         * than a failure.
         */
        override fun onClose() {
            view.listener?.onCanceled()
        }
    }

    internal class FillerListener(private val view: YJFeedbackInbannerView) : FillerPageView.Listener {
        override fun onClose() {
            view.listener?.onCanceled()
        }
    }
}
