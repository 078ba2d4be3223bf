/*
 * Holds the browser's preferences in one shared object. It loads them from a named
 * SharedPreferences file and pushes them into every registered WebSettings. loadFromDb must run
 * before the other calls that touch storage: it records the file name, fills defaults from the XML
 * id stored by setDeaultPreference, sets storage paths and the page-cache size, and then runs
 * syncSharedPreferences. That method copies stored values into fields and calls update(), which
 * notifies each Observer; each Observer copies the fields into its own WebSettings and then
 * applies console and orientation settings to the tab control's activity. Plain setters change
 * only fields, commit writes them to the file and notifies, and the clear methods wipe WebView
 * data.
 */
package jp.co.weltalin.android.common.browser;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.util.HashMap;
import java.util.Observable;

import jp.co.weltalin.android.common.YApplicationBase;
import jp.co.weltalin.android.common.YLog;

/**
 * ブラウザの設定を管理するシングルトンクラスです。<br />
 * 各WebSettingsに設定を適用するにはaddObserver()でObserverを追加してください。<br />
 */
@SuppressWarnings("hiding")
@YSupported
public class YCBSettings extends Observable {

    /**
     * 画面のロック状態を表す列挙です。
     */
    @YSupported
    public static enum YJALockState {
        /**
         * Names are stored as strings under PREF_LOCK_SCREEN_STATE and read back with valueOf, so
         * renaming a constant makes old stored values throw IllegalArgumentException;
         * screenOrientation maps each one to an ActivityInfo orientation.
         */
        NONE, PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    @YSupported
    public static final String PREF_EXTRAS_RESET_DEFAULTS = "ycb_reset_default_preferences";
    /**
     * The text size, zoom and lock state are stored under these keys as enum names and parsed back
     * with valueOf.
     */
    @YSupported
    public static final String PREF_TEXT_SIZE = "ycb_text_size";
    public static final String PREF_DEBUG_SETTINGS = "ycb_debug_menu";
    @YSupported
    public static final String PREF_DEFAULT_ZOOM = "ycb_default_zoom";
    public static final String PREF_DEFAULT_TEXT_ENCODING = "ycb_default_text_encoding";
    @YSupported
    public static final String PREF_HOMEPAGE = "ycb_homepage";
    @YSupported
    public static final String PREF_AUTOFIT_PAGES = "ycb_autofit_pages";
    @YSupported
    public static final String PREF_LOCK_SCREEN_STATE = "ycb_lock_screen_state";
    /** YCBSettings.mGeolocationEnabled */
    @YSupported
    public static final String PREF_ENABLE_GEO = "ycb_enable_geolocation";
    @YSupported
    public static final String PREF_USER_AGENT = "ycb_user_agent";
    @YSupported
    public static final String PREF_SAVE_FORM_DATA = "save_formdata";
    @YSupported
    public static final String PREF_REMEMBER_PASSWORDS = "ycb_remember_passwords";
    @YSupported
    public static final String PREF_SHOW_SECURITY_WARNINGS = "ycb_show_security_warnings";
    @YSupported
    public static final String PREF_PLUGIN_STATE = "plugin_state";
    @YSupported
    public static final String PREF_CLEAR_CACHE = "ycb_privacy_clear_cache";
    @YSupported
    public static final String PREF_CLEAR_COOKIES = "ycb_privacy_clear_cookies";
    @YSupported
    public static final String PREF_CLEAR_HISTORY = "ycb_privacy_clear_history";
    public static final String PREF_CLEAR_FORM_DATA = "ycb_privacy_clear_form_data";
    @YSupported
    public static final String PREF_CLEAR_PASSWORDS = "ycb_privacy_clear_passwords";
    @YSupported
    public static final String PREF_CLEAR_GEOLOCATION_ACCESS = "ycb_privacy_clear_geolocation_access";

    public static final int MAX_TEXTVIEW_LEN = 80;

    /**
     * These font sizes are never reassigned in this class, so every Observer applies the same
     * fixed values; being static, they are shared by the class rather than held by the singleton.
     */
    static int minimumFontSize = 8;
    static int minimumLogicalFontSize = 8;
    static int defaultFontSize = 16;
    static int defaultFixedFontSize = 13;

    /** PREF_TEXT_SIZE */
    static WebSettings.TextSize mTextSize = WebSettings.TextSize.NORMAL;
    /** PREF_DEFAULT_ZOOM */
    static WebSettings.ZoomDensity mDefaultZoom = WebSettings.ZoomDensity.MEDIUM;

