package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The log of the home's tutorial balloon (section `tutbln`): the balloon and its close button, with its step day and destination. */
class TutorialBalloonLogModule : ScreenModule() {

    fun viewLinks() = Links()

    fun clickLinks() = Links()

    inner class Links {
        fun balloon(stepDay: Int, dst: String?): LinkLog = link("bln", stepDay, dst)

        fun close(stepDay: Int, dst: String?): LinkLog = link("cls", stepDay, dst)
    }

    private fun link(slk: String, stepDay: Int, dst: String?) =
        LinkLog.create(SEC, slk, "0", mapOf("step" to stepDay.toString(), "dst" to dst.orEmpty()))

    private companion object {
        const val SEC = "tutbln"
    }
}
