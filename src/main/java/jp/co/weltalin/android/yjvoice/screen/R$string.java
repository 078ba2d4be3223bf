/*
 * Resource ids for the app name and the recognizer's prompt, error prompt, recognizing prompt and
 * transcription strings.
 */
package jp.co.weltalin.android.yjvoice.screen;

public final class R$string {
    public static final int app_name = 2131230759;
    public static final int yjvov_prompt = 2131231553;
    public static final int yjvov_prompterror = 2131231554;
    public static final int yjvov_promptrecog = 2131231555;
    public static final int yjvov_transcribe = 2131231556;
}
