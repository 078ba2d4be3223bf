package jp.co.weltalin.android.yjtop.servicelogger.screen

/**
 * A part of a screen (a list, a dialog, a menu) with logs of its own; it logs under the space id and
 * page parameters of the [Screen] it is attached to.
 */
abstract class ScreenModule {

    private var screen: Screen? = null

    fun attach(screen: Screen) {
        this.screen = screen
    }

    fun getScreen(): Screen? = screen

    fun getSpaceId(): String = screen?.getSpaceId().orEmpty()

    fun getPageParams(): Map<String, String> = screen?.getPageParams().orEmpty()
}
