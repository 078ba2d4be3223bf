/*
 * Holds the single resource id of the recognizer screen layout.
 */
package jp.co.weltalin.android.yjvoice.screen;

public final class R$layout {
    public static final int recognizer_screen = 2130903105;
}
