package jp.co.weltalin.android.yjvoice;

/** A wake-up word heard: the word and the engine's score. */
public class YJVOWakeUpResult {
    public String keyword;
    public float score;

    public YJVOWakeUpResult(String keyword, float score) {
        this.keyword = keyword;
        this.score = score;
    }
}