    /**
     * Package-private so Observer.update can copy it straight into WebSettings.
     */
    boolean loadsImagesAutomatically; // configure the web page
    boolean javaScriptEnabled;
    /**
     * Set to OFF by reset(); syncSharedPreferences calls name() on it as the default value, so it
     * must not be null when syncing.
     */
    YCBHiddenAPIs.YCBPluginState pluginState;
    boolean javaScriptCanOpenWindowsAutomatically;
    String defaultTextEncodingName;

    /** autofit or zoom out */
    private boolean mAutoFitPage;

    /** settings manager */
    private String mPrefFilename;
    /**
     * Stays 0 until setDeaultPreference stores a resource id; loadFromDb,
     * onCreatePreferenceActivity and resetDefaultPreferences all pass it on as the XML to read.
     */
    private int mDefaultValueXml = 0;

    // User settings
    /** home page URL */
    private String mHomeUrl = "";

    /** PREF_LOCK_SCREEN_STATE */
    private YJALockState mLockState = YJALockState.NONE;

    /** whether have a geolocation */
    boolean mGeolocationEnabled;
    /** whether store credentials to site. */
    boolean mRememberPasswords;
    /** whether show warning dialog when credentials become insecure. */
    private boolean mShowSecurityWarnings;

    boolean appCacheEnabled;
    boolean databaseEnabled;
    boolean domStorageEnabled;
    boolean workersEnabled;

    /**
     * Placeholder until loadFromDb or resetDefaultPreferences replaces it with the size manager's
     * limit.
     */
    long appCacheMaxSize = Long.MAX_VALUE;

    String appCachePath;
    String databasePath;
    String geolocationDatabasePath;
    /** override user agent */
    String mUserAgent;

    /**
     * Unlike the other fields, each sync reloads this from "js_engine_flags" with "" as the
     * default, so a missing key clears any earlier value.
     */
    private String jsFlags = "";

    private YCBWebStorageSizeManager webStorageSizeManager;

    /**
     * repository map of WebSettings and Ovserber
     */
    private final HashMap mWebSettingsToObservers = new HashMap();

    /** save field data. */
    boolean saveFormData;

    boolean loadsPageInOverviewMode;

    /**
     * Stays 0 until loadFromDb sets it from the memory class (1, 5, 10 or 20); Observers apply it
     * only below API 19.
     */
    static int pageCacheCapacity;

    private boolean showDebugSettings;

    private boolean openInBackground;

    /** for editing menu */
    WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
    boolean useWideViewPort = true;

    private boolean tracing = false;

    boolean lightTouch = false;

    boolean navDump = false;
    private boolean showConsole = true;

    /**
     * Created on the first getInstance call; later calls return the same instance.
     */
    private static YCBSettings sSingleton;

    private static final String TAG = YCBSettings.class.getSimpleName();

    private YCBTabControl mTabControl;

    /**
     * 各WebSettingsの状態を管理するクラスです。
     */
    public static class Observer implements java.util.Observer {

        /**
         * The single WebSettings this Observer writes to; addObserver creates one Observer for
         * each WebSettings.
         */
        private WebSettings mSettings;

        Observer(WebSettings s) {
            mSettings = s;
        }

        /**
         * WebSettingsの設定を変更する。
         */
        @Override
        public void update(Observable o, Object arg) {
            // The notifier must be a YCBSettings, or this cast throws ClassCastException.
            YCBSettings b = (YCBSettings) o;
            WebSettings w = mSettings;

            // Every field is written on every notification, with no check for which value changed,
            // so one update() fully resyncs each WebSettings.
            w.setLayoutAlgorithm(b.layoutAlgorithm);
            w.setUseWideViewPort(b.useWideViewPort);
            w.setLoadsImagesAutomatically(b.loadsImagesAutomatically);
            w.setJavaScriptEnabled(b.javaScriptEnabled);
            YCBHiddenAPIs.setPluginState(w, b.pluginState);
            w.setJavaScriptCanOpenWindowsAutomatically(
                    b.javaScriptCanOpenWindowsAutomatically);
            w.setDefaultTextEncodingName(b.defaultTextEncodingName);
            w.setMinimumFontSize(minimumFontSize);
            w.setMinimumLogicalFontSize(minimumLogicalFontSize);
            w.setDefaultFontSize(defaultFontSize);
            w.setDefaultFixedFontSize(defaultFixedFontSize);
            w.setTextSize(mTextSize);
            w.setDefaultZoom(mDefaultZoom);
            w.setLightTouchEnabled(b.lightTouch);
            w.setSaveFormData(b.saveFormData);
            w.setSavePassword(b.mRememberPasswords);
            w.setLoadWithOverviewMode(b.loadsPageInOverviewMode);
            // Page cache capacity and workers are set through YCBHiddenAPIs only below API level
            // 19; from 19 onward both calls are skipped.
            if (Build.VERSION.SDK_INT<19)
                YCBHiddenAPIs.setPageCacheCapacity(w, pageCacheCapacity);
            w.setUserAgentString(b.mUserAgent);
            // These two values are fixed and do not come from any preference.
            w.setNeedInitialFocus(false);
            w.setSupportMultipleWindows(true);
            w.setAppCacheEnabled(b.appCacheEnabled);
            w.setDatabaseEnabled(b.databaseEnabled);
            w.setDomStorageEnabled(b.domStorageEnabled);
            if (Build.VERSION.SDK_INT<19)
                YCBHiddenAPIs.setWorkersEnabled(w, b.workersEnabled);
            w.setGeolocationEnabled(b.mGeolocationEnabled);
            w.setAppCacheMaxSize(b.appCacheMaxSize);
            w.setAppCachePath(b.appCachePath);
            w.setDatabasePath(b.databasePath);
            w.setGeolocationDatabasePath(b.geolocationDatabasePath);

            try {
                // setNavDump is looked up by reflection; if the method is absent, the exception is
                // logged and the rest of the update still runs.
                WebSettings.class.getMethod("setNavDump", boolean.class).invoke(
                        w, b.navDump);
            } catch (final NoSuchMethodException ex) {
                YLog.e(TAG, ex.toString());
            } catch (final Exception ex) {
                YLog.e(TAG, ex.toString());
            }

            w.setTextSize(mTextSize);
            // Runs once for each registered Observer, so the activity's console and orientation
            // settings are reapplied on every notification.
            b.updateTabControlSettings();
        }
    }

