package jp.co.weltalin.android.yjtop.domain.auth

/**
 * Called once the login SDK has logged the current user out.
 */
interface LogoutCallback {
    fun onLogout()
}
