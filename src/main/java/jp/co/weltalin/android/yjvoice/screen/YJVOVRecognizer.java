/*
 * Ties a YJVORecorder, a RecognizeView and one HTTP POST together, with this object as the
 * recorder's listener. Recorded chunks arrive in recordState, where they are accumulated and
 * level-checked. recordFinished then sends the whole buffer and moves the view to its result or
 * error page. Listener notifications go to the main looper through one Handler. The canceled flag,
 * shared by the UI thread and the recorder's thread, keeps a late finish from reaching the view or
 * listener.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.weltalin.android.yjvoice.YJVO;
import jp.co.weltalin.android.yjvoice.YJVONbestResult;
import jp.co.weltalin.android.yjvoice.YJVORecognizeListener;
import jp.co.weltalin.android.yjvoice.YJVORecognizeResult;
import jp.co.weltalin.android.yjvoice.YJVORecorder;
import jp.co.weltalin.android.yjvoice.YJVORecorderListener;
import jp.co.weltalin.android.yjvoice.YJVO_FILTER;
import jp.co.weltalin.android.yjvoice.YJVO_STATE;
import jp.co.weltalin.android.yjvoice.YJVO_TYPE;

/**
 * Voice recognition with the recognition screen: recognizeStart shows the screen and records the
 * microphone; speech starts at the first loud chunk and ends after 800 ms of quiet (or a tap on
 * the mic); the audio (16 kHz 16-bit PCM) is posted to the recognition server, whose address is
 * the system property {@value #SERVER_PROPERTY}, and the words it answers
 * ({"uttId": "...", "results": ["best", ...]}) are shown and handed to the listener. Any failure
 * shows the error page, where a tap on the mic retries; cancel or back closes the screen.
 */
public class YJVOVRecognizer implements YJVORecorderListener {
    /**
     * Read at each request, so it can be set after init; if it is unset or empty, the request
     * answers null and the error page is shown.
     */
    public static final String SERVER_PROPERTY = "yjvoice.url";
    /**
     * recordState assumes each chunk covers this many milliseconds when it counts silence.
     */
    private static final int PERIOD_MILLIS = 100;
    /**
     * Peak absolute sample value (of 32767) at or above which a chunk counts as voice.
     */
    private static final int VOICE_LEVEL = 1000;
    /**
     * 800 / 100 means eight quiet chunks in a row after speech.
     */
    private static final int SILENCE_END_MILLIS = 800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds all PCM of the current attempt; it is reset in recognizeStart and posted whole in
     * recordFinished.
     */
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private YJVORecognizeListener listener;
    private RecognizeView view;
    private YJVORecorder recorder;
    private String appName = "";
    private String appVersion = "";
    private YJVO_FILTER filter;
    /**
     * Set by cancel on the UI thread and by clipping on the recorder thread, and read in
     * recordFinished before and after the blocking request.
     */
    private volatile boolean canceled;
    /**
     * True once a loud chunk has been seen; without it, recordFinished fails the attempt instead
     * of posting silence.
     */
    private boolean phrase;
    private int silentMillis;