    /**
     * コンストラクタです。<br />
     */
    private YCBSettings() {
        reset();
    }

    /**
     * 永続化している設定値をロードします。
     *
     * @param context コンテキストを設定
     * @param preferenceFilename 設定値の永続化ファイル名
     */
    void loadFromDb(Context context, String preferenceFilename) {
        // Stored first because setDefaultValues and getSharedPreferences below both use this file
        // name.
        mPrefFilename = preferenceFilename;
        // With readAgain false, the XML defaults are written only if they were never applied to
        // this file before, so stored user values are kept.
        PreferenceManager.setDefaultValues(context, mPrefFilename, 0, mDefaultValueXml, false);
        final SharedPreferences prefs = getSharedPreferences(context);

        // The app-cache directory must exist before the size manager is built, because both of its
        // helpers use this path.
        appCachePath = context.getDir("appcache", 0).getPath();
        webStorageSizeManager = new YCBWebStorageSizeManager(context,
                new YCBWebStorageSizeManager.StatFsDiskInfo(appCachePath),
                new YCBWebStorageSizeManager.WebKitAppCacheInfo(appCachePath));

        // Replaces the Long.MAX_VALUE placeholder with the manager's computed limit.
        appCacheMaxSize = webStorageSizeManager.getAppCacheMaxSize();

        databasePath = context.getDir("databases", 0).getPath();
        geolocationDatabasePath = context.getDir("geolocation", 0).getPath();

        // A missing or empty home page is replaced by the resource URL and written to the file, so
        // the sync below reads a non-empty value.
        if ("".equals(prefs.getString(YCBSettings.PREF_HOMEPAGE, ""))) {
            String homePage = getFactoryResetHomeUrl(context);
            writeHomePagePreferences(context, homePage);
        }

        // メモリクラスに応じてページキャッシュ数を決める
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Thresholds are on the memory class in megabytes: 128 gives 20, 48 or 64 gives 10, 24
        // gives 5, and 16 or less gives 1.
        if (am.getMemoryClass() > 64) {
            pageCacheCapacity = 20;
        } else if (am.getMemoryClass() > 32) {
            pageCacheCapacity = 10;
        } else if (am.getMemoryClass() > 16) {
            pageCacheCapacity = 5;
        } else {
            pageCacheCapacity = 1;
        }

        // Runs last, after the paths and cache size are set, because it ends with update(), which
        // pushes every field to the Observers.
        syncSharedPreferences(context, prefs);
    }

    /**
     * 永続化ファイル用のプリファレンスに合わせて設定値を更新します。
     *
     * @param context コンテキストを設定
     * @param p 更新用プリファレンスを設定
     */
    void syncSharedPreferences(Context context, SharedPreferences p) {
        // Each read uses the current field as its default, so an absent key leaves the value
        // unchanged; a stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        mTextSize = WebSettings.TextSize.valueOf(
                p.getString(YCBSettings.PREF_TEXT_SIZE, mTextSize.name()));
        mHomeUrl = p.getString(YCBSettings.PREF_HOMEPAGE, mHomeUrl);
        mLockState = YJALockState.valueOf(p.getString(PREF_LOCK_SCREEN_STATE, mLockState.name()));
        mDefaultZoom = WebSettings.ZoomDensity.valueOf(p.getString(YCBSettings.PREF_DEFAULT_ZOOM,
                mDefaultZoom.name()));
        mAutoFitPage = p.getBoolean(YCBSettings.PREF_AUTOFIT_PAGES, mAutoFitPage);
        mGeolocationEnabled = p.getBoolean(YCBSettings.PREF_ENABLE_GEO, mGeolocationEnabled);

