package jp.co.weltalin.yconnect.sso.logout

/** Outcome of a logout. */
interface LoginCallback {
    fun onSuccess()
    fun onFailure()
}
