package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

/** The completion's log screen: its two buttons and the links of its messages (by their tags). */
class CompleteScreen : OnlineAppScreen("onlineapp_complete") {
    fun close() = link("main", "close")
    fun openUrl() = link("main", "top")
    fun message(tag: String) = link("message", tag)
}
