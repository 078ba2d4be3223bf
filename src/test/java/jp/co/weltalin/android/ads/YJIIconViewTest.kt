/*
 * Robolectric tests of the plain ad icon with an IconViewListener. With type "popup", a tap
 * reports the open, disables the icon and starts YJFeedbackPopupActivity. The test then runs that
 * activity from the started intent, presses the survey's negative button and destroys it. After
 * that the icon must report a close with no message and be enabled again. A type without a popup
 * goes straight to the opt-out URL and starts nothing.
 */
package jp.co.weltalin.android.ads

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity
import jp.co.weltalin.android.ads.listener.IconViewListener
import jp.co.weltalin.android.yjtop.stream2.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YJIIconViewTest {
    private val server = MockWebServer()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val listener = object : IconViewListener {
        override fun onPopupOpen() { events += "open" }
        override fun onPopupClosed(message: String?) { events += "closed:$message" }
        override fun onPopupEvent(optoutUrl: String?) { events += "event:$optoutUrl" }
        override fun onOptout(optoutUrl: String?) { events += "optout:$optoutUrl" }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun tapOpensTheFeedbackPopupAndHearsItsResult() {
        // Only the status call is answered: "nonlogin" sends the popup straight to the survey
        // page, so no block request follows.
        server.enqueue(MockResponse().setBody("""{"status":"nonlogin"}"""))
        val data = FeedbackData(type = "popup", statusApiUrl = server.url("/status").toString(), enquete = listOf(FeedbackEnqueteData("興味がない", 1)))
        val icon = YJIIconView(host, data, "広告", "https://optout.example/", false, false, listener, 0)

        icon.performClick()

        assertEquals(listOf("open"), events)
        // The icon stays disabled while its popup is open, so a second tap cannot open another
        // one.
        assertFalse(icon.isEnabled)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(YJFeedbackPopupActivity::class.java.name, intent.component!!.className)
        // The popup is built from the very intent the icon started, so it receives the same
        // feedback data.
        val popup = Robolectric.buildActivity(YJFeedbackPopupActivity::class.java, intent).setup()
        // waitFor polls until the dialog fragment exists and has built its AlertDialog, then
        // returns that dialog.
        val page = waitFor { (popup.get().supportFragmentManager.findFragmentByTag("POPUP_ENQUETE_DIALOG") as DialogFragment?)?.dialog as AlertDialog? }
        page.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The activity is run down to destroy before the events are checked.
        popup.pause().stop().destroy()

        assertEquals(listOf("open", "closed:null"), events)
        assertTrue(icon.isEnabled)
    }

    @Test
    fun iconWithoutPopupOpensTheOptOutPage() {
        val icon = YJIIconView(host, FeedbackData(type = "link"), "広告", "https://optout.example/", false, false, listener, 0)

        icon.performClick()

        assertEquals(listOf("optout:https://optout.example/"), events)
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }
}
