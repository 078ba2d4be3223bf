package jp.co.weltalin.android.yjtop.browser.page

/** Told the outcome of a login the window list started: the login's availability, then that the result was handled. */
interface WindowListPresenter {
    fun onLoginAvailable()
    fun onLoginMaintenance()
    fun onLoginAvailabilityUnknown()
    fun onLoginResultHandled()
}
