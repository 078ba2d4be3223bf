/*
 * Drives a SingleThreadExecutionTask through the server API. onStart opens the session, each
 * onTick reads one period of audio and sends it, and onFinish terminates or closes the session,
 * while onError closes it and maps the cause. stop and cancel only set flags, or cancel the task,
 * and the task's thread reads them. The terminal id the server issues is kept in shared
 * preferences and sent when the next session opens.
 */
package jp.co.weltalin.android.yjvoice2.recognizer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.co.weltalin.android.yjvoice2.internal.apicaller.HttpException
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.Yjvoice2ApiCaller
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.Yjvoice2ApiException
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition.RecognizeParams
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming.AudioParams
import jp.co.weltalin.android.yjvoice2.internal.httpclient.HttpClient2
import jp.co.weltalin.android.yjvoice2.internal.util.AudioUtils
import jp.co.weltalin.android.yjvoice2.recognizer.config.RecognizeDomain
import jp.co.weltalin.android.yjvoice2.recognizer.persistance.SharedPreferencesAccessor
import jp.co.weltalin.android.yjvoice2.recognizer.task.SingleThreadExecutionTask
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.DataSource
import jp.co.weltalin.android.yjvoice2.internal.apicaller.NetworkException as ApiNetworkException

/**
 * One recognition: opens a session on the recognition server, streams the data source's audio to
 * it every period until the server hears the end of speech (or [stop]), then terminates the session
 * and reports the words. Listener calls arrive on the main thread.
 */
class Recognizer(
    context: Context,
    private val appId: String,
    private val domain: RecognizeDomain,
    private val dataSource: DataSource,
    url: String = serverUrl(),
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
    private val maxDurationMillis: Long = 20_000L,
) {

    /**
     * Calls are posted to the main looper; onPartial may come many times before the closing call.
     */
    interface Listener {
        fun onStart()
        fun onPartial(text: String)
        fun onResult(texts: List<String>)
        fun onCancel()
        fun onError(e: RecognizerException)
    }

    private val apiCaller = Yjvoice2ApiCaller(HttpClient2(), url)
    private val prefs = SharedPreferencesAccessor(context)
    private val main = Handler(Looper.getMainLooper())
    private var task: SingleThreadExecutionTask? = null

    /**
     * Read in onFinish and onError, where it turns the outcome into onCancel.
     */
    @Volatile
    private var canceled = false

    /**
     * Checked at the start of each tick; the audio already sent is then recognised.
     */
    @Volatile
    private var stopped = false

    fun start(listener: Listener) {
        // With 16 kHz and 16 bits, this is 3200 bytes per 100 ms tick and 640000 bytes for the 20
        // s default.
        val bytesPerPeriod = AudioUtils.bytesForDuration(dataSource.format.sampleRate.value, dataSource.format.sampleBit.value, PERIOD.toInt())
        val maxBytes = AudioUtils.bytesForDuration(dataSource.format.sampleRate.value, dataSource.format.sampleBit.value, maxDurationMillis.toInt())
        task = SingleThreadExecutionTask.create(executor).start(object : SingleThreadExecutionTask.Listener {
            // Bytes sent so far, compared with maxBytes after each send.
            private var sent = 0L

            override fun onStart(state: SingleThreadExecutionTask.TaskState) {
                // Permission and the session come first, so if either fails the source is never
                // opened.
                dataSource.checkPermission()
                val format = dataSource.format
                val result = apiCaller.recognize(
                    RecognizeParams(appId, domain, format.sampleRate, format.sampleBit, prefs.getPreference(SharedPreferencesAccessor.Key.TERM_ID))
                )
                // A new terminal id from the server replaces the stored one; null keeps the stored
                // id.
                result.termId?.let { prefs.putPreference(SharedPreferencesAccessor.Key.TERM_ID, it) }
                dataSource.open()
                main.post { listener.onStart() }
            }

            override fun onTick(state: SingleThreadExecutionTask.TaskState): Boolean {
                if (stopped) return false
                val buffer: ByteBuffer = dataSource.obtainBuffer(bytesPerPeriod)
                // A negative count means the source has ended and stops the loop. Zero means
                // nothing is buffered yet, so the tick retries next period without sending.
                val n = dataSource.read(buffer, 0, bytesPerPeriod)
                if (n < 0) return false
                if (n == 0) return true
                // flip limits the buffer to what was written, starting from 0, the form
                // AudioParams expects.
                buffer.flip()
                val result = apiCaller.sendAudio(AudioParams(buffer))
                sent += n
                // Each answer with at least one candidate posts its best one as a partial.
                result.text?.let { text -> main.post { listener.onPartial(text) } }
                // The server's end of speech or final answer ends the loop the way stop does.
                if (result.isSpeechEnd || result.isFinal) return false
                // The cap is checked after the send, so up to one extra period can go out.
                // VoiceTooLongException passes through toRecognizerException unchanged.
                if (sent >= maxBytes) throw RecognizerException.VoiceTooLongException()
                return true
            }

            override fun onFinish(state: SingleThreadExecutionTask.TaskState) {
                dataSource.close()
                // A cancel closes the session instead of terminating it, and a failed close is
                // ignored.
                if (canceled) {
                    runCatching { apiCaller.close() }
                    main.post { listener.onCancel() }
                    return
                }
                val result = apiCaller.terminate()
                main.post { listener.onResult(result.texts) }
            }

            override fun onError(state: SingleThreadExecutionTask.TaskState, t: Throwable) {
                // Cleanup failures are swallowed, so the original cause is the one reported.
                // canceled is read on the main thread to choose between onError and onCancel.
                runCatching { dataSource.close() }
                runCatching { apiCaller.close() }
                val e = toRecognizerException(t)
                main.post { if (!canceled) listener.onError(e) else listener.onCancel() }
            }
        }, PERIOD)
    }

    /** Stops listening; what was heard so far is recognised. */
    fun stop() {
        stopped = true
    }

    /** Drops the recognition; the listener hears onCancel. */
    fun cancel() {
        // The flag is set before the task is cancelled, so the finish or error path sees it.
        canceled = true
        task?.cancel()
    }

    companion object {
        /**
         * Tick period in ms; each tick reads this much audio.
         */
        private const val PERIOD = 100L

        /** The recognition server's address: the system property `yjvoice2.url`. */
        fun serverUrl(): String = System.getProperty("yjvoice2.url", "http://localhost/yjvoice2/recognize")

        /**
         * API and HTTP errors keep their status code, and a network failure caused by a socket
         * timeout becomes NetworkTimeoutException. Anything else becomes InternalException.
         */
        fun toRecognizerException(t: Throwable): RecognizerException = when (t) {
            is RecognizerException -> t
            is Yjvoice2ApiException -> RecognizerException.ServerException(t.statusCode, t)
            is HttpException -> RecognizerException.ServerException(t.statusCode, t)
            is ApiNetworkException ->
                if (t.cause is SocketTimeoutException) RecognizerException.NetworkTimeoutException(t)
                else RecognizerException.NetworkException(t)
            else -> RecognizerException.InternalException(t)
        }
    }
}
