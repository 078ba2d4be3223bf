package jp.co.weltalin.android.yjtop.smartsensor.entity.module

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The premium ad slot of a screen: the views and taps of its ad ("prem" / "ad"), typed "img" for an
 * image ad, "mov" for a video ad and "crsl" for a carousel (the forms without a flag).
 */
class PremiumAdScreen : ScreenModule() {

    private fun link(type: String) = LinkLog.create("prem", "ad", "0", mapOf("type" to type))

    private fun type(video: Boolean) = if (video) "mov" else "img"

    fun viewEvent() = ViewEvent()

    fun clickEvent() = ClickEvent()

    inner class ViewEvent {
        fun create(video: Boolean): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), link(type(video)))
        fun create(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), link("crsl"))
    }

    inner class ClickEvent {
        fun create(video: Boolean): ClickLog = ClickLog.create(getSpaceId(), link(type(video)))
        fun create(): ClickLog = ClickLog.create(getSpaceId(), link("crsl"))
    }
}
