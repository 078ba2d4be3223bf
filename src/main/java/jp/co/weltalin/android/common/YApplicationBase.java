package jp.co.weltalin.android.common;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

/**
 * Application base of the common library: keeps the running instance for code that has no
 * Context at hand, and answers whether the app runs with a debug signature.
 */
public class YApplicationBase extends Application {

    private static YApplicationBase sInstance;
    private static Boolean sDebugSignature;
    private static String sBrowserUserAgent;

    /** Kept from the attach on: the host makes the manifest's receivers (and their settings) before onCreate. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    /**
     * @return the running application, or null before it is attached
     */
    public static YApplicationBase getInstance() {
        return sInstance;
    }

    /**
     * @return true when the running app is signed with a debug certificate; false before onCreate
     */
    public static boolean isDebugSignature() {
        if (sInstance == null) {
            return false;
        }
        if (sDebugSignature == null) {
            sDebugSignature = YPackageManager.isDebugSignature(sInstance);
        }
        return sDebugSignature;
    }

    /**
     * @return the WebView's default user agent of this device, or null before onCreate
     */
    public static String getBrowserUserAgent() {
        if (sBrowserUserAgent == null && sInstance != null) {
            sBrowserUserAgent = WebSettings.getDefaultUserAgent(sInstance);
        }
        return sBrowserUserAgent;
    }
}
