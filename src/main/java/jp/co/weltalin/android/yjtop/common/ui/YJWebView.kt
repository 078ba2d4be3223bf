package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's base WebView, which its scrolling web views extend. The text-selection menu that
 * hooks into it (`actionmode/YJActionModeCallbackFactory`) is out of the build with its screens.
 */
open class YJWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle)