        mRememberPasswords = p.getBoolean(YCBSettings.PREF_REMEMBER_PASSWORDS, mRememberPasswords);
        mShowSecurityWarnings =
                p.getBoolean(YCBSettings.PREF_SHOW_SECURITY_WARNINGS, mShowSecurityWarnings);

        mUserAgent = p.getString(YCBSettings.PREF_USER_AGENT, mUserAgent);
        loadsImagesAutomatically = p.getBoolean("load_images", loadsImagesAutomatically);
        javaScriptEnabled = p.getBoolean("enable_javascript", javaScriptEnabled);

        // アプリ側の設定を追加(プラグインの読込み)
        String readStr = p.getString(YCBSettings.PREF_PLUGIN_STATE, pluginState.name());
        pluginState = YCBHiddenAPIs.YCBPluginState.valueOf(readStr);

        // The file stores a block flag, the inverse of this field, so both the default and the
        // result are negated: block_popup_windows=true gives false here, and an absent key keeps
        // the current value.
        javaScriptCanOpenWindowsAutomatically = !p.getBoolean("block_popup_windows",
                !javaScriptCanOpenWindowsAutomatically);
        saveFormData = p.getBoolean(PREF_SAVE_FORM_DATA, saveFormData);

        // Cookie acceptance is kept in no field; it goes straight to CookieManager, using the
        // manager's current state as the default.
        boolean default_accept = CookieManager.getInstance().acceptCookie();
        boolean accept_cookies = p.getBoolean("accept_cookies", default_accept);
        CookieManager.getInstance().setAcceptCookie(accept_cookies);

        openInBackground = p.getBoolean("open_in_background", openInBackground);

        loadsPageInOverviewMode = p.getBoolean("load_page", loadsPageInOverviewMode);

        // Reset to true on each sync; only the debug branch below can turn it off.
        useWideViewPort = true;
        // Autofit on selects NARROW_COLUMNS and off selects NORMAL.
        if (!mAutoFitPage) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
        } else {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        }
        defaultTextEncodingName = p.getString(PREF_DEFAULT_TEXT_ENCODING,
                defaultTextEncodingName);
        showDebugSettings = p.getBoolean(PREF_DEBUG_SETTINGS, showDebugSettings);

        // Each debug key's default is whether the layout chosen above already matches it. With
        // autofit on and neither key stored, small_screen and normal_layout both default to false,
        // so NARROW_COLUMNS is kept.
        if (showDebugSettings) {
            if (p.getBoolean("small_screen",
                    layoutAlgorithm == WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
            } else if (p.getBoolean("normal_layout",
                    layoutAlgorithm == WebSettings.LayoutAlgorithm.NORMAL)) {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
            } else {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
            }
            useWideViewPort = p.getBoolean("wide_viewport", useWideViewPort);
            // debug only setting tracing is false by default
            tracing = p.getBoolean("enable_tracing", tracing);
            // debug only setting lightTouch is false by default
            lightTouch = p.getBoolean("enable_light_touch", lightTouch);
            // debug only setting navDump is false by default
            navDump = p.getBoolean("enable_nav_dump", navDump);
        }

        jsFlags = p.getString("js_engine_flags", "");
        showConsole = p.getBoolean("javascript_console", showConsole);

        appCacheEnabled = p.getBoolean("enable_appcache", appCacheEnabled);
        databaseEnabled = p.getBoolean("enable_database", databaseEnabled);
        domStorageEnabled = p.getBoolean("enable_domstorage", domStorageEnabled);
        workersEnabled = p.getBoolean("enable_workers", workersEnabled);
        // Notifies every Observer, so the values read here reach each WebSettings right away.
        update();
    }

    /**
     * JavaScriptエンジン用のフラグを返却します。<br />
     *
     * @return Javascriptエンジン用のフラグ
     */
    public String getJsFlags() {
        return jsFlags;
    }

    /**
     * キャッシュ全体の容量に対するキャッシュ領域の容量を管理するマネージャを返却します。<br />
     *
     * @return キャッシュ容量管理マネージャー
     */
    public YCBWebStorageSizeManager getWebStorageSizeManager() {
        return webStorageSizeManager;
    }

