package jp.co.weltalin.android.yjvoice;

/** What the wake-up word detector reports: its state (YJVO_WAKEUP_STATE) and the words heard. */
public interface YJVOWakeUpListener {
    void onWakeUpState(YJVO_WAKEUP_STATE state);

    void onWakeUpResult(YJVOWakeUpResult result);
}
