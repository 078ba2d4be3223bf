package jp.co.weltalin.android.ads.feedback.inbanner

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.ads.R
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData

/*
 * The in-banner feedback pages: each fills its slot of the banner's flipper (root) with its texts
 * and buttons when shown, and reports the user's choice to its listener.
 */

/** What the banner's host hears: feedback could not go on (the ad is gone or failed), or back. */
interface ViewListener {
    fun onFailed()
    fun onCanceled()
}

/** A page result that moves the banner on (see [BlockResultPageView]). */
interface ResultCallbacks {
    fun onResult(type: Enum<*>)
}

abstract class BasePageView(protected val root: ViewGroup) {

    /** Shows the page in its variant (null: the page's only one). */
    fun show(type: Enum<*>?) {
        root.removeAllViews()
        val column = LinearLayout(root.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        fill(column, type)
        root.addView(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    protected abstract fun fill(column: LinearLayout, type: Enum<*>?)

    protected fun LinearLayout.text(resId: Int): TextView =
        TextView(context).apply { setText(resId); gravity = Gravity.CENTER }.also { addView(it) }

    protected fun LinearLayout.button(text: CharSequence, onClick: () -> Unit): Button =
        Button(context).apply { this.text = text; setOnClickListener { onClick() } }.also { addView(it) }
}

/** Block page: block this ad. */
class BlockPageView(root: ViewGroup, private val listener: Listener) : BasePageView(root) {
    interface Listener {
        fun onBlock()
    }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(R.string.ads_feedback_block_title)
        column.button(root.context.getString(R.string.ads_feedback_block_hide)) { listener.onBlock() }
    }
}

/** The ad is hidden (for good, or for now); then the banner moves on to the survey. */
class BlockResultPageView(root: ViewGroup, private val callbacks: ResultCallbacks) : BasePageView(root) {
    enum class BlockResultType { BLOCKED_MOVE, BLOCKED_TEMP_MOVE }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(if (type == BlockResultType.BLOCKED_TEMP_MOVE) R.string.ads_feedback_hidden_temporarily else R.string.ads_feedback_hidden)
        if (type != null) callbacks.onResult(type)
    }
}

/** Survey page: one button per delivered item; answers its index. */
class EnquetePageView(
    root: ViewGroup,
    private val items: List<FeedbackEnqueteData>,
    private val width: Int,
    private val height: Int,
    private val listener: Listener
) : BasePageView(root) {
    interface Listener {
        fun onAnswer(index: Int)
    }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(R.string.ads_feedback_enquete_title)
        items.forEachIndexed { i, item -> column.button(item.text.orEmpty()) { listener.onAnswer(i) } }
    }
}

class EnqueteThanksPageView(root: ViewGroup) : BasePageView(root) {
    enum class ThanksType { LOGIN, NON_LOGIN }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(if (type == ThanksType.NON_LOGIN) R.string.ads_feedback_thanks_non_login else R.string.ads_feedback_thanks)
    }
}

/** Error page: the status could not be read (STATUS) or a request failed (COMMON). */
class ErrorPageView(root: ViewGroup, private val listener: Listener) : BasePageView(root) {
    enum class ErrorType { STATUS, COMMON }

    interface Listener {
        fun onClose()
    }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(R.string.ads_feedback_error)
        column.button(root.context.getString(R.string.ads_feedback_close)) { listener.onClose() }
    }
}

/** Shown when the banner is too small for the pages: only a way back. */
class FillerPageView(root: ViewGroup, private val listener: Listener) : BasePageView(root) {
    interface Listener {
        fun onClose()
    }

    override fun fill(column: LinearLayout, type: Enum<*>?) {
        column.text(R.string.ads_feedback_filler)
        column.setOnClickListener { listener.onClose() }
    }
}
