/*
 * Robolectric tests for the login screens, which show a WebView. The tests read the URL each
 * screen loaded and call its WebViewClient callbacks directly to simulate page loads and the
 * redirect back to the app. setUp and tearDown call setUpServer and tearDownServer around each
 * test, and token exchanges are answered by responses queued on the mock server.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.YJLoginManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest : SignInTestSupport() {
    @Before fun setUp() = setUpServer()
    @After fun tearDown() = tearDownServer()

    /**
     * Each screen must place its WebView as the first child of the content view; otherwise the
     * cast fails the test.
     */
    private fun webViewOf(activity: Activity): WebView =
        (activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView

    @Test
    fun loginJob_completesAgainstServerAndStoresLogin() {
        val activity = Robolectric.buildActivity(IssueRefreshTokenActivity::class.java, manager.getLoginIntent(context, "openid")).setup().get()
        val webView = webViewOf(activity)
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The authorization page must be on the mock server with client_id test-client, so the
        // whole flow runs against that server.
        assertTrue(page.toString().startsWith(server.url("/yconnect/v2/authorization").toString()))
        assertEquals("test-client", page.getQueryParameter("client_id"))
        // The token response is queued before the callback. Its id_token for yid1 expires 86400
        // seconds after now and carries the nonce read from the page, so the screen's nonce check
        // can accept it.
        server.enqueue(MockResponse().setBody(
            """{"access_token":"AT1","refresh_token":"RT1","expires_in":3600,"id_token":"${jwt("yid1", now + 86400, page.getQueryParameter("nonce"))}"}"""
        ))

        // Simulates the redirect to the yj-test: callback with code C1 and the state the page was
        // given.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "yj-test:/?code=C1&state=${page.getQueryParameter("state")}")
        waitUntil { activity.isFinishing }

        // The token request body must hold the authorization-code grant with code C1.
        assertTrue(server.nextRequest()!!.body.readUtf8().contains("grant_type=authorization_code&code=C1"))
        assertTrue(YJLoginManager.isLoggedIn(context))
        assertEquals("AT1", manager.getAccessToken(context))
        assertEquals("yid1", manager.getCurrentYid(context))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(LoginResult.fromIntent(shadowOf(activity).resultIntent) is LoginResult.Success)
    }

    @Test
    fun callbackWithOtherState_failsWithoutServer() {
        val activity = Robolectric.buildActivity(ZeroTapLoginActivity::class.java, manager.getZeroTapLoginIntent(context)).setup().get()
        val webView = webViewOf(activity)
        // Zero-tap login must open its page with prompt=none.
        assertEquals("none", Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("prompt"))

        // A state other than the one sent must end the screen with RESULT_CANCELED, no login and
        // no request to the server.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "yj-test:/?code=C1&state=forged")
        waitUntil { activity.isFinishing }

        assertEquals(0, server.requestCount)
        assertFalse(YJLoginManager.isLoggedIn(context))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun theLoadingDialogShownBeforeTheScreenIsRecreatedGoesWhenThePageLoads() {
        val controller = Robolectric.buildActivity(ZeroTapLoginActivity::class.java, manager.getZeroTapLoginIntent(context)).setup()
        // A page start shows the SSODialogFragment loading dialog, and recreation restores that
        // fragment. The new web view's page finish must then remove it; otherwise the dialog stays
        // over the recreated screen.
        shadowOf(webViewOf(controller.get())).webViewClient.onPageStarted(webViewOf(controller.get()), null, null)
        waitUntil { controller.get().supportFragmentManager.fragments.any { it is SSODialogFragment } }
        controller.recreate()

        val webView = webViewOf(controller.get())
        shadowOf(webView).webViewClient.onPageStarted(webView, null, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        waitUntil { controller.get().supportFragmentManager.fragments.none { it is SSODialogFragment } }

        assertTrue(controller.get().supportFragmentManager.fragments.none { it is SSODialogFragment })
    }

    @Test
    fun backOnTheLoginPage_endsTheLoginAsAFailureTheAppHears() {
        // Records the login type passed to the failure callback.
        var failed: SSOLoginTypeDetail? = null
        manager.addNotificationListener(object : LoginNotificationListener {
            override fun onLoginFailure(loginType: SSOLoginTypeDetail) { failed = loginType }
        })
        val activity = Robolectric.buildActivity(OneTapLoginViewActivity::class.java, manager.getOneTapLoginIntent(context)).setup().get()

        // Back on the one-tap page must finish the screen, report REQUEST_LOGIN to listeners and
        // leave a Failure as the result.
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(SSOLoginTypeDetail.REQUEST_LOGIN, failed)
        assertTrue(LoginResult.fromIntent(shadowOf(activity).resultIntent) is LoginResult.Failure)
    }

    @Test
    fun registerNewAccountJob_opensSignUpOnServer() {
        val activity = Robolectric.buildActivity(RegisterNewAccountActivity::class.java, manager.getRegisterNewAccountIntent(context)).setup().get()
        val page = Uri.parse(shadowOf(webViewOf(activity)).lastLoadedUrl)
        // The sign-up page must be on the mock server's host with prompt=recognize and
        // login_type=register.
        assertEquals(server.url("/").host, page.host)
        assertEquals("recognize", page.getQueryParameter("prompt"))
        assertEquals("register", page.getQueryParameter("login_type"))
    }
}
