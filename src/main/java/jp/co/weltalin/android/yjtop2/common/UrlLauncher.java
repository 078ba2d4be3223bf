/*
 * Routes URIs with the yjand scheme to a handler chosen by the URI's host, looked up in a static
 * map that is filled once when the class loads. launch checks the scheme, fetches the Launcher for
 * the host and hands it the whole URI; only the browser host is registered. BrowserLauncher acts
 * only on the /open path, reads the url query parameter, repairs it with validateDestinationUrl
 * and opens the in-app browser from the application context.
 */
package jp.co.weltalin.android.yjtop2.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;

/**
 * yjandスキームの遷移を行うDispatcher。
 */
public class UrlLauncher {

    public static final String URL_SCHEME_YJTOP = "yjand";
    public static final String URL_SCHEME_KISEKAE = "kisekae";
    public static final String URL_SCHEME_YCONNECT = "yj-1xugh";

    private static final String TAG = UrlLauncher.class.getSimpleName();

    // navigate先のhostと、navigaterのマッピング定義
    private static final Map sLaunchers = new HashMap();
    static {
        // The key must stay equal to BrowserLauncher.HOST, which isLaunchable checks on its own.
        sLaunchers.put("browser", new BrowserLauncher());
    }

    private UrlLauncher(){}

    /**
     * Uriを解析して正しいhostを持っていたら対応するstartを呼び出す
     * 
     * @param uri 解析対象のUri
     * @return yjandスキームであればtrue
     */
    public static boolean launch(Uri uri) {
        // Returns true for every yjand URI, even when no launcher is mapped to its host and
        // nothing starts; false means a null URI or another scheme, so the caller can handle it.
        if (uri != null && URL_SCHEME_YJTOP.equals(uri.getScheme())) {
            Launcher launcher = getLauncher(uri.getHost());
            if (launcher != null) {
                launcher.launch(uri);
            }
            return true;
        }
        return false;
    }

    private static Launcher getLauncher(String host) {
        return (Launcher) sLaunchers.get(host);
    }

    /**
     * Destination launcher for internal browser
     */
    public static class BrowserLauncher implements Launcher {

        static final String HOST = "browser";
        public static final String PARAM_KEY_URL = "url";

        private static final String TAG = BrowserLauncher.class.getSimpleName();
        private static final String DEFAULT_URL_SCHEME = "http://";
        private static final String DEFAULT_URL = "http://www.weltalin.co.jp";
        private static final String PATH_OPEN = "/open";

        /**
         * start the browser screen
         */
        @Override
        public void launch(Uri uri) {
            if (PATH_OPEN.equals(uri.getPath())) {
                Context context = YJAApplication.getAppContext();
                // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // for startActivity to work from it.
                context.startActivity(BrowserIntents.createIntent(context,
                        validateDestinationUrl(uri.getQueryParameter(PARAM_KEY_URL))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        /**
         * urlが不正な場合修正して返す
         * 
         * @param requestUrl リクエストURL
         * @return 修正されたURL。引数urlがnull、空、またはhttp/https以外のスキームの場合はYahoo!JapanのURL
         */
        public static String validateDestinationUrl(String requestUrl) {
            if (TextUtils.isEmpty(requestUrl)) {
                return DEFAULT_URL;
            }
            String scheme = Uri.parse(requestUrl).getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return DEFAULT_URL_SCHEME + requestUrl;
            } else if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return DEFAULT_URL;
            }

            return requestUrl;
        }

        /**
         * 渡された{@link Uri}をlaunchするのに必要なパラメータがそろっているかチェックする
         * 
         * @param uri チェック対象のUri
         * @return launchableであればtrue
         */
        public static boolean isLaunchable(Uri uri) {
            // Checks host and path only, so a browser/open URI of any scheme passes.
            return uri != null && HOST.equals(uri.getHost()) && PATH_OPEN.equals(uri.getPath());
        }
    }

    /**
     * yjandスキームのhostごとに実際の遷移を行うLauncher。
     */
    interface Launcher {

        abstract void launch(Uri uri);
    }
}
