package jp.co.weltalin.android.yjvoice;

import java.nio.ByteBuffer;

/** The recorder's calls: started, each chunk (isClipped: the maximum length is reached), finished. */
public interface YJVORecorderListener {
    void recordStart();

    void recordState(ByteBuffer byteBuffer, int size, boolean isClipped);

    void recordFinished(int result);
}
