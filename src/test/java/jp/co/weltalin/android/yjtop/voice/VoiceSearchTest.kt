/*
 * Runs VoiceSearch against one MockWebServer that serves both the recognizer (yjvoice2.url) and
 * the app API (yjtop.apiUrl). A fake microphone yields half a second of 16-bit, 16 kHz audio. Each
 * test queues its recognizer answers in `answers`, and they are served in order. The private
 * VoiceScreen and its root view are reached by reflection. Tests wait on the submitted queries or
 * the screen's state before asserting.
 */
package jp.co.weltalin.android.yjtop.voice

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import jp.co.weltalin.android.voice.ui.VoiceScreen
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.DataSource
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
class VoiceSearchTest {
    private val server = MockWebServer()
    /** The recognizer's answers, in order; the pickup ranking answers "not found". */
    private val answers = ConcurrentLinkedQueue<MockResponse>()
    /**
     * Queries passed to onQuerySubmitted, in order. The other two callbacks return false and
     * record nothing.
     */
    private val submitted = mutableListOf<String>()
    private lateinit var voiceSearch: VoiceSearch
    private lateinit var screen: VoiceScreen

    @Before
    fun setUp() {
        // Once the queue is empty, further requests get "{}" at once instead of an error.
        // pickupRanking is answered 404 whatever is queued.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains("pickupRanking")) MockResponse().setResponseCode(404)
                else answers.poll() ?: MockResponse().setBody("{}")
        }
        // Both properties are set before the activity and VoiceSearch are created, and tearDown
        // clears them so later tests don't reach this server.
        System.setProperty("yjvoice2.url", server.url("/v2").toString())
        System.setProperty("yjtop.apiUrl", server.url("/").toString())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        voiceSearch = VoiceSearch(activity, object : VoiceSearch.VoiceSearchCallback {
            override fun onDismissed(voiceSearch: VoiceSearch, voiceUiState: Bundle) = false
            override fun onQueryChanged(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle) = false
            override fun onQuerySubmitted(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean {
                submitted += query; return true
            }
        })
        // The screen is fetched by reflection so its audio source can be replaced before start()
        // is called.
        screen = field(voiceSearch, "voiceScreen") as VoiceScreen
        // The microphone: half a second of silence.
        screen.dataSourceFactory = {
            object : DataSource {
                /**
                 * 16000 bytes at 16 bits per sample is 8000 samples, which at 16 kHz is half a
                 * second.
                 */
                private var left = 16000
                override val format = DataSource.Format(SampleRate.SampleRate16000, SampleBit.SampleBit16)
                override val onOpened: () -> Unit = {}
                override val onClosed: () -> Unit = {}
                /**
                 * Fills at most the buffer's remaining space by moving its position, not by
                 * writing bytes. For example, with a 4096-byte buffer the reads return 4096, 4096,
                 * 4096, 3712 and then -1, which ends the stream.
                 */
                override fun read(dist: ByteBuffer, offset: Int, readLength: Int): Int {
                    if (left == 0) return -1
                    val n = minOf(left, dist.remaining()); dist.position(dist.position() + n); left -= n; return n
                }
            }
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("yjvoice2.url")
        System.clearProperty("yjtop.apiUrl")
        server.shutdown()
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     * isAccessible lets private fields be read.
     */
    private fun field(o: Any, name: String): Any = o.javaClass.getDeclaredField(name).run { isAccessible = true; get(o) }

    /**
     * The screen's root view is reached through its private holder.
     */
    private fun root() = field(field(screen, "holder"), "rootView") as View

    private fun resultText() = root().findViewById<TextView>(R.id.voice_ui_result_text).text.toString()

    private fun waitFor(done: () -> Boolean) = waitUntil(done = done)

    @Test
    fun searchesTheWordsHeard() {
        // A session, then an interim result marked speechEnd, then the final result. The test
        // expects the final text to be submitted exactly once.
        answers += MockResponse().setBody("""{"sessionId":"s1"}""")
        answers += MockResponse().setBody("""{"results":["明日の天気"],"speechEnd":true}""")
        answers += MockResponse().setBody("""{"results":["明日の天気"],"final":true}""")

        voiceSearch.start()
        assertTrue(voiceSearch.isActive())
        waitFor { submitted.isNotEmpty() }

        assertEquals(listOf("明日の天気"), submitted)
    }

    @Test
    fun closeCancelsListening() {
        // The session answer is delayed by a second, so the close click lands while the recognizer
        // is still waiting for it.
        answers += MockResponse().setBody("""{"sessionId":"s1"}""").setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS)

        voiceSearch.start()
        root().findViewById<View>(R.id.voice_ui_close_button).performClick()
        waitFor { !voiceSearch.isActive() }

        assertFalse(voiceSearch.isActive())
        assertTrue(submitted.isEmpty())
    }

    @Test
    fun recognizerFailureShowsTheError() {
        // The first recognizer request fails with 500. The server error string must appear in the
        // result text, and nothing may be submitted.
        answers += MockResponse().setResponseCode(500)

        voiceSearch.start()
        waitFor { resultText().isNotEmpty() }

        assertEquals(root().context.getString(R.string.voice_ui_error_server), resultText())
        assertTrue(submitted.isEmpty())
    }
}
