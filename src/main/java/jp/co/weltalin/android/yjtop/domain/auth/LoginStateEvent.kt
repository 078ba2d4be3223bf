package jp.co.weltalin.android.yjtop.domain.auth

/** Posted on the event bus when the user signs in or out. */
class LoginStateEvent(val isLoggedIn: Boolean)
