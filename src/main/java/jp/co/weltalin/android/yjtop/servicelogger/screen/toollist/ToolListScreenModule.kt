/*
 * Builds the logs of the tool list. Its taps are custom events named toollist, each with an act
 * key. Its links are click logs filed under the module's screen. UrlBuilder is an inner class, so
 * every click reads getSpaceId and getPageParams from the module at the moment it is built, not
 * when the builder was made.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the tool list (`toollist`): its taps as events and its links as clicks of the screen it is attached to. */
class ToolListScreenModule : ScreenModule() {

    private val events = Events()
    private val urlBuilder = UrlBuilder()

    fun events(): Events = events

    fun urlBuilder(): UrlBuilder = urlBuilder

    class Events {
        fun accountSettingsTap(): CustomEvent = tap("account")
        fun loginTap(): CustomEvent = tap("login")
        fun premiumTap(): CustomEvent = tap("premium")
        fun pageTap(id: String, page: Int): CustomEvent =
            CustomEvent.create("toollist", mapOf("act" to "page", "id" to id, "page" to page.toString()))

        /**
         * The event carries only the act key.
         */
        private fun tap(action: String) = CustomEvent.create("toollist", mapOf("act" to action))
    }

    inner class UrlBuilder {
        fun mainUrl(slk: String, params: Map<String, String>): ClickLog = click("main", slk, params)
        fun sectionUrl(slk: String, params: Map<String, String>): ClickLog = click("section", slk, params)
        fun toolUrl(slk: String, params: Map<String, String>): ClickLog = click("tool", slk, params)
        /**
         * The list's id is used as the section, with the page number as a parameter.
         */
        fun pagedUrl(id: String, page: Int): ClickLog = click(id, "more", mapOf("page" to page.toString()))
        fun lifetoolTopUrl(): ClickLog = click("toollist", "top", emptyMap())
        fun editUrl(): ClickLog = click("toollist", "edit", emptyMap())
        fun helpUrl(): ClickLog = click("toollist", "help", emptyMap())

        /**
         * Every link here is built with a null position and gets the screen's page parameters at
         * call time.
         */
        private fun click(sec: String, slk: String, params: Map<String, String>) =
            ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(sec, slk, null, params))
    }
}