    /**
     * A null argument answers YJVO_ERROR_PARAM with nothing created; otherwise the answer is
     * view.init's first non-zero code or the recorder's init result.
     */
    public int init(YJVORecognizeListener listener, Activity activity) {
        if (listener == null || activity == null) return YJVO.YJVO_ERROR_PARAM;
        this.listener = listener;
        view = new RecognizeView();
        int ret = view.init(activity);
        if (ret != 0) return ret;
        view.setShowTranscribe(true);
        // Acts on finger-up only and returns false, so the view's own touch handling still runs. A
        // mic tap on an error page retries; otherwise it stops recording early, ending speech as
        // silence would.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_UP) return false;
            if (v.getId() == R.id.yjvov_cancel_button) {
                recognizeCancel();
            } else if (v.getId() == R.id.yjvov_mic_button) {
                RecognizeView.STATE state = view.getState();
                if (state == RecognizeView.STATE.ERROR || state == RecognizeView.STATE.START_ERROR) {
                    recognizeStart();
                } else {
                    recorder.stop();
                }
            }
            return false;
        });
        // Consumes both down and up of the back key, but cancels only once, on up.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) recognizeCancel();
            return true;
        });
        recorder = new YJVORecorder();
        return recorder.init(this, YJVORecorder.SAMPLERATE.K16, YJVO.DATA_TIME_MAX, PERIOD_MILLIS);
    }

    public int setApplicationData(String name, String version) {
        if (name == null || version == null) return YJVO.YJVO_ERROR_PARAM;
        appName = name;
        appVersion = version;
        return YJVO.YJVO_OK;
    }

    /**
     * With null, no filter parameter is sent; NUMBER is sent as filter=number.
     */
    public int setFilter(YJVO_FILTER filter) {
        this.filter = filter;
        return YJVO.YJVO_OK;
    }

    /** The screen's root view. */
    public View getView() {
        return view.getView();
    }

    /**
     * Refuses while recording, so a second start cannot reset a buffer that is still in use. The
     * per-attempt state is cleared before the recorder starts calling back. A start failure shows
     * START_ERROR, where a mic tap also retries.
     */
    public int recognizeStart() {
        if (recorder == null) return YJVO.YJVO_ERROR_PARAM;
        if (recorder.isRecording()) return YJVO.YJVO_ERROR_RUNNING;
        canceled = false;
        phrase = false;
        silentMillis = 0;
        audio.reset();
        view.setState(RecognizeView.STATE.INIT);
        if (recorder.start() != 0) {
            view.setState(RecognizeView.STATE.START_ERROR);
            notifyState(YJVO_STATE.RECOGNIZE_ERROR);
            return YJVO.YJVO_ERROR_MICROPHONE;
        }
        return YJVO.YJVO_OK;
    }

    /**
     * canceled is set before stop, so any recordFinished that follows returns without touching the
     * view or the listener.
     */
    public int recognizeCancel() {
        if (recorder == null) return YJVO.YJVO_ERROR_PARAM;
        canceled = true;
        recorder.stop();
        view.setState(RecognizeView.STATE.HIDE);
        notifyState(YJVO_STATE.RECOGNIZE_CANCEL);
        return YJVO.YJVO_OK;
    }

    @Override
    public void recordStart() {
        handler.post(() -> listener.onRecordingStart());
    }

    @Override
    public void recordState(ByteBuffer byteBuffer, int size, boolean isClipped) {
        // Reads from position 0 whatever the buffer's position is, and copies the chunk before
        // measuring it.
        byte[] chunk = new byte[size];
        byteBuffer.position(0);
        byteBuffer.get(chunk, 0, size);
        audio.write(chunk, 0, size);
        // Samples are 16-bit little-endian, and the level is the largest absolute sample; e.g.
        // 200, -1500, 900 give 1500, which counts as voice. An odd trailing byte is ignored.
        ByteBuffer samples = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        int level = 0;
        while (samples.remaining() >= 2) {
            level = Math.max(level, Math.abs((int) samples.getShort()));
        }
        // abs(-32768) is 32768, so the level is clamped to 32767 to fit a short.
        final short volume = (short) Math.min(level, Short.MAX_VALUE);
        view.setMicLevel(volume);
        handler.post(() -> listener.onVolumeChanged(volume));
        // Quiet chunks before any speech never stop recording. After speech, the eighth quiet
        // chunk in a row reaches 800 and stops the recorder.
        if (level >= VOICE_LEVEL) {
            silentMillis = 0;
            if (!phrase) {
                phrase = true;
                view.setState(RecognizeView.STATE.PHRASE);
                notifyState(YJVO_STATE.PHRASE_START);
            }
        } else if (phrase && (silentMillis += PERIOD_MILLIS) >= SILENCE_END_MILLIS) {
            recorder.stop();
        }
        // Past the recorder's limit, canceled makes recordFinished skip the request, leaving the
        // error page with VOICE_TOO_LONG.
        if (isClipped) {
            canceled = true;
            view.setState(RecognizeView.STATE.ERROR);
            notifyState(YJVO_STATE.VOICE_TOO_LONG);
        }
    }

    /** Runs on the recorder's thread, which also waits for the server. */
    @Override
    public void recordFinished(int result) {
        if (canceled) return;
        // A negative recorder result, or no speech heard at all, ends on the error page.
        if (result < 0 || !phrase) {
            fail();
            return;
        }
        view.setState(RecognizeView.STATE.RECOG);
        notifyState(YJVO_STATE.PHRASE_FINISH);
        // Blocks this thread on the network; a cancel may arrive meanwhile, hence the check after
        // it.
        final YJVONbestResult nbest = request(audio.toByteArray());
        if (canceled) return;
        if (nbest == null || nbest.getListTranscribe().length == 0) {
            fail();
            return;
        }
        // Only the best candidate is shown; the listener gets the whole list.
        view.setState(RecognizeView.STATE.RESULT, nbest.getListTranscribe()[0]);
        view.setState(RecognizeView.STATE.HIDE);
        notifyState(YJVO_STATE.RECOGNIZE_FINISH);
        handler.post(() -> listener.onRecognizeResult(0, new YJVORecognizeResult(YJVO_TYPE.NBEST, nbest)));
    }

    private void fail() {
        view.setState(RecognizeView.STATE.ERROR);
        notifyState(YJVO_STATE.RECOGNIZE_ERROR);
    }

    private void notifyState(final YJVO_STATE state) {
        handler.post(() -> listener.onRecognizeState(state));
    }

    /** The server's candidates, or null when there is no server address or the request fails. */
    private YJVONbestResult request(byte[] pcm) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return null;
        // app and version are added to any query the address already has.
        Uri.Builder uri = Uri.parse(server).buildUpon()
                .appendQueryParameter("app", appName)
                .appendQueryParameter("version", appVersion);
        if (filter != null) uri.appendQueryParameter("filter", filter.name().toLowerCase());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "audio/L16; rate=16000");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(pcm);
            }
            // Any status other than 200, even another 2xx, answers null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // A body that is not JSON or has no results array throws and ends as null. An empty
            // array gives an empty list, which recordFinished treats as failure.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONArray results = json.getJSONArray("results");
            String[] words = new String[results.length()];
            for (int i = 0; i < words.length; i++) words[i] = results.getString(i);
            return new YJVONbestResult(json.optString("uttId", null), words);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
