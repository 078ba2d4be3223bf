/*
 * Wires the view's fields and two click listeners in the constructor; unbind removes those
 * listeners and drops the target. A second unbind throws.
 */
package jp.co.weltalin.android.yjtop.clipboard

import android.view.View
import butterknife.Unbinder
import jp.co.weltalin.android.yjtop.R

/** Binds ClipboardSearchView's title, icon and text, and its close and text taps. */
class ClipboardSearchView_ViewBinding(target: ClipboardSearchView, source: View) : Unbinder {
    private var target: ClipboardSearchView? = target

    init {
        target.titleView = source.findViewById(R.id.clipboard_search_title)
        target.iconView = source.findViewById(R.id.clipboard_search_icon)
        target.textView = source.findViewById(R.id.clipboard_search_text)
        // The listeners capture the constructor's target, so they keep working until unbind
        // removes them.
        source.findViewById<View>(R.id.clipboard_search_close).setOnClickListener { target.onClickClose() }
        source.findViewById<View>(R.id.clipboard_search_text_container).setOnClickListener { target.onClickText() }
    }

    override fun unbind() {
        // checkNotNull throws IllegalStateException with this message when unbind runs twice.
        val target = checkNotNull(target) { "Bindings already cleared." }
        this.target = null
        target.findViewById<View>(R.id.clipboard_search_close).setOnClickListener(null)
        target.findViewById<View>(R.id.clipboard_search_text_container).setOnClickListener(null)
    }
}