    /**
     * 新しく開いたタブをアクティブにするかを判定します。
     *
     * @return 新しく開いたタブをアクティブにするか
     */
    public boolean openInBackground() {
        return openInBackground;
    }

    /**
     * トレーシングデバッグ設定されているかを判定します。
     *
     * @return デバッグ設定されている場合はtrue
     */
    public boolean isTracing() {
        return tracing;
    }

    /**
     * light touch設定かを返します。<br />
     *
     * @return light touch設定の場合はtrue
     */
    public boolean isLightTouch() {
        return lightTouch;
    }

    /**
     * nav dump設定かを返します。<br />
     * トレーシングデバッグ設定でのみ有効です。
     *
     * @return nav dump設定の場合はtrue
     */
    public boolean isNavDump() {
        return navDump;
    }

    /**
     * デバッグ設定を表示するかを返します.
     *
     * @return 表示する場合はtrue
     */
    public boolean showDebugSettings() {
        return showDebugSettings;
    }

    /**
     * デバッグ設定の表示を切り替えます.<br />
     */
    public void toggleDebugSettings() {
        showDebugSettings = !showDebugSettings;
        // navDump follows the debug toggle, on when the settings are shown and off when they are
        // hidden, and update() pushes both values.
        navDump = showDebugSettings; // same as the debug menu
        update();
    }

    /**
     * WebSettingsにYCBSettingsのOververを登録します。<br />
     *
     * @param settings WebSettings
     * @return Observer
     */
    @YSupported
    public Observer addObserver(WebSettings settings) {
        // A WebSettings registered again gets its old Observer removed first, so it never has two.
        // Registering pushes no values; the WebSettings receives them at the next update().
        Observer ret = null;
        ret = (Observer) mWebSettingsToObservers.get(settings);
        if (ret != null) {
            super.deleteObserver(ret);
        }
        ret = new Observer(settings);
        mWebSettingsToObservers.put(settings, ret);
        super.addObserver(ret);
        return ret;
    }

    /**
     * 指定したWebSettingsのObververを削除します。<br />
     *
     * @param settings WebSettings
     */
    @YSupported
    public void deleteObserver(WebSettings settings) {
        // Does nothing when the WebSettings was never registered or was already removed.
        Observer observer = (Observer) mWebSettingsToObservers.get(settings);
        if (observer != null) {
            mWebSettingsToObservers.remove(settings);
            super.deleteObserver(observer);
        }
    }

    /**
     * YCBTabControlをセットします。<br />
     * YCBTabControlに対する設定の監視情報を更新します。<br />
     *
     * @param tc YCBTabControl
     */
    void setTabControl(YCBTabControl tc) {
        mTabControl = tc;
        // Applies console and orientation to the new tab control at once, without waiting for the
        // next update().
        updateTabControlSettings();
    }

    final void updateTabControlSettings() {
        // Returns without doing anything if there is no tab control, or if its activity is null or
        // finishing.
        if (mTabControl == null) {
            return;
        }
        YCBBrowserActivity a = mTabControl.getBrowserActivity();
        if ((a == null) || a.isFinishing()) {
            return;
        }

        // The error console is shown only when both debug settings and the console flag are on.
        a.setShouldShowErrorConsole(showDebugSettings && showConsole);
        a.setRequestedOrientation(screenOrientation(mLockState));
    }

    private static final int screenOrientation(YJALockState lockState) {

        // Each of the five constants has its case; the default branch throws only for a value
        // outside them.
        switch (lockState) {
            case NONE:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case REVERSE_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case REVERSE_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                throw new IllegalStateException("lockState : " + lockState.name());
        }
    }

    private String getFactoryResetHomeUrl(Context context) {
        // The factory home page comes from the string resource, used both on first load and on
        // reset.
        return context.getResources().getString(R.string.homepage_base);
    }

    /**
     * Sets the defaults for the flags and the user agent only; text size, zoom, home URL, layout
     * and the debug flags other than showDebugSettings keep their current values. Called by the
     * constructor and by resetDefaultPreferences.
     */
    private void reset() {
        loadsImagesAutomatically = true;
        javaScriptEnabled = true;

        pluginState = YCBHiddenAPIs.YCBPluginState.OFF;

        javaScriptCanOpenWindowsAutomatically = false;
        mShowSecurityWarnings = true;
        mRememberPasswords = true;
        saveFormData = true;
        openInBackground = false;
        mAutoFitPage = true;

        mLockState = YJALockState.NONE;
        loadsPageInOverviewMode = true;

        showDebugSettings = false;

        appCacheEnabled = true;
        databaseEnabled = true;
        domStorageEnabled = true;
        mGeolocationEnabled = true;
        workersEnabled = true;

        mUserAgent = makeDefaultUserAgent();
    }

