package jp.co.weltalin.android.yjvoice;

/** Where the detector's audio comes from: the microphone, or data the app hands it. */
public enum YJVO_VOICE_ROUTE {
    ROUTE_MICROPHONE,
    ROUTE_APPLICATION
}
