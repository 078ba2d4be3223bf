package jp.co.weltalin.android.yjvoice;

/** How the server writes the words: NUMBER, numbers as digits. */
public enum YJVO_FILTER {
    NUMBER,
}
