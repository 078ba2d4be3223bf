/*
 * Runs YJVOVRecognizer end to end against a MockWebServer named through a system property and a
 * shadow microphone that gives loud samples for five reads, then silence. Listener callbacks are
 * collected in states and results, and the checks read them together with the recognizer's view
 * and the recorded request. setUp must install the property and audio source before init, and
 * tearDown removes both so they don't reach other tests. One test follows a served transcript to
 * the screen and into the listener; the other follows a server error to the error screen and a
 * cancel tap.
 */
package jp.co.weltalin.android.yjvoice.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;
import jp.co.weltalin.android.yjvoice.YJVONbestResult;
import jp.co.weltalin.android.yjvoice.YJVORecognizeListener;
import jp.co.weltalin.android.yjvoice.YJVORecognizeResult;
import jp.co.weltalin.android.yjvoice.YJVO_FILTER;
import jp.co.weltalin.android.yjvoice.YJVO_STATE;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class YJVOVRecognizerTest {
    private final MockWebServer server = new MockWebServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every state the recognizer reports, in order.
     */
    private final List<YJVO_STATE> states = new ArrayList<>();
    /**
     * Every result handed to the listener; the cancel test expects none.
     */
    private final List<YJVORecognizeResult> results = new ArrayList<>();
    private final YJVOVRecognizer recognizer = new YJVOVRecognizer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The recognizer reads its server URL from this property, so it must be set before any
        // recognizeStart.
        System.setProperty(YJVOVRecognizer.SERVER_PROPERTY, server.url("/recognize").toString());
        // The microphone: half a second of speech, then quiet.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts reads so far; it lives in the anonymous source, so each setUp starts again at
            // 0.
            int chunks = 0;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // Reads 0 to 4 give sample 8000 and read 5 on gives 0, so the first five buffers
                // are speech and the rest quiet.
                short sample = (short) (chunks++ < 5 ? 8000 : 0);
                for (int i = 0; i + 1 < size; i += 2) {
                    // Each 16-bit sample is written low byte first: 8000 is 0x1F40, so bytes 0x40
                    // then 0x1F. The i + 1 < size test leaves an odd last byte unwritten.
                    buffer.put(i, (byte) sample).put(i + 1, (byte) (sample >> 8));
                }
                // Every read reports the full requested size, so the recording never runs short.
                return size;
            }
        });
        // init must return 0; the listener only records states and results and ignores volume and
        // recording start.
        assertEquals(0, recognizer.init(new YJVORecognizeListener() {
            public void onRecognizeState(YJVO_STATE state) { states.add(state); }
            public void onRecognizeResult(int id, YJVORecognizeResult result) { results.add(result); }
            public void onVolumeChanged(short volume) {}
            public void onRecordingStart() {}
        }, activity));
        recognizer.setApplicationData("app", "1.0");
        // The NUMBER filter is sent as filter=number on the request.
        recognizer.setFilter(YJVO_FILTER.NUMBER);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(YJVOVRecognizer.SERVER_PROPERTY);
        ShadowAudioRecord.clearSource();
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier done) {
        // runUntilRest runs until the condition holds, then a second of main-looper time lets
        // posted UI updates such as closing the view finish.
        TabTestSupportKt.runUntilRest(done::getAsBoolean);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        // Reads a TextView of the recognizer's own view by id.
        return ((TextView) recognizer.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void wordsHeardAreShownAndHandedOver() throws Exception {
        // Two candidates; the first one is the one shown and checked below.
        server.enqueue(new MockResponse().setBody("{\"uttId\":\"u1\",\"results\":[\"東京 天気\",\"東京\"]}"));
        recognizer.recognizeStart();
        waitFor(() -> !results.isEmpty());

        YJVONbestResult nbest = (YJVONbestResult) results.get(0).result;
        assertEquals("u1", nbest.uttID);
        assertEquals("東京 天気", nbest.getListTranscribe()[0]);
        assertEquals("東京 天気", text(R.id.yjvov_transcribe));
        assertTrue(states.contains(YJVO_STATE.PHRASE_START));
        // The one request the server got; its body is the recorded audio, so it must not be empty.
        RecordedRequest request = server.takeRequest();
        assertEquals("number", request.getRequestUrl().queryParameter("filter"));
        assertTrue(request.getBodySize() > 0);
        // A successful result closes the recognizer's view.
        assertFalse(recognizer.getView().isAttachedToWindow());
    }

    @Test
    public void serverFailureShowsErrorAndCancelCloses() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        recognizer.recognizeStart();
        waitFor(() -> states.contains(YJVO_STATE.RECOGNIZE_ERROR));
        // On a server error the view stays up to show the error.
        assertTrue(recognizer.getView().isAttachedToWindow());
        assertEquals("聞き取れませんでした", text(R.id.yjvov_prompt));
        assertEquals(View.VISIBLE, recognizer.getView().findViewById(R.id.yjvov_message).getVisibility());

        View cancel = recognizer.getView().findViewById(R.id.yjvov_cancel_button);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place, so the cancel button sees a tap.
        cancel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cancel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> states.contains(YJVO_STATE.RECOGNIZE_CANCEL));
        assertFalse(recognizer.getView().isAttachedToWindow());
        // Cancelling hands no result to the listener.
        assertTrue(results.isEmpty());
    }
}
