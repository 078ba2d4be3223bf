/*
 * Wraps AudioRecord. init sets the listener, rate and limits; start opens the recorder and starts
 * a worker thread that reads period-sized chunks; stop and destroy clear the volatile flag that
 * the loop polls. The worker calls the listener with recordStart, then recordState for each chunk,
 * and at the end recordFinished with 0 or the read error.
 */
package jp.co.weltalin.android.yjvoice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import java.nio.ByteBuffer;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands each period's chunk to
 * the listener until stop, or until maxMillis is reached (the last chunk is marked clipped).
 * Methods answer 0 on success and a negative code on failure.
 */
public class YJVORecorder {

    public enum SAMPLERATE {
        K8(8000), K16(16000);

        final int hz;

        SAMPLERATE(int hz) {
            this.hz = hz;
        }
    }

    private YJVORecorderListener listener;
    private SAMPLERATE rate = SAMPLERATE.K16;
    private int maxMillis;
    private int periodMillis;
    private int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    private volatile boolean recording = false;
    private volatile Thread thread;

    public int init(YJVORecorderListener listener, SAMPLERATE rate, int maxMillis, int periodMillis) {
        // The period sets the chunk size in start, so a non-positive period is refused.
        if (listener == null || periodMillis <= 0) return -1;
        this.listener = listener;
        this.rate = rate;
        this.maxMillis = maxMillis;
        this.periodMillis = periodMillis;
        return 0;
    }

    public static boolean checkRecordAudioPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int setAudioSource(int source) {
        // start reads the source when it builds the AudioRecord, so the source cannot change
        // during a recording.
        if (recording) return -1;
        audioSource = source;
        return 0;
    }

    public boolean isRecording() {
        return recording;
    }

    @SuppressLint("MissingPermission")
    public synchronized int start() {
        if (listener == null || recording) return -1;
        // Bytes per period at 2 bytes per 16-bit mono sample: K16 with 100 ms gives
        // 16000*2*100/1000 = 3200.
        final int chunk = rate.hz * 2 * periodMillis / 1000;
        final int min = AudioRecord.getMinBufferSize(rate.hz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A negative size is the platform's error code for an unsupported configuration.
        if (min < 0) return -1;
        // The buffer is twice the larger of the platform minimum and one chunk, so there is room
        // for the next chunk while the listener handles the current one.
        final AudioRecord record = new AudioRecord(audioSource, rate.hz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk) * 2);
        // No thread will own an uninitialized recorder, so it is released here.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return -1;
        }
        // Captured so that destroy clearing the listener mid-recording does not null it for the
        // worker.
        final YJVORecorderListener l = listener;
        recording = true;
        thread = new Thread(() -> {
            int result = 0;
            long total = 0;
            // Byte cap: 10000 ms at K16 gives 320000 bytes, or 100 chunks of 3200; a maxMillis of
            // 0 makes the first chunk clipped.
            long max = (long) rate.hz * 2 * maxMillis / 1000;
            try {
                record.startRecording();
                l.recordStart();
                ByteBuffer buf = ByteBuffer.allocateDirect(chunk);
                // The thread check ends an old loop once a later start has replaced thread, even
                // when recording is true again.
                while (recording && thread == Thread.currentThread()) {
                    buf.clear();
                    int n = record.read(buf, chunk);
                    // A negative read is AudioRecord's error code; it ends the loop and is passed
                    // to recordFinished.
                    if (n < 0) {
                        result = n;
                        break;
                    }
                    total += n;
                    boolean clipped = total >= max;
                    // buf is cleared and refilled on the next pass, so the listener must copy the
                    // n bytes it wants to keep.
                    l.recordState(buf, n, clipped);
                    if (clipped) break;
                }
            } finally {
                // Only the current worker clears the flag, so an old thread that finishes late
                // cannot stop a newer recording.
                if (thread == Thread.currentThread()) recording = false;
                record.release();
                l.recordFinished(result);
            }
        });
        thread.start();
        return 0;
    }

    public int stop() {
        // Only clears the flag. The worker notices after its current read, then releases the
        // recorder and calls recordFinished, so stop returns before that happens.
        recording = false;
        return 0;
    }

    public void destroy() {
        stop();
        // start returns -1 from here until init sets a listener again.
        listener = null;
    }
}
