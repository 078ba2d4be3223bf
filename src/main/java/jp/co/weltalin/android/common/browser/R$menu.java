/*
 * Gives the two menu resource ids, 0x7F110002 and 0x7F110003, for use with MenuInflater.inflate.
 */
package jp.co.weltalin.android.common.browser;

public final class R$menu {
    public static final int ycb_browser = 2131820546;
    public static final int ycb_browsercontext = 2131820547;
}
