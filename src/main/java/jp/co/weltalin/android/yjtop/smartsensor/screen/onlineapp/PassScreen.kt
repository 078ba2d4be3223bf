/*
 * Lists the links the signing screen logs, under page ID onlineapp_pass. PassEvents holds what is
 * shown while the password is asked for, and ReadyEvents holds the user's actions around the file
 * to sign. Both are inner classes so they can use the screen's protected link(), and every link
 * takes position "0".
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

/** The signing screen's log screen while the file to sign is fetched and the password is asked for. */
class PassScreen : OnlineAppScreen("onlineapp_pass") {
    /**
     * Builds a new, stateless holder on each call, so callers may keep one or call again; the same
     * goes for readyEvents().
     */
    fun passEvents() = PassEvents()

    fun readyEvents() = ReadyEvents()

    inner class PassEvents {
        fun showPassword() = link("pass", "password")
        fun showPasswordHint() = link("pass", "hint")
        fun showPassCard() = link("pass", "card")
        fun showPassInfo() = link("pass", "info")
        fun showMaintenance() = link("mainte", "show")
        fun showOffline() = link("offline", "show")
        fun showOfflineRetry() = link("offline", "retry")
        fun showUnknown() = link("unknown", "show")
        fun showUnknownRetry() = link("unknown", "retry")
    }

    inner class ReadyEvents {
        fun passLink() = link("pass", "link")
        fun passStart() = link("pass", "start")
        fun passResume() = link("pass", "resume")
        fun passComplete() = link("pass", "complete")
        fun back() = link("pass", "back")
        fun cancel() = link("pass", "cancel")
        fun readyMaintenanceError() = link("mainte", "action")
        fun readyUnknownError() = link("unknown", "action")
        /**
         * The unknown/retry and offline/retry links also exist in PassEvents, so the same record
         * can come from either holder.
         */
        fun readyUnknownRetry() = link("unknown", "retry")
        fun readyOfflineRetry() = link("offline", "retry")
        fun readyOfflineError() = link("offline", "dismiss")
    }
}
