package jp.co.weltalin.android.yjvoice;

/** Kind of a recognition result: NBEST, the candidate list (YJVONbestResult). */
public enum YJVO_TYPE {
    NBEST,
}
