package jp.co.weltalin.android.yjvoice;

/** The recognizer's calls: state changes, the result, the microphone's volume and its start. */
public interface YJVORecognizeListener {
    void onRecognizeState(YJVO_STATE state);

    void onRecognizeResult(int id, YJVORecognizeResult recognizeResult);

    void onVolumeChanged(short volume);

    void onRecordingStart();
}
