/*
 * Names the confirmation screen's loggable elements twice, under page ID onlineapp_confirm. Items
 * returns link records for the shown buttons and error dialogs. Events returns custom events for
 * taps on the same elements. The two sets match method by method, so each element has a link and a
 * tap of the same name.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The confirmation's log screen: its buttons and error dialogs as shown links ([items]) and as taps ([events]). */
class OnlineAppConfirmScreen : OnlineAppScreen("onlineapp_confirm") {
    val items = Items()
    val events = Events()

    /**
     * Inner so it can call the outer screen's protected link(); each link takes the default
     * position "0".
     */
    inner class Items {
        fun help() = link("main", "help")
        fun back() = link("main", "back")
        fun terms() = link("main", "terms")
        fun submit() = link("main", "submit")
        fun offline() = link("offline", "close")
        fun offlineSubmit() = link("offline", "back")
        fun retryable() = link("retry", "close")
        fun retryableSubmit() = link("retry", "back")
        fun maintenanceSubmit() = link("mainte", "submit")
        fun maintenanceCompletion() = link("mainte", "complete")
        fun unknownSubmit() = link("unknown", "web")
        fun unknownSubmitRetry() = link("unknown", "retry")
        fun unknownCompletion() = link("unknown_cmp", "web")
        fun unknownCompletionRetry() = link("unknown_cmp", "retry")
    }

    /**
     * Plain nested class, because tap() builds events without touching the screen, so a holder can
     * be made without one.
     */
    class Events {
        fun help() = tap("help")
        fun back() = tap("back")
        fun terms() = tap("terms")
        fun submit() = tap("submit")
        fun offline() = tap("offline_close")
        fun offlineSubmit() = tap("offline_back")
        fun retryable() = tap("retry_close")
        fun retryableSubmit() = tap("retry_back")
        fun maintenanceSubmit() = tap("mainte_submit")
        fun maintenanceCompletion() = tap("mainte_complete")
        fun unknownSubmit() = tap("unknown_web")
        fun unknownSubmitRetry() = tap("unknown_retry")
        fun unknownCompletion() = tap("unknown_cmp_web")
        fun unknownCompletionRetry() = tap("unknown_cmp_retry")

        /**
         * For dialog elements the action joins the Items section and link name with an underscore,
         * so retry and close give retry_close. The main buttons use the link name alone, so main
         * and help give help.
         */
        private fun tap(action: String) = CustomEvent.create("onlineapp_confirm", mapOf("act" to action))
    }
}
