/*
 * Transparent host activity that logs a view event, shows the logout confirmation dialog and turns
 * the user's choice into a click log and an action. Each callback sends its click log, may start a
 * follow-up intent from the login manager, and then finishes this activity.
 */
package jp.co.weltalin.yconnect.sso.logout

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.sso.logout.LogoutDialogListener
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltParameter
import jp.co.weltalin.yconnect.core.ult.YConnectUlt

/**
 * ログアウト確認ダイアログを表示するアクティビティです
 */
internal class ShowLogoutDialogActivity : AppCompatActivity(), LogoutDialogListener {
    companion object {
        /**
         * If this extra is absent, the default of true leaves the "another ID" button enabled.
         */
        private const val LOGOUT_ANOTHER_FLAG = "enableLoginAnotherAccount"
    }

    private lateinit var loginManager: YJLoginManager
    private val viewCache = mutableMapOf<Int, View>()

    private fun showLogoutDialogFragment() {
        val enableLoginAnotherAccount = intent.getBooleanExtra(LOGOUT_ANOTHER_FLAG, true)
        LogoutDialogFragment.newInstance().also {
            it.setEnableAnotherAccount(enableLoginAnotherAccount)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(it, "dialog")
            transaction.commit()
        }
    }

    /**
     * Logging is skipped silently when the login manager has no notification object.
     */
    private fun sendUltClick(sec: String = "dialog", slk: String, pos: String) {
        val notification = loginManager.notification ?: return
        notification.sendClickLog(sec, slk, pos)
    }

    private fun sendConfirmationUlt() {
        val notification = loginManager.notification ?: return
        val ultParameter = YConnectUlt.createUltParameter("confirmation", YJLoginManager.hasLoginData(this))

        // Link names and positions (logout 0, another 1, close 2) match the slk and pos values
        // sent by the click callbacks below.
        val logout = UltParameter("dialog")
        logout.add("logout", "0")
        logout.add("another", "1")
        logout.add("close", "2")

        val ultParameterList = listOf(logout)
        notification.sendViewLog(ultParameter, ultParameterList)
    }

    override fun onStay() {
        sendUltClick(slk = "close", pos = "2")
        finish()
    }

    /**
     * A cancel is logged the same way as "No", as close at position 2.
     */
    override fun onDismiss() {
        sendUltClick(slk = "close", pos = "2")
        finish()
    }

    override fun onLoginAnotherAccount() {
        sendUltClick(slk = "another", pos = "1")
        startActivity(loginManager.getSelectAccountLoginIntent(this))
        finish()
    }

    override fun onLogout() {
        sendUltClick(slk = "logout", pos = "0")
        startActivity(loginManager.getLogoutInvisibleIntent(this))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginManager = YJLoginManager.getInstance()

        // On recreation the fragment manager restores the dialog itself, so neither the view log
        // nor a second dialog is added.
        if (savedInstanceState == null) {
            sendConfirmationUlt()
            showLogoutDialogFragment()
        }
    }
}
