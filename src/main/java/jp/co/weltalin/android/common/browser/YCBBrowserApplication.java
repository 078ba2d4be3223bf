/*
 * Base application class for apps that embed the shared browser. At process start it sets up
 * cookie syncing, drops expired and session cookies, and then loads the browser settings into the
 * shared YCBSettings instance. Subclasses supply the preference XML resource and may override the
 * preference file name.
 */
package jp.co.weltalin.android.common.browser;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.co.weltalin.android.common.YApplicationBase;

/**
 * 共通Webブラウザ向けのYApplicationBaseのサブクラス。
 * 共通Webブラウザを使用するアプリケーションは、このクラスのサブクラスとしてアプリケーションクラスを実装してください。
 * プリファレンスの種類、アプリの種類に応じて{@link #getPreferenceXmlRes()}、{@link #getPreferenceFilename()}をオーバーライドする。
 *
 */
public abstract class YCBBrowserApplication extends YApplicationBase {

    @Override
    @YSupported
    public void onCreate() {
        super.onCreate();
        // Creates the process-wide CookieSyncManager, which must exist before it is fetched with
        // getInstance.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        // ブラウザの設定をロード
        YCBSettings settings = YCBSettings.getInstance();
        // Order matters here: defaults from the XML resource are set first, and only then are
        // values loaded using the preference file name.
        settings.setDeaultPreference(this, getPreferenceXmlRes());
        settings.loadFromDb(this, getPreferenceFilename());
    }
    
    /**
     * プリファレンスXmlリソースを指定する。
     * @see {@link android.preference.PreferenceActivity#addPreferencesFromResource(int)}
     * @return プリファレンスXmlリソース
     */
    protected abstract int getPreferenceXmlRes();
    
    /**
     * プリファレンス保存ファイル名を指定する。
     * @see {@link android.app.Application#getSharedPreferences(String, int)}
     * @return プリファレンス保存ファイル名
     */
    protected String getPreferenceFilename() {
        return "jp.co.weltalin.android.common.browser.Prefernces";
    }
}
