/*
 * Runs Recognizer against a MockWebServer with a data source that ends after one second of 16 kHz
 * 16-bit audio. Every listener callback is written into events as a string, so a whole run is
 * checked as one list. recognize starts a recognizer and waits until a result or error arrives.
 * The success test serves four responses in order and then checks the four requests the recognizer
 * sent; the error test checks that a server error is reported with the code from its body.
 */
package jp.co.weltalin.android.yjvoice2

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.nio.ByteBuffer
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjvoice2.recognizer.Recognizer
import jp.co.weltalin.android.yjvoice2.recognizer.RecognizerException
import jp.co.weltalin.android.yjvoice2.recognizer.config.RecognizeDomain
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.DataSource
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecognizerTest {
    private val server = MockWebServer()
    private val events = mutableListOf<String>()

    /** The microphone: one second of silence. */
    private val mic = object : DataSource {
        // 32000 bytes is one second: 16000 samples a second times 2 bytes each.
        private var left = 32000
        override val format = DataSource.Format(SampleRate.SampleRate16000, SampleBit.SampleBit16)
        override val onOpened: () -> Unit = {}
        override val onClosed: () -> Unit = {}
        override fun read(dist: ByteBuffer, offset: Int, readLength: Int): Int {
            if (left == 0) return -1
            // Moves the buffer position on by up to what is left without writing bytes, and
            // returns -1 once the 32000 bytes are used up.
            val n = minOf(left, dist.remaining()); dist.position(dist.position() + n); left -= n; return n
        }
    }

    private val listener = object : Recognizer.Listener {
        override fun onStart() { events += "start" }
        override fun onPartial(text: String) { events += "partial:$text" }
        override fun onResult(texts: List<String>) { events += "result:" + texts.joinToString("|") }
        override fun onCancel() { events += "cancel" }
        // The status code is only read from a ServerException; any other exception shows null.
        override fun onError(e: RecognizerException) { events += "error:${e.javaClass.simpleName}:${(e as? RecognizerException.ServerException)?.statusCode}" }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun recognize() {
        Recognizer(ApplicationProvider.getApplicationContext(), "app", RecognizeDomain.VoiceSearch, mic, server.url("/v2").toString())
            .start(listener)
        // Waits for a final event so the checks never see a run still going.
        waitUntil { events.any { it.startsWith("result") || it.startsWith("error") } }
    }

    @Test
    fun streamsAudioAndReportsTheWordsHeard() {
        // Responses in the order the recognizer asks: session ids, a partial, a partial marked
        // speechEnd, then the final candidates.
        server.enqueue(MockResponse().setBody("""{"sessionId":"s1","termId":"t1"}"""))
        server.enqueue(MockResponse().setBody("""{"results":["てん"]}"""))
        server.enqueue(MockResponse().setBody("""{"results":["天気"],"speechEnd":true}"""))
        server.enqueue(MockResponse().setBody("""{"results":["今日の天気","天気"],"final":true}"""))

        recognize()

        // Partials come in arrival order and the final candidates are joined with "|".
        assertEquals(listOf("start", "partial:てん", "partial:天気", "result:今日の天気|天気"), events)
        assertEquals("search", JSONObject(server.takeRequest().body.readUtf8()).getString("domain"))
        // The second request carries the audio as raw octets.
        assertEquals("application/octet-stream", server.takeRequest().getHeader("Content-Type"))
        // The third request is skipped; only its place in the order matters.
        server.takeRequest()
        // The fourth request sends the terminate command.
        assertEquals("terminate", JSONObject(server.takeRequest().body.readUtf8()).getString("command"))
    }

    @Test
    fun serverErrorEndsRecognitionWithItsCode() {
        server.enqueue(MockResponse().setResponseCode(503).setBody("""{"error":{"code":4001,"message":"busy"}}"""))
        server.enqueue(MockResponse().setBody("{}"))

        recognize()

        // The reported code 4001 comes from the body's error.code, not the HTTP status 503.
        assertEquals(listOf("error:ServerException:4001"), events)
    }
}
