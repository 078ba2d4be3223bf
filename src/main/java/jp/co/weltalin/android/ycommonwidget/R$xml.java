/*
 * Holds the one XML resource ID that Android resource lookups take.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class R$xml {
    public static final int ycommonwidget_widgetinfo=0x7f060002;
}
