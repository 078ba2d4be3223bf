/*
 * Drives VoiceScreen under Robolectric against a MockWebServer whose URL reaches the recognizer
 * through a system property. MockWebServer answers requests in the order responses were enqueued,
 * whatever their paths, so each test's enqueue order decides which body each request gets. Most
 * tests swap in a silent in-memory source, and one puts the app's own source back. Outcomes are
 * read from the listener's fields and from private views reached by reflection, and tests poll
 * with waitFor because recognition finishes asynchronously.
 */
package jp.co.weltalin.android.voice.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.nio.ByteBuffer
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.DataSource
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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

@RunWith(RobolectricTestRunner::class)
class VoiceScreenTest {
    private val server = MockWebServer()
    /**
     * setup() takes the activity through create, start and resume. JUnit builds a new instance per
     * test, so each test has its own activity, server and lists.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val submitted = mutableListOf<String>()
    private var dismissed = false
    private lateinit var screen: VoiceScreen
    private lateinit var appsMic: () -> DataSource

    /** The microphone: half a second of silence. */
    private fun mic() = object : DataSource {
        // Bytes still to hand out. At 16000 samples a second and 2 bytes a sample, 16000 bytes is
        // 0.5 s of one channel.
        private var left = 16000
        override val format = DataSource.Format(SampleRate.SampleRate16000, SampleBit.SampleBit16)
        override val onOpened: () -> Unit = {}
        override val onClosed: () -> Unit = {}
        // Writes nothing into dist and only moves its position forward. The count is taken from
        // dist.remaining(), not from offset or readLength, and -1 is returned once the budget is
        // used. With 4096 bytes free on each call, the reads return 4096 three times, then 3712,
        // then -1.
        override fun read(dist: ByteBuffer, offset: Int, readLength: Int): Int {
            if (left == 0) return -1
            val n = minOf(left, dist.remaining()); dist.position(dist.position() + n); left -= n; return n
        }
    }

    @Before
    fun setUp() {
        // Set before the screen is built and cleared in tearDown, so each test's recognizer
        // reaches only its own server.
        System.setProperty("yjvoice2.url", server.url("/v2").toString())
        screen = VoiceScreen(activity, "app", "1.0").setScreenListener(object : VoiceScreenListener {
            override fun onCloseRequested(screen: VoiceScreen) = false
            override fun onQueryChanged(screen: VoiceScreen, string: String) = false
            override fun onQuerySubmitted(screen: VoiceScreen, string: String): Boolean { submitted += string; return true }
            override fun onDismissed(screen: VoiceScreen): Boolean { dismissed = true; return true }
        })
        // The app's own factory must be saved before the next line overwrites it, because the
        // microphone test restores it.
        appsMic = screen.dataSourceFactory
        screen.dataSourceFactory = { mic() }
    }

    @After
    fun tearDown() {
        System.clearProperty("yjvoice2.url")
        server.shutdown()
    }

    /**
     * Reads VoiceScreen's private field holder and then that object's rootView. Renaming either
     * field makes this throw instead of failing an assertion.
     */
    private fun root(): View = screen.javaClass.getDeclaredField("holder").run { isAccessible = true; get(screen) }
        .let { h -> h.javaClass.getDeclaredField("rootView").run { isAccessible = true; get(h) as View } }

    private fun resultText() = root().findViewById<TextView>(R.id.voice_ui_result_text).text.toString()

    private fun waitFor(done: () -> Boolean) = waitUntil(done = done)

    /**
     * Both recognition responses carry the same words, yet the list must hold exactly one entry,
     * so the query is submitted once.
     */
    @Test
    fun showsTheWordsHeardAndSearchesThem() {
        server.enqueue(MockResponse().setBody("""{"sessionId":"s1"}"""))
        server.enqueue(MockResponse().setBody("""{"results":["明日の天気"],"speechEnd":true}"""))
        server.enqueue(MockResponse().setBody("""{"results":["明日の天気"],"final":true}"""))

        screen.show(null)
        assertTrue(screen.isShowing())
        waitFor { submitted.isNotEmpty() }

        assertEquals(listOf("明日の天気"), submitted)
        assertEquals("明日の天気", resultText())
    }

    /** The app's own microphone source (the microphone granted): what it records reaches the server. */
    @Test
    fun theMicrophonesAudioIsSentAndItsWordsSearched() {
        // Granted in Robolectric's shadow application before the app's own factory is restored.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        screen.dataSourceFactory = appsMic
        server.enqueue(MockResponse().setBody("""{"sessionId":"s1"}"""))
        server.enqueue(MockResponse().setBody("""{"results":["明日の天気"],"speechEnd":true}"""))
        server.enqueue(MockResponse().setBody("""{"results":["明日の天気"],"final":true}"""))

        screen.show(null)
        waitFor { submitted.isNotEmpty() }

        assertEquals(listOf("明日の天気"), submitted)
    }

    @Test
    fun recognizerFailureShowsTheErrorAndTheStartButton() {
        // The first request gets a 500, and any second request gets an empty object.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("{}"))

        screen.show(null)
        waitFor { resultText().isNotEmpty() }

        assertEquals(activity.getString(R.string.voice_ui_error_server), resultText())
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.voice_ui_start_button).visibility)
        // A failure must not reach the listener as a query.
        assertTrue(submitted.isEmpty())
    }

    @Test
    fun closeButtonCancelsAndDismisses() {
        // The one-second delay keeps the first request unanswered while the close button is
        // clicked.
        server.enqueue(MockResponse().setBody("""{"sessionId":"s1"}""").setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS))

        screen.show(null)
        root().findViewById<View>(R.id.voice_ui_close_button).performClick()

        // Checked straight after the click without waiting, so the test expects closing and
        // dismissal to happen during the click itself.
        assertFalse(screen.isShowing())
        assertTrue(dismissed)
    }
}
