/*
 * Forwards the base header's show, hide, enter and leave events to an optional Listener. Enter and
 * leave also pass the current keyword and a fixed fallback keyword. Until setOnClickListener
 * supplies a listener, the events are discarded.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.content.Context
import android.util.AttributeSet
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView

class HeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseHeaderView(context, attrs, defStyleAttr) {

    interface Listener {

        fun onShown()

        fun onHidden()

        fun onEnter(
            keyword: String, fallbackKeyword: String
        )

        fun onLeave(
            keyword: String, fallbackKeyword: String
        )
    }

    /**
     * This value is set once and never reassigned, so every enter and leave callback receives the
     * same fallback.
     */
    private val fallbackKeyword: String = ""

    private var listener: Listener? = null

    override fun onVisible() {
        listener?.apply { onShown() }
    }

    override fun onHidden() {
        listener?.apply { onHidden() }
    }

    override fun onEnter() {
        // The keyword is read when the event fires, so the listener sees its value at that moment.
        listener?.apply { onEnter(keyword, fallbackKeyword) }
    }

    override fun onLeave() {
        listener?.apply { onLeave(keyword, fallbackKeyword) }
    }

    fun setOnClickListener(listener: Listener?) {
        this.listener = listener
    }
}
