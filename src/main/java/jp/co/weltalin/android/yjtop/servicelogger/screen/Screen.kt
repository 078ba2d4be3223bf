package jp.co.weltalin.android.yjtop.servicelogger.screen

/**
 * A screen the app logs: its page view beacon goes out under [getPageId] / [getSpaceId] with the page
 * parameters of [getParams]; the logs of its links ([jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog],
 * [jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog]) carry its space id.
 */
abstract class Screen {

    /** The page id of the page view beacon; empty for a screen that sends none. */
    open fun getPageId(): String = ""

    /** The space id every link log of this screen carries; empty for a screen that sends none. */
    open fun getSpaceId(): String = ""

    /** The page parameters (pagetype, conttype, …) of the page view and of the view logs. */
    open fun getParams(): Map<String, String> = emptyMap()

    /** Whether a page view is logged when the screen is shown. */
    open fun isRecordable(): Boolean = true

    /** Whether the page view is logged only the first time the screen is shown. */
    open fun isOneShot(): Boolean = false

    /** The page parameters the view logs carry: a copy of [getParams]. */
    open fun getPageParams(): Map<String, String> = HashMap(getParams())
}
