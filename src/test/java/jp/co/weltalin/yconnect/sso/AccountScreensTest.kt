/*
 * Robolectric tests for the account screens used after a login: logout, account switching, account
 * management, FIDO promotion and registration, cookie issuance and ID deletion. setUp calls
 * setUpServer and stores a login for yid1, so every test begins with that account. Child screens
 * opened for a result are not run; the test takes the started intent from the activity's shadow
 * and hands back a made-up result with receiveResult. Screens that end in a logout start
 * LogoutInvisibleActivity, and runLogout picks it up and runs it so its effects can be checked.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.fido.FidoPromotionActivity
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterException
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignError
import jp.co.weltalin.yconnect.sso.fido.FidoSignException
import jp.co.weltalin.yconnect.sso.logout.LogoutInvisibleActivity
import jp.co.weltalin.yconnect.sso.logout.ShowLogoutDialogActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : SignInTestSupport() {
    @Before fun setUp() {
        setUpServer()
        storeLogin("yid1")
    }

    @After fun tearDown() = tearDownServer()

    /**
     * Takes the next started activity from the shadow, which removes it from Robolectric's queue,
     * and checks that it is LogoutInvisibleActivity. It then runs that activity through setup()
     * with the same intent, so extras set by the caller reach the logout. The caller must first
     * wait until the activity has been started.
     */
    private fun runLogout(from: Activity): LogoutInvisibleActivity {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(LogoutInvisibleActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(LogoutInvisibleActivity::class.java, next).setup().get()
    }

    @Test
    fun logoutJob_dialogThenLogoutClearsLogin() {
        // The dialog is found by the fragment tag "dialog", so renaming that tag breaks this
        // lookup.
        val dialogActivity = Robolectric.buildActivity(ShowLogoutDialogActivity::class.java, manager.getLogoutDialogIntent(context, true)).setup().get()
        val dialog = (dialogActivity as FragmentActivity).supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts the logout asynchronously, so the test polls for a started
        // activity before runLogout takes it.
        waitUntil { shadowOf(dialogActivity).peekNextStartedActivity() != null }

        val logout = runLogout(dialogActivity)

        assertEquals(Activity.RESULT_OK, shadowOf(logout).resultCode)
        assertFalse(YJLoginManager.isLoggedIn(context))
        assertNull(manager.getAccessToken(context))
        assertNull(manager.getCurrentYid(context))
    }

    @Test
    fun switchAccountJob_makesOtherStoredAccountCurrent() {
        // A second account is stored on top of yid1. Switching to yid1 must then make it current
        // with its own token, AT-yid1, and post onSwitchAccountSuccess.
        storeLogin("yid2")
        val events = mutableListOf<Any?>()
        // The observer is added before the screen starts, so no posted value is missed; it records
        // each value's "event" entry and stays until the test ends.
        manager.liveData.observeForever { events.add(it["event"]) }
        val activity = Robolectric.buildActivity(SwitchAccountActivity::class.java, Intent(context, SwitchAccountActivity::class.java).putExtra("EXTRA_YID", "yid1")).setup().get()
        waitUntil { activity.isFinishing }

        assertEquals("yid1", manager.getCurrentYid(context))
        assertEquals("AT-yid1", manager.getAccessToken(context))
        assertTrue(events.contains("onSwitchAccountSuccess"))
    }

    @Test
    fun switchToUnknownAccount_failsAndKeepsCurrent() {
        val events = mutableListOf<Any?>()
        manager.liveData.observeForever { events.add(it["error"]) }
        // "nobody" was never stored, so the switch must post NOT_LOGGED_IN under "error" and keep
        // yid1 current.
        val activity = Robolectric.buildActivity(SwitchAccountActivity::class.java, Intent(context, SwitchAccountActivity::class.java).putExtra("EXTRA_YID", "nobody")).setup().get()
        waitUntil { activity.isFinishing }

        assertEquals("yid1", manager.getCurrentYid(context))
        assertTrue(events.contains(SwitchAccountError.NOT_LOGGED_IN.name))
    }

    @Test
    fun accountManagementJob_unregisteredKeyOffersRegistration() {
        val activity = Robolectric.buildActivity(AccountManagementActivity::class.java, manager.getAccountManagementIntent(context)).setup().get()
        // On start the screen opens FidoSignActivity for a result; the test takes that request
        // instead of running it.
        val sign = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FidoSignActivity::class.java.name, sign.intent.component?.className)

        // The failure travels in the EXTRA_LOGIN_RESULT extra while the result code is RESULT_OK.
        // A missing key id must show the status "未設定" and make the register button visible.
        val failure = LoginResult.Failure(FidoSignException(FidoSignError.NOT_FOUND_KEYID_ERROR))
        shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK, Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT, failure))

        assertEquals("未設定", activity.findViewById<TextView>(R.id.status_text).text)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.register_button).visibility)
    }

    @Test
    fun accountManagementJob_aLoginBeforeTheScreenIsRecreatedIsStillReportedAsChanged() {
        // A yid2 login is stored after the screen starts and before it is recreated. The back key
        // must still report a changed login status, so the test fails if the recreated screen
        // takes yid2 as its starting state.
        val controller = Robolectric.buildActivity(AccountManagementActivity::class.java, manager.getAccountManagementIntent(context)).setup()
        storeLogin("yid2")
        controller.recreate()

        controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

        assertTrue(shadowOf(controller.get()).resultIntent.getBooleanExtra("jp.co.weltalin.yconnect.EXTRA_IS_CHANGED_LOGIN_STATUS", false))
    }

    @Test
    fun fidoPromotionJob_registersThenReturnsServiceUrl() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true)
        val activity = Robolectric.buildActivity(FidoPromotionActivity::class.java, FidoPromotionActivity.createIntent(context, "https://service.example/")).setup().get()
        // Opening the screen alone must record a promotion time above zero in yid1's FIDO log; the
        // !! fails the test if no log exists.
        assertTrue(LoginDataManager.getInstance().getFidoLog(context, "yid1")!!.lastPromotionTime > 0)

        activity.findViewById<Button>(R.id.fido_promotion_start_register_button).performClick()
        // The register button opens FidoRegisterActivity for a result, and a Success carrying the
        // service URL is handed back in its place.
        val register = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FidoRegisterActivity::class.java.name, register.intent.component?.className)
        shadowOf(activity).receiveResult(register.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT, LoginResult.Success("https://service.example/")))
        // The completion view may appear only after the result is handled, so the test waits for
        // its close button.
        waitUntil { activity.findViewById<View>(R.id.fido_promotion_completion_close_button) != null }
        activity.findViewById<Button>(R.id.fido_promotion_completion_close_button).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://service.example/", shadowOf(activity).resultIntent.getStringExtra("service_url"))
    }

    @Test
    fun issueCookieJob_serverCookiesBecomeLoginStatus() {
        // The server sends two Set-Cookie headers. The stored login status must be their
        // name=value pairs joined by "; " in header order, "Y=session1; T=t1", without Path or
        // Domain.
        server.enqueue(MockResponse().addHeader("Set-Cookie", "Y=session1; Path=/").addHeader("Set-Cookie", "T=t1; Domain=weltalin.co.jp"))
        val activity = Robolectric.buildActivity(IssueCookieActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }

        assertEquals("Bearer AT-yid1", server.takeRequest().getHeader("Authorization"))
        assertEquals("Y=session1; T=t1", LoginDataManager.getInstance().getLoginStatus(context))
        assertEquals("onIssueCookieSuccess", manager.liveData.value?.get("event"))
    }

    @Test
    fun issueCookieJob_attributesStayWithTheirCookieAndAreNoLoginStatus() {
        // The attributes after the pair, including the valueless Secure, belong to Y and must not
        // show up as cookies of their own, which leaves "Y=session1".
        server.enqueue(MockResponse().addHeader("Set-Cookie", "Y=session1; Max-Age=3600; SameSite=Lax; Secure"))
        val activity = Robolectric.buildActivity(IssueCookieActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }

        assertEquals("Y=session1", LoginDataManager.getInstance().getLoginStatus(context))
    }

    @Test
    fun fidoRegisterScreen_deviceWithoutAuthenticatorEndsNotAvailable() {
        // With no authenticator on the test device, the register screen must finish by itself with
        // a FidoRegisterException whose isNotAvailable is true.
        val activity = Robolectric.buildActivity(FidoRegisterActivity::class.java, FidoRegisterActivity.createIntent(context, null, true)).setup().get()
        waitUntil { activity.isFinishing }

        val error = (LoginResult.fromIntent(shadowOf(activity).resultIntent) as LoginResult.Failure).error as FidoRegisterException
        assertTrue(error.isNotAvailable)
    }

    @Test
    fun deleteIdJob_postedDeletionLogsOutAndShowsCompletion() {
        val activity = Robolectric.buildActivity(DeleteIdActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.appsso_delete_id_webview)
        // The deletion POST is fed straight to the client's shouldInterceptRequest through a
        // hand-made request, as if the page had posted to delete_user.
        shadowOf(webView).webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://account.edit.weltalin.co.jp/delete_user")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "POST"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val logout = runLogout(activity)
        // The logout must carry the detail "delete_id", keyed by the simple name of
        // LogoutTypeDetail.
        assertEquals("delete_id", logout.intent.getStringExtra(LogoutTypeDetail::class.simpleName))
        waitUntil { shadowOf(webView).lastLoadedUrl == "https://account.edit.weltalin.co.jp/delete_user/complete" }

        assertEquals("https://account.edit.weltalin.co.jp/delete_user/complete", shadowOf(webView).lastLoadedUrl)
        assertFalse(YJLoginManager.isLoggedIn(context))
    }
}
