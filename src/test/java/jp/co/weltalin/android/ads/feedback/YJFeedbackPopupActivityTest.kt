/*
 * Robolectric tests of the feedback popup activity. open builds feedback data that points at a
 * MockWebServer and registers a listener under the data's hashCode string. It then starts the
 * activity with the data and a login flag, and the tests find each page, a dialog fragment, by its
 * tag. A logged-in user sees the block page first and then the survey, and a failed block shows an
 * error page. A logged-out user goes straight to the survey, whose neutral button reports the
 * opt-out URL.
 */
package jp.co.weltalin.android.ads.feedback

import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListener
import jp.co.weltalin.android.ads.feedback.listener.FeedbackRepository
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class YJFeedbackPopupActivityTest {
    private val server = MockWebServer()
    private val messages = mutableListOf<String?>()
    private val reports = mutableListOf<String?>()
    /**
     * Set by open, which each test must call before it uses page or waitFinished.
     */
    private lateinit var controller: ActivityController<YJFeedbackPopupActivity>

    @After
    fun tearDown() = server.shutdown()

    private fun open() {
        val data = FeedbackData(
            type = "ydn", optoutUrl = "https://optout.example/", statusApiUrl = server.url("/status").toString(),
            blockApiUrl = server.url("/block").toString(), enqueteApiUrl = server.url("/enquete").toString(),
            paramsM = "m1", enquete = listOf(FeedbackEnqueteData("興味がない", 11), FeedbackEnqueteData("不快", 12))
        )
        FeedbackRepository.register(data.hashCode().toString(), object : FeedbackListener {
            override fun onMessage(message: String?) { messages += message }
            override fun onReport(url: String?) { reports += url }
        })
        val intent = Intent(ApplicationProvider.getApplicationContext(), YJFeedbackPopupActivity::class.java)
            .putExtra("FEEDBACK_DATA", data).putExtra("IS_LOGIN", true)
        controller = Robolectric.buildActivity(YJFeedbackPopupActivity::class.java, intent).setup()
    }

    /**
     * Polls until the fragment with this tag has an AlertDialog that is showing, then returns it.
     * The wait message names the tag.
     */
    private fun page(tag: String): AlertDialog = waitFor("page $tag") {
        ((controller.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?)?.takeIf { it.isShowing }
    }

    private fun waitFinished() {
        // The activity finishes itself after its last page. It is then run down to destroy before
        // the asserts.
        waitUntil { controller.get().isFinishing }
        controller.pause().stop().destroy()
    }

    private fun AlertDialog.choose(item: Int) {
        // Clicks a list row as a user would, passing the adapter's view for that row, its
        // position, and its position as id.
        listView.performItemClick(listView.adapter.getView(item, null, listView), item, item.toLong())
    }

    @Test
    fun hideThenAnswerTheSurvey() {
        // Answers in call order: status, then block, then enquete. The block and enquete answers
        // are 200s with an empty body.
        server.enqueue(MockResponse().setBody("""{"status":"login"}"""))
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        open()

        page("POPUP_BLOCK_DIALOG").choose(0)
        page("POPUP_ENQUETE_DIALOG").choose(1)
        waitFinished()

        assertEquals(listOf("広告を非表示にしました"), messages)
        // The status call carries type and m in its query string, while the later calls send the
        // same fields as a form body.
        assertEquals("/status?type=ydn&m=m1", server.takeRequest().path)
        assertEquals("type=ydn&m=m1", server.takeRequest().body.readUtf8())
        // Choosing row 1 sends the second answer's number, 12.
        assertEquals("type=ydn&m=m1&qn=12", server.takeRequest().body.readUtf8())
    }

    @Test
    fun failedBlockShowsTheErrorPage() {
        server.enqueue(MockResponse().setBody("""{"status":"login"}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        open()

        page("POPUP_BLOCK_DIALOG").choose(0)
        page("POPUP_ERROR_DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFinished()

        // After a failed block and the closed error page, the listener gets a different message
        // from the one a successful block gives.
        assertEquals(listOf("広告を一時的に非表示にしました"), messages)
    }

    @Test
    fun loggedOutUserGoesToTheSurveyAndSettingsOpensOptOut() {
        server.enqueue(MockResponse().setBody("""{"status":"nonlogin"}"""))
        open()

        page("POPUP_ENQUETE_DIALOG").getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFinished()

        assertEquals(listOf("広告を一時的に非表示にしました"), messages)
        assertEquals(listOf("https://optout.example/"), reports)
        // Only the status request was made: the logged-out path skips the block call, and the
        // neutral button sends no survey answer.
        assertTrue(server.requestCount == 1)
    }
}
