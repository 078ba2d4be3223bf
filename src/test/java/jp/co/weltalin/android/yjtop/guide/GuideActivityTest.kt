/*
 * Exercises the first-start guide through GuideActivity.startIfNeeded from a plain host activity
 * and builds the guide from whatever intent it started. setUp clears the stored login, so each
 * test starts logged out unless it stores one. tearDown clears the auth URL property and stops the
 * server and Koin. The three tests cover the logged-out pages and location button, the logged-in
 * single page that ends the guide for good, and a login from the guide's login page that calls the
 * user-info endpoint with the stored request token.
 */
package jp.co.weltalin.android.yjtop.guide

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.tutorial.location.TutorialLocationRequestActivity
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** The first-start guide: its pages by login state, the location button, and the return from its login. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class GuideActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started only by the login test, which points the auth URL at it.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        DomainRegistry.init(app)
        LoginDataManager.getInstance().clearData(app)
    }

    @After
    fun tearDown() {
        System.clearProperty("yjtop.authUrl")
        server.shutdown()
        stopKoin()
    }

    /** Opens the guide as GuideActivity.startIfNeeded does from a screen; null when it starts none. */
    private fun startIfNeeded(): GuideActivity? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clears any start from the host's own setup, so only the guide's intent is read.
        shadowOf(host).clearNextStartedActivities()
        GuideActivity.startIfNeeded(host)
        val intent: Intent = shadowOf(host).nextStartedActivity ?: return null
        return Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
    }

    /**
     * The view of the fragment on the pager's current page; fails if that page has no fragment.
     */
    private fun page(activity: GuideActivity) = activity.getFragmentAt(activity.pager.currentItem)!!.requireView()

    @Test
    fun loggedOutItShowsTheLocationAndLoginPagesAndTheLocationButtonOpensTheLocationRequest() {
        val activity = startIfNeeded()!!
        // Logged out, the guide has two pages, with location first.
        assertEquals(2, activity.pager.adapter!!.count)
        assertEquals(app.getString(R.string.guide_location_message), page(activity).findViewById<TextView>(R.id.guide_page_message).text)

        page(activity).findViewById<TextView>(R.id.guide_page_button).performClick()
        assertEquals(TutorialLocationRequestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Runs the posted work; afterwards the login page is current.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.guide_login_message), page(activity).findViewById<TextView>(R.id.guide_page_message).text)
    }

    @Test
    fun loggedInItHasOnlyTheLocationPageWhoseButtonEndsTheGuideForGood() {
        SignInTestSupport().storeLogin("yid1")
        val activity = startIfNeeded()!!
        assertEquals(1, activity.pager.adapter!!.count)

        page(activity).findViewById<TextView>(R.id.guide_page_button).performClick()
        // The button finishes the guide, and a later startIfNeeded starts nothing.
        assertTrue(activity.isFinishing)
        assertNull(startIfNeeded())
    }

    @Test
    fun aLoginFromItsLoginPageFetchesTheUserInfoWithTheRequestTokenThenEndsTheGuide() {
        server.enqueue(MockResponse().setBody("{}"))
        server.start()
        System.setProperty("yjtop.authUrl", server.url("/").toString())
        // commit() writes the token at once, before the guide reads it.
        app.getSharedPreferences("optin_request_params", 0).edit().putString("request_token", "RQ").commit()
        val activity = startIfNeeded()!!
        activity.pager.currentItem = 1

        page(activity).findViewById<TextView>(R.id.guide_page_button).performClick()
        // The login is started for a result with request code 1.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, login.requestCode)
        // The login is stored before the result arrives, as a finished sign-in would leave it.
        SignInTestSupport().storeLogin("yid1")
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)

        val request = server.nextRequest()!!
        assertEquals("/TopApp/v1/auth/userInfo", request.requestUrl!!.encodedPath)
        // The stored request token is sent as access_token.
        assertTrue(request.body.readUtf8().contains("access_token=RQ"))
        waitUntil { activity.isFinishing }
        // Onboarding is recorded as done.
        assertFalse(OnboardingState(app).shouldShow())
    }
}
