package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import jp.co.weltalin.android.yjtop.R

/**
 * A screen's content with its loading and error views: its children with the ids
 * `stateful_progress`, `stateful_success` and `stateful_failure`; [setState] shows the one of the
 * state and hides the others.
 */
class StatefulFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { PROGRESS, SUCCESS, FAILURE }

    var state: State? = null
        private set

    val progressView: View? get() = findViewById(R.id.stateful_progress)
    val successView: View? get() = findViewById(R.id.stateful_success)
    val failureView: View? get() = findViewById(R.id.stateful_failure)

    fun setState(state: State) {
        this.state = state
        progressView?.visibility = if (state == State.PROGRESS) View.VISIBLE else View.GONE
        successView?.visibility = if (state == State.SUCCESS) View.VISIBLE else View.GONE
        failureView?.visibility = if (state == State.FAILURE) View.VISIBLE else View.GONE
    }
}
