package jp.co.weltalin.android.yjtop.servicelogger.screen.search

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The clipboard offer (section `clpbrd`): its text or URL link and close button, shown and tapped,
 * under the page parameters of the screen it sits on. Section, link and event names are ours.
 */
class ClipboardSearchScreen : Screen() {

    private var pageParams: Map<String, String> = emptyMap()

    fun setPageParams(params: Map<String, String>) {
        pageParams = params
    }

    override fun getParams(): Map<String, String> = pageParams

    override fun isRecordable(): Boolean = false

    fun click() = Links()

    fun view() = Links()

    class Links {
        fun text(): LinkLog = LinkLog.create(SEC, "text")
        fun url(): LinkLog = LinkLog.create(SEC, "url")
        fun close(): LinkLog = LinkLog.create(SEC, "close")
    }

    object Events {
        @JvmStatic
        fun copyEvent() = CustomEvent("clipboard_copy")
    }

    private companion object {
        const val SEC = "clpbrd"
    }
}
