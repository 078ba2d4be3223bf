/*
 * Robolectric test that drives the in-banner feedback view against a MockWebServer. The status
 * call answers "login". The block button then leads to the survey page, and choosing an answer
 * posts that answer's number and ends on the thanks page. Helpers read the ViewFlipper's current
 * page, collect its texts and click a button by its label. waitFor polls until the view catches up
 * with its background requests.
 */
package jp.co.weltalin.android.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.inbanner.ViewListener
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YJFeedbackInbannerViewTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Records the host listener's calls, so one assertion can prove that none came.
     */
    private val events = mutableListOf<String>()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Lists the text of every TextView under v, depth first and in child order. A Button is a
     * TextView, so button labels are included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Returns the child the flipper shows now, cast to ViewGroup. The cast throws if that page is
     * not a group.
     */
    private fun ViewFlipper.page() = getChildAt(displayedChild) as ViewGroup

    private fun waitFor(done: () -> Boolean) = waitUntil(done = done)

    private fun ViewGroup.click(text: String) {
        // Finds the first Button whose label is exactly this text, searching depth first. The !!
        // below fails the test when no such button is on the page.
        fun find(v: View): Button? = when (v) {
            is Button -> v.takeIf { it.text == text }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(this)!!.performClick()
    }

    @Test
    fun blockThenSurveyPagesFollowTheChoices() {
        // Three answers in call order: the status call (logged in), then the block call, then the
        // enquete call.
        server.enqueue(MockResponse().setBody("""{"status":"login"}"""))
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        val data = FeedbackData(
            statusApiUrl = server.url("/status").toString(), blockApiUrl = server.url("/block").toString(),
            enqueteApiUrl = server.url("/enquete").toString(), enquete = listOf(FeedbackEnqueteData("興味がない", 7))
        )
        val banner = YJFeedbackInbannerView(activity, data, true, object : ViewListener {
            override fun onFailed() { events += "failed" }
            override fun onCanceled() { events += "canceled" }
        })
        activity.setContentView(FrameLayout(activity).apply { addView(banner, 1200, 600) })
        banner.initViews()
        val flipper = banner.findViewById<ViewFlipper>(R.id.C)

        // The view loads asynchronously, so each step waits for the expected page before it
        // clicks.
        waitFor { flipper.visibility == View.VISIBLE }
        flipper.page().click("この広告を非表示にする")
        waitFor { texts(flipper.page()).contains("興味がない") }
        // The first request taken is the status call, so the second one must be the block call.
        assertEquals("/block", server.run { takeRequest(); takeRequest().path })
        flipper.page().click("興味がない")
        waitFor { texts(flipper.page()) == listOf("ご回答ありがとうございました") }

        // The accepted answer is no failure for the host.
        assertEquals(emptyList<String>(), events)
        // The third request posts the chosen answer's number: 7, as set in
        // FeedbackEnqueteData("興味がない", 7).
        assertEquals("qn=7", server.takeRequest().body.readUtf8())
    }
}
