package jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The notification list's log screen: its page view and its links, the toolbar's refresh and
 * settings (`hd`), the everyday information (`info`) and the rows of the list (`list`, position =
 * the row's place among the notifications).
 */
class PushListScreen : Screen() {
    override fun getPageId(): String = "pushlist"

    override fun getSpaceId(): String = "pushlist"

    fun clickLinks() = Links()

    fun viewLinks() = Links()

    class Links {
        fun refresh() = LinkLog.create(HEADER, "refresh")

        fun setting() = LinkLog.create(HEADER, "setting")

        fun finance() = LinkLog.create(INFO, "finance")

        fun laundryIndex() = LinkLog.create(INFO, "laundry")

        fun weather() = LinkLog.create(INFO, "weather")

        fun horoscope() = LinkLog.create(INFO, "fortune")

        fun appeal(name: String) = LinkLog.create(LIST, name)

        fun item(position: Int, puid: String) = LinkLog.create(LIST, "item", position.toString(), mapOf("puid" to puid))
    }

    private companion object {
        const val HEADER = "hd"
        const val INFO = "info"
        const val LIST = "list"
    }
}
