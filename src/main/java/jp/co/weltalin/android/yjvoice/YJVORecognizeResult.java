package jp.co.weltalin.android.yjvoice;

/** A recognition result: its type and the result of that type (NBEST: YJVONbestResult). */
public class YJVORecognizeResult {
    public final YJVO_TYPE type;
    public final Object result;

    public YJVORecognizeResult(YJVO_TYPE type, Object result) {
        this.type = type;
        this.result = result;
    }
}
