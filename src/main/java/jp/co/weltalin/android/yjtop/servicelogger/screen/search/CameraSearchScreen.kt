package jp.co.weltalin.android.yjtop.servicelogger.screen.search

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The camera search screen: its terms modal, result and error dialogs and the buttons of the shooting
 * and result views (section `camsrch`, with where the screen was opened from as `fr`). Page, section
 * and link names are ours.
 */
class CameraSearchScreen : Screen() {

    override fun getPageId() = "camera_search"

    override fun getSpaceId() = "camera_search"

    fun viewLogs() = ViewLogs()

    fun clickLogs() = ClickLogs()

    fun actions() = Actions()

    class ViewLogs {
        fun modal(fr: String) = link("modal", fr)
        fun cameraSearchError() = link("error")
        fun fileCompressionError() = link("compress_error")
        fun fileSizeTooLargeError() = link("size_error")
    }

    class ClickLogs {
        fun result(fr: String) = link("accept", fr)
        fun close(fr: String) = link("close", fr)
        fun close() = link("dialog_close")
    }

    class Actions {
        fun barcode() = link("barcode")
        fun help() = link("help")
        fun finish() = link("finish")
        fun openResult() = link("open_result")
        fun primary() = link("back_camera")
        fun search() = link("retake")
        fun close() = link("home")
    }

    object Parser {
        /** The event of a link tapped in the terms. */
        fun parse(url: String) = CustomEvent("camsrch_terms_link", mapOf("url" to url))
    }

    companion object {
        private fun link(slk: String, fr: String? = null) =
            LinkLog.create(SEC, slk, null, fr?.let { mapOf("fr" to it) })

        private const val SEC = "camsrch"
    }
}
