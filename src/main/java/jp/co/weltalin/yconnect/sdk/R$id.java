/*
 * Holds the integer view IDs of the SDK's web views, with one constant per view, as used for
 * finding views in inflated layouts.
 */
package jp.co.weltalin.yconnect.sdk;

public final class R$id {

    public static final int webview_app_logout = 0x7f0e007f;
    public static final int webview_refresh_token = 0x7f0e0080;
    public static final int webview_show_login_view = 0x7f0e0081;
    public static final int webview_show_promotion_view = 0x7f0e0082;
    public static final int webview_slogin = 0x7f0e0083;

}
