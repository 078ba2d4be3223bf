/*
 * Holds the integer resource IDs of the SDK's layouts: one invisible layout and web view layouts
 * for app login, app logout, token refresh, login view, promotion view and slogin.
 */
package jp.co.weltalin.yconnect.sdk;

public final class R$layout {

    public static final int appsso_invisible = 0x7f030000;
    public static final int appsso_webview_app_login = 0x7f030001;
    public static final int appsso_webview_app_logout = 0x7f030002;
    public static final int appsso_webview_refresh_token = 0x7f030003;
    public static final int appsso_webview_show_login_view = 0x7f030004;
    public static final int appsso_webview_show_promotion_view = 0x7f030005;
    public static final int appsso_webview_slogin = 0x7f030006;

}
