package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The app's base WebView, which its scrolling web views extend. */
open class YJWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    /** Takes the address of a search chosen in a page's menu instead of a new browser screen. */
    fun interface ContextMenuClickListener {
        fun onUrlSelected(url: String)
    }
}
