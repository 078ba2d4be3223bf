package jp.co.weltalin.yconnect.sso.logout

/** The buttons of the logout dialog. */
interface LogoutDialogListener {
    fun onLogout()
    fun onStay()
    fun onLoginAnotherAccount()
    fun onDismiss()
}
