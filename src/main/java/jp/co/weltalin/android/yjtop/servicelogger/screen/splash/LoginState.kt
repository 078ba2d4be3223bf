package jp.co.weltalin.android.yjtop.servicelogger.screen.splash

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/**
 * The splash screen's log: the login state it found at start and the end of a login begun there.
 */
class LoginState {

    object Factory {
        @JvmStatic
        fun loginStatus(loggedIn: Boolean) =
            CustomEvent("login_status", mapOf("status" to if (loggedIn) "login" else "logout"))

        @JvmStatic
        fun loginCompleted() = CustomEvent("login_completed", mapOf("fr" to "splash"))
    }
}
