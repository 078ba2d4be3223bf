/*
 * Tests the sports opt-in dialog that the browser page shows after a page load. A Firebase IID
 * shadow supplies a fixed device token, and the rule's server answers the token and opt-in paths.
 * openBrowser returns a function that fires onPageFinished for a URL and returns the dialog
 * fragment if one was added. The first test changes the stored opt-ins to decide whether the
 * dialog appears. The second picks an item, confirms, and checks the POST body and the stored
 * answers.
 */
package jp.co.weltalin.android.yjtop.push

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/**
 * The browser page offers the sports notifications on a sports page to a user who has none; the dialog's
 * answer is posted to the push server with the device's push token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SportsOptinDialogFragmentTest.ShadowFirebaseInstanceId::class])
class SportsOptinDialogFragmentTest {

    @get:Rule
    val api = ApiServerRule().apply {
        // The dispatcher is set while the rule is built, before any test code can send requests.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/push/token" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}""")
                "/v1/push/optin" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Status":"ok"}}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** Firebase IID without a Firebase project or FCM: the device's push token is the one the test gives. */
    @Implements(FirebaseInstanceId::class)
    class ShadowFirebaseInstanceId {
        @Implementation
        fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
            override fun getId() = "id"
            override fun getToken() = "device-token"
        })

        companion object {
            // getInstance is static on FirebaseInstanceId, so its shadow needs @JvmStatic. It
            // returns an instance made without running the constructor, on which getInstanceId is
            // the shadowed method above.
            @JvmStatic
            @Implementation
            fun getInstance(): FirebaseInstanceId = Shadow.newInstanceOf(FirebaseInstanceId::class.java)
        }
    }

    /** Opens the browser page; the function it gives ends the load of a page and gives the opt-in dialog shown. */
    private fun openBrowser(): (String) -> SportsOptinDialogFragment? {
        startChecked()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(ApplicationProvider.getApplicationContext(), "https://news.portal.example/a")).setup().get()
        // The dialog goes into this fragment's child manager, which is where the returned function
        // looks for it.
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // Every call reuses the same activity and WebView, so a test can run several page loads in
        // one browser.
        return { url ->
            shadowOf(webView).webViewClient.onPageFinished(webView, url)
            // Idling runs the work the page-finished callback posted before the fragment is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle()
            page.childFragmentManager.findFragmentByTag("sports_opt_in_dialog") as SportsOptinDialogFragment?
        }
    }

    @Test
    fun sportsPageOffersTheOptinToAUserWithoutIt() {
        val push = DomainRegistry.getInstance().preferenceRepositories.pushOptin()
        push.saveBaseballOptin(true)
        push.saveSoccerOptin(false)
        val finish = openBrowser()

        // With baseball opted in, the baseball page offers nothing.
        assertNull(finish("https://baseball.weltalin.co.jp/npb/"))
        push.saveBaseballOptin(false)
        // With neither sport opted in, a non-sports page still offers nothing.
        assertNull(finish("https://news.portal.example/a"))
        // The same baseball page now offers the dialog, so the stored opt-ins are read again on
        // each page load.
        val dialog = finish("https://baseball.weltalin.co.jp/npb/")
        assertNotNull(dialog)
    }

    @Test
    fun theAnswerIsPostedWithTheDeviceTokenAndKeptOnceTheServerAccepts() {
        // The registry is made after the server setting, as a start with the setting makes it.
        val push = DomainRegistry.init(ApplicationProvider.getApplicationContext<Application>()).preferenceRepositories.pushOptin()
        val dialog = openBrowser()("https://baseball.weltalin.co.jp/npb/")!!
        val alert = dialog.dialog as AlertDialog
        // Clicks list position 1 before confirming; the body check below expects this choice to
        // produce baseball=1 and score=0.
        alert.listView.performItemClick(null, 1, 1L)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Requests that come before the opt-in, such as the token request, are skipped.
        val body = generateSequence { api.server.nextRequest() }
            .first { it.requestUrl!!.encodedPath == "/v1/push/optin" }.body.readUtf8()
        // runUntilRest keeps running until the dialog is detached, and only then are the stored
        // answers checked.
        runUntilRest { !dialog.isAdded }
        // did must carry the token that the IID shadow returns.
        assertTrue(body, body.contains("did=device-token") && body.contains("baseball=1") && body.contains("score=0"))
        // Only baseball is stored as opted in; soccer stays off.
        assertEquals(true to false, push.isBaseballOptin() to push.isSoccerOptin())
        assertFalse(dialog.isAdded)
    }
}
