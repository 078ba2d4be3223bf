/*
 * Mutable row data that FortuneAdapter binds into each list view.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

class FortuneModel {
    public int ac;
    public String name;
    public int imageResId;
    public boolean checked;
}
