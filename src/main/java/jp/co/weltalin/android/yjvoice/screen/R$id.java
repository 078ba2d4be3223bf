/*
 * Resource ids for the recognizer layout's views: the root, transcription text, prompt, microphone
 * image, level meter, button and progress bar.
 */
package jp.co.weltalin.android.yjvoice.screen;

public final class R$id {
    public static final int yjvov_button = 2131624269;
    public static final int yjvov_levelmeter = 2131624268;
    public static final int yjvov_mikeimage = 2131624267;
    public static final int yjvov_progressbar = 2131624270;
    public static final int yjvov_prompt = 2131624266;
    public static final int yjvov_screen = 2131624264;
    public static final int yjvov_transcribe = 2131624265;
}
