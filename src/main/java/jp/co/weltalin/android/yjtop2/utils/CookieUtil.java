/*
 * Reads cookies for COOKIE_DOMAIN from the WebView CookieManager and pulls named pairs out of the
 * cookie string by plain substring search.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.co.weltalin.android.yjtop.YJAApplication;

public class CookieUtil {
    private static final String COOKIE_DOMAIN = "weltalin.co.jp";

    /** Cookieの取得 */
    public static final String getYahooCookie() {

        // Syncing first pushes pending CookieSyncManager changes so the read below sees them. A
        // missing cookie becomes an empty string, never null.
        CookieSyncManager.createInstance(YJAApplication.getAppContext()).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(COOKIE_DOMAIN);
        return cookie == null ? "" : cookie;
    }

    public static final String getYahooCookieRemoveBCookie()
    {
        String cookie = getYahooCookie();
        // Each B= pair is removed with its semicolon and trailing spaces; for example "A=1; B=xyz;
        // C=2" becomes "A=1; C=2".
        if (!TextUtils.isEmpty(cookie))
        {
            // 「B=」のCookieを取り除く
            cookie = cookie.replaceAll("\\bB=[^;]+;?\\s*", "");
        }
        return cookie;
    }

    /** Y Cookieの取得 */
    public static final String getYCookie() {
        String yahooCookie = getYahooCookie();
        String result = null;
        // Returns null when there is no Y= pair. Otherwise it returns the text from Y= up to the
        // next semicolon or the end of the string.
        if (yahooCookie.contains("Y=")) {
            int start = yahooCookie.indexOf("Y=");
            int end = yahooCookie.indexOf(";", start);
            if (end == -1) result = yahooCookie.substring(start);
            else result = yahooCookie.substring(start, end);
        }
        return result;
    }

    /** 一律に「""」を戻す */
    public static final String getYid() {
        return "";
    }

    /** ログイン判定 nullの場合（Y Cookieが保存されていない場合）はログインしていないと判定する */
    public static final boolean isLogin() {
        String yCookie = getYCookie();
        return !TextUtils.isEmpty(yCookie) && yCookie.contains("&l=");
    }

    /** LCookieの取得 */
    public static final String getLCookie() {
        String yahooCookie = getYCookie();
        String result = "";
        if (yahooCookie != null && yahooCookie.contains("&l=")) {
            // The +1 skips the ampersand, so the result keeps the key: for a Y value
            // "Y=v=1&l=ab&p=2" it returns "l=ab". Without &l= the result is empty.
            int start = yahooCookie.indexOf("&l=") + 1;
            int end = yahooCookie.indexOf("&", start);
            if (end == -1) result = yahooCookie.substring(start);
            else result = yahooCookie.substring(start, end);
        }
        return result;
    }
}
