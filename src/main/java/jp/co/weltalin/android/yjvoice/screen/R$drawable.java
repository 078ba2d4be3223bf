/*
 * Integer resource ids for a recognizer screen's drawables: cancel and end buttons with pressed
 * variants, five dot images and portrait and landscape microphone images.
 */
package jp.co.weltalin.android.yjvoice.screen;

public final class R$drawable {
    public static final int bg_gray = 2130837510;
    public static final int btncancel = 2130837525;
    public static final int btncancel_on = 2130837526;
    public static final int btnend = 2130837527;
    public static final int btnend_on = 2130837528;
    /**
     * dot1 to dot5 take consecutive values, 2130837591 through 2130837595.
     */
    public static final int dot1 = 2130837591;
    public static final int dot2 = 2130837592;
    public static final int dot3 = 2130837593;
    public static final int dot4 = 2130837594;
    public static final int dot5 = 2130837595;
    public static final int microphone = 2130837773;
    public static final int microphone_landscape = 2130837774;
}
