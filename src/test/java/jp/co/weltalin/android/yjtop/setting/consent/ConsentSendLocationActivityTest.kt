/*
 * Drives ConsentSendLocationActivity, whose web page reaches the app through the
 * YJT_LocationConsent JavaScript interface. The tests call that interface's action and goHome
 * methods directly on the object registered with the shadowed WebView. Each test starts a
 * MockWebServer and puts its URL into the yjtop.apiUrl system property before DomainRegistry.init.
 * Setup also clears any stored login and enables the network location provider; teardown clears
 * the property, shuts the server down and stops Koin. Answers are queued per test in the order the
 * consent POST and the following GET ask for them.
 */
package jp.co.weltalin.android.yjtop.setting.consent

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.setting.location.OptinRequestParams
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The location consent screen: its page with the state, the page's consent and login, the refused permission and errors. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ConsentSendLocationActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /**
     * Used both to store a login and for waitUntil, which polls while background work runs.
     */
    private val signIn = SignInTestSupport()

    @Before
    fun setUp() {
        // The server has to be started before its URL can be read for the property below.
        server.start()
        // Points the app's API base at this server; it is set before the registry is initialised
        // on the next line.
        System.setProperty("yjtop.apiUrl", server.url("/").toString())
        DomainRegistry.init(app)
        // Every test starts signed out, and tests that need a login store one themselves.
        LoginDataManager.getInstance().clearData(app)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    @After
    fun tearDown() {
        System.clearProperty("yjtop.apiUrl")
        server.shutdown()
        // Stops the global Koin context left from the test.
        stopKoin()
    }

    private fun open(): ConsentSendLocationActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("yjand://consent?url=" + Uri.encode(server.url("/consent").toString())))
            .setClass(app, ConsentSendLocationActivity::class.java)
        return Robolectric.buildActivity(ConsentSendLocationActivity::class.java, intent).setup().get()
    }

    /**
     * Finds the fragment by its tag; the fragment's root view is the WebView itself.
     */
    private fun webView(activity: ConsentSendLocationActivity) =
        activity.supportFragmentManager.findFragmentByTag("ConsentSendLocationFragment")!!.requireView() as WebView

    /**
     * Returns the object the activity registered as YJT_LocationConsent, so tests can call it the
     * way the page's script would.
     */
    private fun page(activity: ConsentSendLocationActivity) =
        shadowOf(webView(activity)).getJavascriptInterface("YJT_LocationConsent") as ConsentFragment.JsObj

    /**
     * Waits for the dialog fragment to be added, then reads the text of the platform message view
     * inside its dialog.
     */
    private fun dialogMessage(activity: ConsentSendLocationActivity, tag: String): String {
        signIn.waitUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
        return dialog.findViewById<TextView>(android.R.id.message).text.toString()
    }

    /**
     * Signs in and grants fine location before opening, then asks for the permission the way the
     * page would. Because the permission is already held, the consent request goes straight to the
     * server. The helper returns once the server has seen at least one request.
     */
    private fun consentFromThePage(): ConsentSendLocationActivity {
        signIn.storeLogin("yid1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = open()
        page(activity).action("REQ_LOCATION_PERMISSION", null)
        signIn.waitUntil { server.requestCount > 0 }
        return activity
    }

    @Test
    fun theScreenShowsTheConsentPageWithTheStateAndThePagesLoginOpensTheLogin() {
        val activity = open()
        // Reads the last URL the WebView loaded and checks its path and four query values.
        val url = Uri.parse(shadowOf(webView(activity)).lastLoadedUrl)
        assertEquals("/consent", url.path)
        // Maps each parameter name to its value in order: login 2, yjpmt 3, locos 1 and locapp 2,
        // for the state left by setUp.
        assertEquals(listOf("2", "3", "1", "2"), listOf("login", "yjpmt", "locos", "locapp").map { url.getQueryParameter(it) })
        assertTrue(activity.supportActionBar!!.customView is ConsentSendLocationHeaderView)

        page(activity).action("REQ_LOGIN", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(100, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun theConsentSendsItToTheApiKeepsItTellsThePageAndThePageGoesHome() {
        // Two answers are queued: the first for the consent POST, the second for the GET that
        // follows it.
        server.enqueue(MockResponse().setBody("""{"success":true}"""))
        server.enqueue(MockResponse().setBody("""{"success":true}"""))
        val activity = consentFromThePage()

        val sent = server.nextRequest()!!
        assertEquals("POST /v1/location/consent", "${sent.method} ${sent.path}")
        // The form body carries consent=1, and the stored login supplies an Authorization header.
        assertEquals("consent=1", sent.body.readUtf8())
        assertNotNull(sent.getHeader("Authorization"))
        // Waits for both the stored opt-in and the second request, since both finish on background
        // threads.
        signIn.waitUntil { OptinRequestParams(app).isOptedIn() && server.requestCount == 2 }
        assertTrue(OptinRequestParams(app).isOptedIn())
        assertEquals("GET /v1/location/consent", server.nextRequest()!!.run { "$method $path" })
        // The state passed back to the page now has yjpmt 1, where the first load had 3.
        assertTrue(shadowOf(webView(activity)).lastEvaluatedJavascript.contains("\"yjpmt\":\"1\""))

        page(activity).goHome()
        // goHome finishes the activity and starts HomeActivity, so the test waits for finishing
        // before reading the started intent.
        signIn.waitUntil { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRefusedConsentIsKeptAsOptedOutAndShowsTheError() {
        // A 200 answer with success false is treated as a refusal, not as a failure.
        server.enqueue(MockResponse().setBody("""{"success":false}"""))
        val activity = consentFromThePage()

        // Such a refusal shows error_b and also stores an opt-out.
        assertEquals(app.getString(R.string.error_b), dialogMessage(activity, "ErrorDialog"))
        assertTrue(OptinRequestParams(app).isOptedOut())
    }

    @Test
    fun aServerErrorShowsTheErrorAndKeepsNoConsent() {
        // A 500 response shows the same error_b as a refusal but stores neither an opt-in nor an
        // opt-out.
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = consentFromThePage()

        assertEquals(app.getString(R.string.error_b), dialogMessage(activity, "ErrorDialog"))
        assertFalse(OptinRequestParams(app).isOptedIn() || OptinRequestParams(app).isOptedOut())
    }

    @Test
    fun aRefusedPermissionShowsWhyAndItsSettingsButtonOpensTheAppsSettings() {
        // No permission is granted here, so the action asks for it with request code 102 instead
        // of calling the server.
        signIn.storeLogin("yid1")
        val activity = open()
        page(activity).action("REQ_LOCATION_PERMISSION", null)
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(102, asked.requestCode)
        // Clears the activities started so far, so the settings intent below is the next one
        // recorded.
        shadowOf(app).clearNextStartedActivities()

        // With a rationale to show, a denial leads to the explanation dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // Feeds a denial for every requested permission back into the activity, as the system
        // would.
        activity.onRequestPermissionsResult(102, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(app.getString(R.string.consent_permission_denied), dialogMessage(activity, "PermissionDeniedDialog"))
        // No request reaches the server while the permission is refused.
        assertEquals(0, server.requestCount)

        val dialog = (activity.supportFragmentManager.findFragmentByTag("PermissionDeniedDialog") as DialogFragment).dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