    private String makeDefaultUserAgent() {
        // make default user agent
        Context context = YApplicationBase.getInstance();
        // Builds the base browser user agent, then " YJApp-ANDROID ", the package name, "/" and
        // the version name; for package com.example.app at version 1.2 the string ends
        // "YJApp-ANDROID com.example.app/1.2".
        String ua = new StringBuilder().append(
                YApplicationBase.getBrowserUserAgent())
                .append(" YJApp-ANDROID ")
                .append(context.getPackageName())
                .append("/").toString();
        // If the package lookup fails, the trace is printed and the string ends with the bare "/".
        try {
            ua += context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ua;
    }

    /**
     * 設定画面レイアウトを定義しているXMLファイルIDを設定します。
     *
     * @param context コンテキストを設定
     * @param defaultValueXml 設定レイアウトを定義しているXMLファイルID
     */
    public void setDeaultPreference(Context context, int defaultValueXml) {
        // Only stores the id; it takes effect at the next loadFromDb, onCreatePreferenceActivity
        // or resetDefaultPreferences call.
        mDefaultValueXml = defaultValueXml;
    }

    /**
     * 設定の変更を通知します。<br />
     */
    void update() {
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // again, so both calls are needed on each update.
        setChanged();
        notifyObservers();
    }

    /**
     * トップページのURLを変更します。
     * 
     * @param context コンテキストを設定
     * @param homepage 設定するURL
     */
    public void writeHomePagePreferences(Context context, String homepage) {
        // Writes the file and the field but does not notify the Observers.
        final SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(YCBSettings.PREF_HOMEPAGE, homepage);
        YCBHiddenAPIs.applyOrCommit(edit);
        mHomeUrl = homepage;
    }

    /**
     * YCBSettingsインスタンスを返却します。
     * 
     * @return YCBSettingsインスタンス
     */
    @YSupported
    public static YCBSettings getInstance() {
        if (sSingleton == null) {
            sSingleton = new YCBSettings();
        }
        return sSingleton;
    }

    /**
     * GUIの設定を行います。<br />
     * YCBSettingsPreferenceActivityのonCreateでこのメソッドを呼び出してください。<br />
     * @param activity PreferenceActivity インスタンス
     */
    @YSupported
    public void onCreatePreferenceActivity(PreferenceActivity activity) {
        // Points the activity at the same file that loadFromDb reads, so edits land there;
        // loadFromDb must have set mPrefFilename first.
        activity.getPreferenceManager().setSharedPreferencesName(mPrefFilename);
        activity.addPreferencesFromResource(mDefaultValueXml);
    }

    /**
     * 設定画面のプリファレンスに合わせて設定情報を更新します。<br />
     * YCBSettingsPreferenceActivityのonPauseでこのメソッドを呼び出してください。<br />
     *
     * @param activity PreferenceActivity インスタンス
     */
    @YSupported
    public void onPause(PreferenceActivity activity) {
        // Rereads the preference screen's values into the fields and notifies the Observers, so
        // edits made in the settings screen take effect.
        syncSharedPreferences(activity.getApplicationContext(),
                activity.getPreferenceScreen().getSharedPreferences());
    }

    /**
     * アプリケーションのすべてのWebViewのキャッシュを削除します。<br />
     * UI以外からは呼び出さないでください。<br />
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearCache(Context context) {
        // Removes every stored site icon, then clears the cache, disk files included, through the
        // current WebView if a tab control and WebView exist.
        WebIconDatabase.getInstance().removeAllIcons();

        if (mTabControl != null) {
            WebView w = mTabControl.getCurrentWebView();
            if (w != null) {
                w.clearCache(true);
            }
        }
    }

    /**
     * アプリケーション内のcookieをすべて削除します。<br />
     * UI以外からは呼び出さないでください。<br />
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * アプリケーション内のform dataをすべて削除します。<br />
     * UI以外からは呼び出さないでください。<br />
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearFormData(Context context) {
        // Clears the stored form data, then also clears the current top WebView's form data when
        // one exists.
        WebViewDatabase.getInstance(context).clearFormData();
        if (mTabControl != null) {
            WebView current = mTabControl.getCurrentTopWebView();
            if (current != null) {
                current.clearFormData();
            }
        }
    }

    /**
     * アプリケーション内のpasswordをすべて削除します。<br />
     * UI以外からは呼び出さないでください。<br />
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearPasswords(Context context) {
        // Clears both saved site passwords and saved HTTP auth credentials.
        final WebViewDatabase db = WebViewDatabase.getInstance(context);
        // Note: we clear HTTP auth passwords too on this menu option
        db.clearUsernamePassword();
        db.clearHttpAuthUsernamePassword();
    }

    /**
     * WebStorageに保存された全ての情報を削除します。
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearDatabases(Context context) {
        // Deletes all data held by WebStorage, such as databases and app-cache data.
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * ジオローケーションに登録された情報を削除します。
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void clearLocationAccess(Context context) {
        // Removes every stored geolocation permission, so sites must ask again.
        GeolocationPermissions.getInstance().clearAll();
    }

    @YSupported
    public void resetDefaultPreferences(Context context) {
        // The order matters: fields go back to their defaults, the file is emptied, the XML
        // defaults are rewritten (readAgain true), and the home page and cache size are restored.
        // The final sync then reads the fields from the rebuilt file and notifies the Observers.
        // The call to getAppCacheMaxSize needs loadFromDb to have created the size manager.
        reset();
        SharedPreferences neutralPrefs = getSharedPreferences(context);
        YCBHiddenAPIs.applyOrCommit(neutralPrefs.edit().clear());
        PreferenceManager.setDefaultValues(context, mPrefFilename,
                0, mDefaultValueXml, true); // true resets to default.
        writeHomePagePreferences(context, getFactoryResetHomeUrl(context));
        appCacheMaxSize = webStorageSizeManager.getAppCacheMaxSize();
        syncSharedPreferences(context, neutralPrefs);
    }

    // Getter/Setters

    /**
     * TextSizeを返却します。<br />
     *
     * @return TextSize
     */
    @YSupported
    public WebSettings.TextSize getTextSize() {
        return mTextSize;
    }

    /**
     * TextSizeを設定します。
     *
     * @param size 設定するテキストサイズ
     */
    @YSupported
    public void setTextSize(WebSettings.TextSize size) {
        // Setters of this kind change only the field; call commit(context) to store the value and
        // notify the Observers.
        mTextSize = size;
    }

    @YSupported
    public String getTextSizeRaw() {
        return mTextSize.name();
    }

    @YSupported
    public void setTextSizeRaw(final String str) {
        // Throws IllegalArgumentException if str names no TextSize constant.
        mTextSize = WebSettings.TextSize.valueOf(str);
    }

    /**
     * トップページのURLを取得します。
     *
     * @return URL
     */
    @YSupported
    public String getHomePage() {
        return mHomeUrl;
    }

    /**
     * トップページのURLを変更します。
     *
     * @param homepage 設定するURL
     */
    @YSupported
    public void setHomePage(String homepage) {
        mHomeUrl = homepage;
    }

    /**
     * 画面のロック状態を返却します。<br />
     *
     * @return ロック状態
     */
    @YSupported
    public YJALockState getLockScreen() {
        return mLockState;
    }

    /**
     * ロックを変更します。
     *
     * @param lock ロック状態
     */
    @YSupported
    public void setLockScreen(YJALockState lock) {
        mLockState = lock;
    }

    @YSupported
    public void setLockScreenEnabled(Context context) {
        // Locks the screen to the current display rotation, for example ROTATION_90 to LANDSCAPE;
        // any other value gives NONE. Like the other setters, it neither stores the value nor
        // notifies.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = display.getOrientation();
        switch (orientation) {
            case Surface.ROTATION_0:
                mLockState = YJALockState.PORTRAIT;
                break;
            case Surface.ROTATION_90:
                mLockState = YJALockState.LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                mLockState = YJALockState.REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                mLockState = YJALockState.REVERSE_LANDSCAPE;
                break;
            default:
                mLockState = YJALockState.NONE;
        }
    }

    @YSupported
    public String getLockScreenRaw() {
        return mLockState.name();
    }

    @YSupported
    public void setLockScreenRaw(final String lockRaw) {
        // Throws IllegalArgumentException if lockRaw names no YJALockState constant.
        mLockState = YJALockState.valueOf(lockRaw);
    }

    /**
     * デフォルトのズーム密度を返却します。<br />
     *
     * @return ズーム密度
     */
    @YSupported
    public WebSettings.ZoomDensity getDefaultZoom() {
        return mDefaultZoom;
    }

    /**
     * デフォルトのズーム密度を設定します。
     *
     * @param zoom ズーム密度
     */
    @YSupported
    public void setDefaultZoom(WebSettings.ZoomDensity zoom) {
        mDefaultZoom = zoom;
    }

    @YSupported
    public String getDefaultZoomRaw() {
        return mDefaultZoom.name();
    }

    @YSupported
    public void setDefaultZoomRaw(String defaultZoomRaw) {
        // Throws IllegalArgumentException if defaultZoomRaw names no ZoomDensity constant.
        mDefaultZoom = WebSettings.ZoomDensity.valueOf(defaultZoomRaw);
    }

    /**
     * ブラウザ画面に合わせた表示にするかを判定します。
     *
     * @return 合わせる場合はtrue.
     */
    @YSupported
    public boolean isAutoFitPage() {
        return mAutoFitPage;
    }

    /**
     * ブラウザ画面に合わせた表示にするかの設定を行います。
     *
     * @param autoFitPage ブラウザ画面に合わせた表示にするか
     */
    @YSupported
    public void setAutoFitPage(boolean autoFitPage) {
        mAutoFitPage = autoFitPage;
    }

    /**
     * ジオローケーションが許可されているかを判定します。
     *
     * @return 許可されている場合はtrue
     */
    @YSupported
    public boolean isGeolocationEnabled() {
        return mGeolocationEnabled;
    }

    /**
     * ジオロケーションを許可するかの設定を行います。
     *
     * @param enabled ジオロケーションを許可するか
     */
    @YSupported
    public void setGeolocationEnabled(boolean enabled) {
        mGeolocationEnabled = enabled;
    }

    /**
     * パスワードの記憶が許可されているかを判定します。
     *
     * @return 許可されている場合はtrue
     */
    @YSupported
    public boolean isRememberPasswords() {
        return mRememberPasswords;
    }

    /**
     * パスワードの記憶を許可するかの設定をします。
     * @param remember パスワードの記憶を許可するか
     */
    @YSupported
    public void setRememberPasswords(boolean remember) {
        mRememberPasswords = remember;
    }

    /**
     * セキュリティー警告を表示するかを判定します。
     *
     * @return 表示する場合はtrue
     */
    @YSupported
    public boolean isShowSecurityWarnings() {
        return mShowSecurityWarnings;
    }

    /**
     * セキュリティー警告を表示するかの設定を行います。
     *
     * @param showWarnings セキュリティー警告を表示するか
     */
    @YSupported
    public void setShowSecurityWarnings(boolean showWarnings) {
        mShowSecurityWarnings = showWarnings;
    }

    /**
     * ユーザーエージェント文字列を返却します。<br />
     *
     * @return ユーザーエージェント
     */
    @YSupported
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * ユーザーエージェント文字列を設定します。
     *
     * @param ua ユーザーエージェント文字列
     */
    @YSupported
    public void setUserAgent(String ua) {
        mUserAgent = ua;
    }

    public void setSaveFormData(boolean ur) {
        this.saveFormData = ur;
    }

    public boolean getSaveFormData() {
        return saveFormData;
    }
    /**
     * プラグインの状態を設定します。<br />
     * @param state プラグインの状態
     */
    public void setPluginState(String state, Context context) {
        // Unlike the plain setters, this stores the value and notifies the Observers at once; a
        // name with no matching constant throws before anything is written.
        pluginState = YCBHiddenAPIs.YCBPluginState.valueOf(state);
        final SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored with toString and read back in syncSharedPreferences with valueOf, so the two
        // forms must match for the value to load.
        editor.putString(PREF_PLUGIN_STATE, pluginState.toString());
        YCBHiddenAPIs.applyOrCommit(editor);
        update();
    }

    public String getPluginState() {
        return pluginState.toString();
    }

    /**
     * 永続化している設定データを更新します。
     *
     * @param context コンテキストを設定
     */
    @YSupported
    public void commit(Context context) {
        // Writes only these fields; values such as images, JavaScript and popup blocking are read
        // from the file but never written here. update() then pushes the values to every Observer.
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_TEXT_SIZE, mTextSize.name());
        editor.putString(PREF_HOMEPAGE, mHomeUrl);
        editor.putString(PREF_LOCK_SCREEN_STATE, mLockState.name());
        editor.putString(PREF_DEFAULT_ZOOM, mDefaultZoom.name());
        editor.putBoolean(PREF_AUTOFIT_PAGES, mAutoFitPage);
        editor.putBoolean(PREF_ENABLE_GEO, mGeolocationEnabled);
        editor.putBoolean(PREF_REMEMBER_PASSWORDS, mRememberPasswords);
        editor.putBoolean(PREF_SHOW_SECURITY_WARNINGS, mShowSecurityWarnings);
        editor.putBoolean(PREF_SAVE_FORM_DATA, saveFormData);
        editor.putString(PREF_USER_AGENT, mUserAgent);
        editor.putString(PREF_PLUGIN_STATE, pluginState.toString());
        YCBHiddenAPIs.applyOrCommit(editor);
        update();
    }

    /**
     * 永続化ファイルの設定情報を取得します。<br />
     *
     * @param context コンテキストを設定
     * @return 設定情報
     */
    @YSupported
    public SharedPreferences getSharedPreferences(Context context) {
        // Every read and write in this class goes through this file, whose name is set by
        // loadFromDb.
        return context.getSharedPreferences(mPrefFilename, Context.MODE_PRIVATE);
    }
}
