package jp.co.weltalin.android.yjvoice;

/** The SDK's recognizer; the built code asks it only for the SDK version. */
public class YJVORecognizer {
    public static String getVersion() {
        return BuildConfig.SDK_VERSION;
    }
}
