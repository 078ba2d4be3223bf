/*
 * Runs a tabbed in-app web browser on top of YCBBrowserActivity and adds app behaviour around page
 * loads, menus, downloads and account state. mTabWindowUrls holds one URL per tab. initTabUrls
 * rebuilds it from preferences and the launch intent, the tab and page callbacks keep it current,
 * and onPause writes it back. onPreLoadUrl screens every URL before the WebView loads it, refusing
 * some schemes and turning others into login, logout, launcher or new-tab actions. onPageStarted
 * and onPageFinished compare the app's login state with the cookie state, then start a silent
 * re-login or clear cached account data. Static start methods build the launching intents.
 */
package jp.co.weltalin.android.yjtop.browser2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;

import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.common.YDisplayUtils;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.common.YHttpGet;
import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.common.browser.YCBBrowserActivity;
import jp.co.weltalin.android.common.browser.YCBHeader;
import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.common.browser.YCBSettings.YJALockState;
import jp.co.weltalin.android.common.browser.YCBUtils;
import jp.co.weltalin.android.common.browser.YCBWebAddress;
import jp.co.weltalin.android.common.browser.YCBWebView;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.browser.ui.EditUrlActivity;
import jp.co.weltalin.android.toptab.common.util.SmartBeatUtils;
import jp.co.weltalin.android.toptab.common.util.ToptabDistributionUtil;
import jp.co.weltalin.android.toptab.common.util.ToptabScreenUtil;
import jp.co.weltalin.android.toptab.home.provider.AuctionsProvider;
import jp.co.weltalin.android.toptab.home.provider.AuctionsStore;
import jp.co.weltalin.android.toptab.pim.provider.PointProvider;
import jp.co.weltalin.android.toptab.pim.provider.PointStore;
import jp.co.weltalin.android.toptab.search.ui.ToptabSearchActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingBrowserActivity;
import jp.co.weltalin.android.toptab.ymobile.YmobileDistributionUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkFragmentActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser.YJABrowserUtils;
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Activity;
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3DialogActivity;
import jp.co.weltalin.android.yjtop.browser2.download.YJADownloadManager;
import jp.co.weltalin.android.yjtop.browser2.download.YJADownloadManager9;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.search.YJASearchUtils;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.uicommon.YJAImeStateCheckLinearLayout;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop.utils.YJAWebClipUtils;
import jp.co.weltalin.android.yjtop2.common.UrlLauncher;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.push.PushSportsOptinActivity;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;
import jp.co.weltalin.android.yjtop2.yconnect.DeleteTokenActivity;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * Serves as the click listener for the footer buttons and as the IME state listener, so the footer
 * is hidden while the soft keyboard is shown (onShow) and restored when it hides (onHide).
 */
public class YJATabBrowserActivity2 extends YCBBrowserActivity implements View.OnClickListener, YJAImeStateCheckLinearLayout.StateListener {

    private static final String ABOUT_BLANK = "about:blank";
    private static final String URI_SCHEME_JAVASCRIPT = "javascript";
    private static final String TAG = YJATabBrowserActivity2.class.getSimpleName();
    /**
     * Caps the number of tabs kept in mTabWindowUrls; the window-count icons are looked up as
     * drawables named toptab_browser_window_1 through toptab_browser_window_8, so counts outside
     * 1..8 get no icon.
     */
    static final int MAX_WINDOW_SIZE = 8;
    /**
     * Request code for EditUrlActivity; its result is handled in onActivityResult, which opens the
     * entered URL after validating it.
     */
    static final int EDIT_URL = 100;
    /**
     * Computed once when the class loads; onCreate writes it into the settings whenever they hold
     * a different home page, and initTabUrls uses it as the only tab when no URL is saved or
     * supplied.
     */
    static final String HOME_PAGE_URL = ToptabDistributionUtil.createForwardUrl(new YJADistribusionUtils(), "newtab", "http://www.weltalin.co.jp/");
    private static final int MSG_SHOW_NETERROR = 0;

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    private String mCurrentUrl;
    private String mYid;
    private YJASearchHeaderLayout mSearchHeaderLayout;
    private View mFrameFooter;
    /**
     * Maps the integer resources read in onConfigurationChanged to visibility constants, so those
     * resources must hold 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] VISIBILITY_VALUES = new int[] { View.VISIBLE, View.INVISIBLE, View.GONE };
    private int mPrevMenu;
    /**
     * L cookie seen at the previous onPageStarted; while it is empty the cookie-change re-login
     * check is skipped, so the first page start only records it.
     */
    private String mLastLcookie = "";
    /**
     * True while the window list is shown; setUrlTitle, showSearchHeader and showFooter check it
     * so that headers and footer stay hidden until removeWindowListView clears it.
     */
    private boolean mShowWindowListFlag = false;
    /**
     * Runnables posted here run one after another on the shared background looper, keeping
     * preference writes and history inserts off the UI thread and in order.
     */
    private Handler mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());
    /**
     * Index-aligned with the browser tabs; onOpenedTab and onClosedTab insert and remove entries,
     * onPageStarted overwrites the current tab's entry, and onPause persists the list.
     */
    private final List<String> mTabWindowUrls = new ArrayList<String>(MAX_WINDOW_SIZE);
    /**
     * Set when the user leaves for the home screen through onMenuYahoo or the action-bar Up
     * button, so onPause keeps the current tab in the saved list instead of dropping it.
     */
    private boolean mOnClickMenuYahoo = false;
    /**
     * Passed to YJALauncherHelper.launchSlideSearch; initTabUrls sets it from the launch extra or
     * from the slide-search page URL.
     */
    private int mOptInType = 0;
    private YJAImeStateCheckLinearLayout mImeStateCheckLayout;
    private SmartSensorManager mSmartSensorManager;
    
    /**
     * Allows one silent re-login from onPageStarted; it is cleared when that login is attempted
     * and set again only by a result for request code 1061.
     */
    private boolean mRequestLoginFlag = true;
    /**
     * Allows one logout from the yj-1xugh scheme; it is cleared when logout starts and set again
     * when the logout result (request code 1064) arrives.
     */
    private boolean mDeleteCookieFlag = true;

    /**
     * Static, so the value is shared by every instance. onUserLeaveHint sets it, and together with
     * sHomeButtonClicked it lets onWindowFocusChanged detect a return after the home button.
     */
    private static boolean sUserLeaveHintFlg = false;
    private static boolean sHomeButtonClicked = false;

    /**
     * Object.hashCode may be negative and Java's remainder keeps the sign, so this value lies
     * anywhere from -254 to 254.
     */
    public static final int REQ_CODE = YJATabBrowserActivity2.class.hashCode() % 255;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // SmartSensorの開始
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());

        // PVカウントを送る
        YJAAdSdkUtil.sendPvCount("2080306403");

        // A web-search intent is rewritten to ACTION_VIEW with the built search URL and stored
        // back with setIntent, so initTabUrls later reads that URL as the page to open; with an
        // empty query the data is left unchanged.
        final Intent intent = getIntent();
        // GoogleのWeb検索からきたときの処理
        if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            // 検索語をURLに変換してアプリで開く
            intent.setAction(Intent.ACTION_VIEW);
            String connectionurl = getUrlFromWebSearchIntent(intent);
            if (connectionurl != null) {
                intent.setData(Uri.parse(connectionurl));
            }
            setIntent(intent);
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // rd送信
            YJAAdSdkFragmentActivity.sendRd(this);
        }
        // ハードウェアアクセラレーションを有効にする
        if (Build.VERSION.SDK_INT > 10) {
            // Hardware acceleration is requested only on API levels above 10.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;
        // The layout resources are registered before super.onCreate runs. Because a finally block
        // runs even after the catch's return, super.onCreate is called on every path, as Activity
        // requires, and a failure there also aborts creation.
        try {
            setWebContentView(R.layout.browser3_tab_content);
            setHeaderRes(R.layout.toptab_browser3_tab_header_title_view);
            setHeaderEditRes(R.layout.toptab_browser3_header_edit);
            setFindRes(R.layout.toptab_browser3_find);
        } catch (Exception ex) {
            abortOnCreate();
            return;
        } finally {
            try {
                // super.onCreateの実行
                super.onCreate(savedInstanceState);
            } catch (Exception ex) {
                abortOnCreate();
                return;
            }
        }

        // Settings are adjusted on the background looper. Remember-passwords is forced off
        // whenever READ_PHONE_STATE is in use, and the home page is rewritten to HOME_PAGE_URL
        // whenever it differs, each change committed right away.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                /*
                 * READ_PHONE_STATEを使用する場合はパスワードを記憶する設定を強制的にfalseに変更する
                 */
                if (YCBUtils.isUseReadPhoneState() && mSettings.isRememberPasswords()) {
                    mSettings.setRememberPasswords(false);
                    mSettings.commit(getApplicationContext());
                }
                if (!TextUtils.equals(mSettings.getHomePage(), HOME_PAGE_URL)){
                    mSettings.writeHomePagePreferences(getApplicationContext(), HOME_PAGE_URL);
                }
            }
        });
        setWindowListView(YJAThumbnailWindowListView.class);

        // Registers this activity for IME state changes; onPause removes the listener once the
        // activity is finishing.
        mImeStateCheckLayout = (YJAImeStateCheckLinearLayout) findViewById(R.id.toptab_frame_parent);
        mImeStateCheckLayout.setOnStateChange(this);

        // フッターボタンのクリックイベント
        if (mFrameFooter != null) {
            findViewById(R.id.toptab_browser_next_page).setOnClickListener(this);
            findViewById(R.id.toptab_browser_menu).setOnClickListener(this);
            findViewById(R.id.toptab_browser_bookmark).setOnClickListener(this);
            findViewById(R.id.btn_window_list).setOnClickListener(this);
            findViewById(R.id.toptab_browser_prev_page).setOnClickListener(this);
        }
        // Runs after super.onCreate, so the tabs it loads through loadUrl are created by the base
        // activity's setup.
        initTabUrls();
        // The footer starts hidden in landscape; later rotations are handled by
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFooter(false);
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // ヘッダーのあとで背景を消す
        Window window = getWindow();
        window.setBackgroundDrawable(null);
    }

    /**
     * onCreate 異常終了時の処理。
     */
    private void abortOnCreate() {
        // Shows the creation-error toast and finishes; onCreate returns right after calling this,
        // so no further setup runs.
        ToastUtil.showOnCreateError(getApplicationContext());
        finish();
    }

    @Override
    protected void setTitleBar(YCBWebView webView, YCBHeader header) {
        // Puts the header into the action bar as its custom view; a null header leaves the action
        // bar as it is.
        ActionBar ab = getActionBar();
        if (header != null) {
            ab.show();
            ab.setCustomView(header);
            ab.setDisplayShowCustomEnabled(true);
        }
    }

    // 前回開いていたウィンドウのurlを初期表示する
    private void initTabUrls() {
        // Merges the saved tabs with the intent's URL. For example, with saved [A, B, C],
        // lastWindow 1, new-window mode off and intent URL U, the list becomes [A, U, C] and tab 1
        // is the focused one. With new-window mode on and 8 saved tabs, U replaces index 7; with
        // fewer than 8, U is appended and becomes the focused tab.
        Intent intent = getIntent();
        Uri data = intent.getData();
        String url = "";
        // Uri.EMPTY, as sent by start(Activity), counts as no URL, so the saved tabs are restored
        // without adding one.
        if (data != null && data != Uri.EMPTY) {
            url = data.toString();
        }
        boolean isShowNewWindow = !TextUtils.isEmpty(url);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The opt-in type defaults to 0 when the extra is absent; a match on the slide-search
            // page URLs below overrides it.
            mOptInType = extras.getInt("EXTRA_SLIDE_OPTIN_TYPE", 0);
        }
        // The push and notice variants of the slide-search info page each choose one of two opt-in
        // types, depending on whether the slide-search suggestion was already shown (5 or 6 for
        // push, 7 or 8 for notice).
        if ("http://promo.smartapp.weltalin.co.jp/yjapp/slidesearch/info.html?type=push".equals(url)) {
            if (!sPref.isSuggestSlideSearchShowed()) {
                mOptInType = 5;
            } else {
                mOptInType = 6;
            }
        } else if ("http://promo.smartapp.weltalin.co.jp/yjapp/slidesearch/info.html?type=notice".equals(url)) {
            if (!sPref.isSuggestSlideSearchShowed()) {
                mOptInType = 7;
            } else {
                mOptInType = 8;
            }
        }

        // Preferencesからアプリ設定値を取得
        boolean isNewWindow = sPref.isBrowserOpenNewWindow();
        int lastWindow = sPref.getBrowserLastWindow();
        mTabWindowUrls.clear();
        mTabWindowUrls.addAll(sPref.getBrowserWindowUrlList());

        // ウィンドウ内のurlを設定
        if (isNewWindow) {
            if (MAX_WINDOW_SIZE <= mTabWindowUrls.size() && isShowNewWindow) {
                // ウィンドウ数がMAXであれば末尾を上書き
                mTabWindowUrls.set(MAX_WINDOW_SIZE - 1, url);
            } else if (isShowNewWindow) {
                // 新規ウィンドウを作成して開く
                mTabWindowUrls.add(url);
            }
        } else {
            if (isShowNewWindow) {
                // When the saved last window index is no longer valid, the URL is appended and
                // lastWindow moves to the new tab; for example, with two saved tabs and lastWindow
                // 5, lastWindow becomes 2.
                if (0 <= lastWindow && lastWindow < mTabWindowUrls.size()) {
                    // 指定のウィンドウが開いている場合は上書き
                    mTabWindowUrls.set(lastWindow, url);
                } else {
                    // 指定のウィンドウが開いていない場合には新規作成
                    lastWindow = mTabWindowUrls.size();
                    mTabWindowUrls.add(url);
                }
            }
        }
        // An empty list after merging, meaning nothing saved and no intent URL, gets a single
        // home-page tab so at least one tab is always loaded.
        if (mTabWindowUrls.size() == 0) {
            mTabWindowUrls.add(HOME_PAGE_URL);
        }
        int count = mTabWindowUrls.size();
        int pos;
        // Focus goes to the newly added last tab in new-window mode; otherwise it goes to
        // lastWindow, which may have been moved to an appended tab above.
        if (isShowNewWindow && isNewWindow) {
            pos = count - 1;
        } else {
            pos = lastWindow;
        }

        for (int i = 0; i < count; i++) {
            // Every tab is loaded in order, with the third argument true for each tab except the
            // one at pos.
            loadUrl(i, mTabWindowUrls.get(i), i != pos);
        }
        // ウィンドウ数を通知
        onWindowCountChange(getWindowCount());
    }

    @Override
    protected boolean onClosedTab(int window) {
        // Removes the closed tab's entry to keep the list aligned with the tabs; an index outside
        // the list changes nothing.
        if (0 <= window && window < mTabWindowUrls.size()) {
            mTabWindowUrls.remove(window);
        }
        return super.onClosedTab(window);
    }

    @Override
    protected boolean onOpenedTab(int window, String url) {
        // Inserts at the tab's position so later indices shift with the tabs; an index outside the
        // list appends instead.
        if (0 <= window && window < mTabWindowUrls.size()) {
            mTabWindowUrls.add(window, url);
        } else {
            mTabWindowUrls.add(url);
        }
        return super.onOpenedTab(window, url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a sensor session that onStop ends, so sessions pair with each start/stop cycle.
        mSmartSensorManager.startSession("browser");
    }
    @Override
    protected void onResume() {
        super.onResume();

        // bcookieの同期を開始
        AdViewForInstance.startSyncBcookie(getApplicationContext());

        // Refreshes the YID that onMenuLogin uses to pick login or logout and that onPageStarted
        // uses in its cookie-change check.
        mYid = YJAYConnect.getYid();

        changeHeaderSearchQuery();
        
        // Both flags survive only when onUserLeaveHint and a later focus loss were both seen; this
        // keeps the pair for onWindowFocusChanged to detect the return from the home screen, and
        // clears any partial state otherwise.
        if (sUserLeaveHintFlg && sHomeButtonClicked) {
            // ホームボタン押下後はフラグを保持する
        } else {
            sUserLeaveHintFlg = false;
            sHomeButtonClicked = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // bcookieの同期を終了
        AdViewForInstance.stopSyncBcookie();
        SmartBeatUtils.addExtraUrl("");

        // When finishing, other than by leaving for the home screen, the current tab is dropped
        // from the saved list and the index moves to the previous tab. For example, tabs [A, B, C]
        // with index 2 save [A, B] and last window 1, and index 0 becomes -1, which saves last
        // window 0.
        int index = getCurrentTabIndex();
        if (isFinishing() && !mOnClickMenuYahoo) {
            // 終了時は現在のウィンドウを保存対象から外す
            if (0 <= index && index < mTabWindowUrls.size()) {
                mTabWindowUrls.remove(index);
                index--;
            }
        }
        // ウィンドウのurl状態を保存
        sPref.setBrowserWindowUrlList(mTabWindowUrls);
        // An index outside the saved list is stored as 0, so initTabUrls never receives a negative
        // last window from here.
        if (0 <= index && index < mTabWindowUrls.size()) {
            sPref.setBrowserLastWindow(index);
        } else {
            sPref.setBrowserLastWindow(0);
        }
        if (isFinishing()) {
            mImeStateCheckLayout.setOnStateChange(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Header elements are shown or hidden according to integer resources, each in 0..2, which
        // are then mapped through VISIBILITY_VALUES.
        ViewGroup customView = (ViewGroup) getActionBar().getCustomView();
        if (customView != null) {
            // 表示/非表示の設定をとってくる
            final int btnSearchVisibilityPort = getResources().getInteger(R.integer.toptab_browser_port_btn_search_search_show);
            final int btnSearchVisibilityLand = getResources().getInteger(R.integer.toptab_browser_land_btn_search_search_show);

            // btnSearchと検索クエリ表示の表示/非表示を設定
            int val1 = VISIBILITY_VALUES[btnSearchVisibilityPort];
            int val2 = VISIBILITY_VALUES[btnSearchVisibilityLand];
            customView.findViewById(R.id.toptab_browser_search_btn).setVisibility(val2);
            TextView searchTitle = (TextView) customView.findViewById(R.id.toptab_browser_search_query_text);
            searchTitle.setVisibility(val1);

            ViewGroup.LayoutParams searchTitlelayoutParams = customView.findViewById(R.id.toptab_browser_search_query_text).getLayoutParams();
            searchTitlelayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toptab_header_search_query_text_width);
            searchTitle.setLayoutParams(searchTitlelayoutParams);
        }
        // フッタ
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showFooter(true);
        } else {
            showFooter(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The entered URL is validated first, since the YCBWebAddress constructor throws on a
        // malformed address; a URL that passes opens in a newly started browser activity, and a
        // rejected one is ignored.
        switch (requestCode) {
        case EDIT_URL:
            if (resultCode == Activity.RESULT_OK) {
                String vurl = intent.getStringExtra("result");
                if (vurl == null) {
                    return;
                }
                try {
                    // 入力されたURLのチェック
                    new YCBWebAddress(vurl);
                    // 入力されたURLでブラウザを起動
                    YCBBrowserActivity.start(this, getClass(), vurl);
                } catch (Exception e) {
                    // 入力されたURLに問題があれば何もしない
                }
            }
            break;
        }

        // A result code of 1 from any request finishes this activity with the same code, passing
        // it back to the caller; the request-code switch below still runs afterwards.
        if (resultCode == 1) {
            // resultCodeが1であれば終了する
            setResult(resultCode);
            finish();
        }

        switch (requestCode) {
        // Result of the login started with request code 1063. With no pending return URL the
        // activity shows a completion toast (when logged in) and finishes; otherwise it reloads
        // mCurrentUrl in the current tab. Either way the login-dependent data updates are
        // triggered.
        case 1063:
            // ログイン後遷移先が指定されていなければ終了し、指定されていればそのページを開く
            if (TextUtils.isEmpty(mCurrentUrl)) {
                if (YJAYConnect.isLogin()) {
                    String message = getString(R.string.toptab_login_complete);
                    Toast.makeText(this, YJAYConnect.getYid() + message, Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                super.loadCurrentTab(mCurrentUrl);
            }
            DataUpdaterService.performSectionId(-10006);
            DataUpdaterService.performQuriosity(true);
            DataUpdaterService.performPushOptionLogin();
            break;
        // Re-arms the one-shot silent re-login in onPageStarted.
        case 1061:
            //再度ログインフラグ
            mRequestLoginFlag = true;
            break;
        // Re-arms the one-shot logout in onPreLoadUrl and reloads the page that was open.
        case 1064:
            // Cookie消去後にページを更新
            mDeleteCookieFlag = true;
            super.loadCurrentTab(mCurrentUrl);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // finish() のあと呼ばれる
        super.onDestroy();
        // Clears the static home-button flags so a later instance does not start with stale
        // values.
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected Dialog getNetWorkDialog() {
        // Builds a message dialog with the shared network-error text.
        return YDialogUtils.buildMessageDialog(this, R.string.toptab_common_alert_network_message, null);
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception thrown during the base back handling is logged and the activity
            // finishes instead of crashing.
            super.onBackPressed();
        } catch (Exception e) {
            // 例外発生時は終了する
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenuInner(Menu menu) {
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.toptab_browser_menu, menu);
        // ウィンドウ数表示ボタンのアイコンを変更する
        int windowCount = getWindowCount();
        // The window-list icon is chosen by name from the tab count, for example 3 tabs selects
        // the drawable toptab_browser_window_3; counts outside 1..8 keep the menu's default icon.
        if (windowCount > 0 && windowCount < (MAX_WINDOW_SIZE + 1)) {
            Resources resources = getResources();
            String resourceName = "toptab_browser_window_" + windowCount;
            int imageResId = resources.getIdentifier(resourceName, "drawable", getPackageName());
            MenuItem item = menu.findItem(R.id.menu_browser_window_list);
            item.setIcon(imageResId);
        }
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int itemId = item.getItemId();
        // Cases that break only send a log signal and then fall through to the base class handling
        // at the end; cases that return handle the item here.
        switch (itemId) {
        case android.R.id.home:
            // ActionBarレイアウトのdisplayHomeAsUpEnabledをtrueにしたときのBackボタン
            mOnClickMenuYahoo = true;
            YJASrdService.sendRdsigBrowserUpButton();
            NavUtils.navigateUpFromSameTask(this);
            return true;
        case R.id.menu_browser_home:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_BACK);
            break;
        case R.id.menu_browser_forward:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_FORWARD);
            break;
        case R.id.menu_browser_bookmarks:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_BOOKMARK);
            break;
        case R.id.menu_browser_history:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_HISTORY);
            break;
        case R.id.menu_browser_settings:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_SETTING);
            break;
        case R.id.menu_browser_add_bookmark:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_ADD_BOOKMARK);
            break;
        case R.id.menu_browser_window_list:
            YJASrdService.sendRdsigBrowserWindowList();
            break;
        case R.id.menu_browser_share:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_SHARE);
            break;
        case R.id.menu_browser_launch_site_search:
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_SITESEARCH);
            break;
        case R.id.menu_browser_launch_external_app:
            YJASrdService.sendSrdBrowserMenu("openbrowser");
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_OPEN_BROWSER);
            launchBrowser(getCurrentUrl());
            return true;
        case R.id.menu_browser_register_later: {
            YJASrdService.sendSrdBrowserMenu("readitlater");
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_ADD_READLATER);
            // The article is stored immediately without an image. The screenshot is taken here on
            // the UI thread, where the WebView must be read, and saving it and fetching the web
            // clip run in the background.
            WebView webView = getCurrentWebView();
            final String url = webView.getUrl();

            if (TextUtils.isEmpty(url)) {
                return false;
            }
            final String title = getCurrentTitle();

            ReadItLaterProvider.addReadItLaterArticle(title, url, null);
            final Bitmap bitmap = YJABrowserUtils.createScreenshot(webView);

            // スクリーンショットの保存とWebクリップの取得は時間がかかるので別スレッドで処理
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbnail = bitmap;
                    if (thumbnail == null) {
                        thumbnail = YBitmapFactory.decodeResource(getResources(), R.drawable.toptab_launcher_launch_browser);
                    }
                    String localImageUril = YJABrowserUtils.saveScreenshot(url, thumbnail);
                    thumbnail.recycle();

                    YHttpGet httpClient = new YHttpGet();

                    String webClipPath = YJAWebClipUtils.downloadWebClipUrl(httpClient, url, null);
                    // Webクリップが取得できればそちらを使う
                    String insertPath = (webClipPath == null) ? localImageUril : webClipPath;
                    // 画像データを更新
                    ReadItLaterProvider.updateReadItLaterArticle(title, url, insertPath);

                    // 画像情報を更新したあとローカルのスクリーンショットは削除する
                    if (webClipPath != null) {
                        new File(localImageUril).delete();
                    }
                    // Shuts the connection manager down so the one-off client releases its
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                }
            });
            return true;
        }
        case R.id.menu_browser_prev_page: // メニューを閉じる
            onOptionsMenuClosed(null);
            return true;
        case R.id.toptab_browser_menu_item_share: // リンクのコピー
            onMenuCopyLink();
            return true;
        case R.id.toptab_browser_menu_item_lock: // ページをロックボタン
            onMenuLock();
            return true;
        // Leaves for the home screen and finishes, then still falls through to the base class
        // handling below.
        case R.id.toptab_browser_menu_item_yahoo_top: // Yahoo!のトップボタン
            onMenuYahoo();
            break;
        case R.id.toptab_browser_menu_item_launch_search: // 検索ボタン
            ToptabSearchActivity.start(this, 1, true);
            return true;
        case R.id.toptab_browser_menu_item_login: // ログイン(ログアウト)ボタン
            onMenuLogin();
            return true;
        case R.id.toptab_browser_menu_item_settings: // ブラウザメニュー設定
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_SETTING);
            SettingBrowserActivity.startActivityFromSetting(this);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected boolean onMenuPreference(MenuItem item) {
        SettingActivity.startActivity(this);
        return true;
    }

    @Override
    public void onCreateContextMenuInner(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // The footer menu button gets the bookmark menu with its title; any other view gets the
        // web view context menu.
        switch (v.getId()) {
        case R.id.toptab_browser_menu:
            inflater.inflate(R.menu.toptab_browser_bookmark_menu, menu);
            menu.setHeaderTitle(R.string.toptab_browser_header_bookmark);
            break;
        default:
            inflater.inflate(R.menu.toptab_browser_webview_menu, menu);
            break;
        }
    }

    @Override
    protected void onCreateContextMenuImageAnchor(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, String imgurl) {
        super.onCreateContextMenuImageAnchor(menu, v, menuInfo, imgurl);
        onCreateContextMenuImage78(menu);
    }

    @Override
    protected void onCreateContextMenuImage(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, String imgurl) {
        super.onCreateContextMenuImage(menu, v, menuInfo, imgurl);
        onCreateContextMenuImage78(menu);
    }

    /**
     * Shared by the image and image-anchor context menus: hides the image download entry on API
     * levels below 9 (GINGERBREAD), when the item exists.
     */
    private void onCreateContextMenuImage78(ContextMenu menu) {
        // API 9未満では画像をダウンロードするメニューを非表示にする
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            MenuItem downloadItem = menu.findItem(R.id.menu_browser_image_download);
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
        }
    }

    @Override
    protected boolean onMenuBookmarks(MenuItem item) {
        YJABookmark3Activity.startActivityFromBrowser(this, 0);
        return true;
    }

    @Override
    protected void onAddBookmark(String url, String title, Bitmap bitmap) {
        // An empty title means no dialog is shown and nothing is logged.
        if (!TextUtils.isEmpty(title)) {
            YJASrdService.sendSrdBrowserMenu("addbookmark");
            YJABookmark3DialogActivity.showAddBookmarkDialog(this, url, title, bitmap);
        }
    }

    @Override
    protected boolean doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // 基底クラスの履歴へのデータの登録を行わない
        return false;
    }

    @Override
    protected boolean onReceivedTitle(WebView view, String title) {
        boolean handled = false;

        // URL, title and favicon are read here on the UI thread, where WebView may be accessed,
        // and only the captured values go to the background task. An empty title falls back to the
        // view's current title.
        if (view != null) {
            final String url = view.getUrl();
            final String content = TextUtils.isEmpty(title) ? view.getTitle() : title;
            final Bitmap favicon = view.getFavicon();

            // 履歴とLookHardAtに登録
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJADataWebHistoryStore.add(url, content, favicon);
                    LookHardAtProvider.updateTitle(url, content);
                }
            });

            // 基底クラスの処理結果を返す
            if (super.onReceivedTitle(view, title)) {
                handled = true;
            }
        }

        // Stays false when the view is null; otherwise it is the base class's result.
        return handled;
    }

    @Override
    protected boolean onReceivedIcon(WebView view, Bitmap icon) {
        boolean handled = false;

        if (view != null) {
            // Captures the page URL and title with the new icon, then updates history and the
            // favicon in the background.
            final String url = view.getUrl();
            final String title = view.getTitle();
            final Bitmap favicon = icon;

            // 履歴とLookHardAtに登録
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJADataWebHistoryStore.add(url, title, favicon);
                    LookHardAtProvider.updateFavicon(url, favicon);
                }
            });

            // 基底クラスの処理結果を返す
            if (super.onReceivedIcon(view, icon)) {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected boolean onReceivedTouchIconUrl(WebView view, String url, boolean precomposed, boolean b) {
        boolean yjaHandled = false;
        // A null view returns false without updating the touch icon; otherwise the icon URL is
        // stored for the page before the base class runs.
        if (view == null) {
            return yjaHandled;
        } else {
            LookHardAtProvider.updateTouchIcon(view.getUrl(), url);
            return super.onReceivedTouchIconUrl(view, url, precomposed, b);
        }
    }

    /** Yahooアプリランチャーの起動スキーム */
    private static final String YAHOO_APP_SCHEME = "yjand";

    @Override
    protected boolean onPreLoadUrl(String url) {
        // falseを返した場合はWebViewで読み込まない
        boolean handled = false;

        if (TextUtils.isEmpty(url)) {
            // 空ならばなにもしない
            return handled;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if ("file".equals(scheme)) {
            // fileスキームは読み込まない
            return handled;
        } else if (URI_SCHEME_JAVASCRIPT.equals(scheme)) {
            // javascriptスキームは実行せずabout:blankを読み込む
            url = ABOUT_BLANK;
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            // On the login page, unless .src is yconnect, the .done target is kept in mCurrentUrl
            // so that the login result for request code 1063 can reload it.
            String from = uri.getQueryParameter(".src");
            if (url.startsWith("https://login.weltalin.co.jp/config/login") && from != null && !from.equals("yconnect")) {
                // mCurrentUrl の中身をログイン完了後のリダイレクト先URLに変更
                // mCurrentUrl の中身は後ほど yconnectでログインをしなおすのに使う
                String to = uri.getQueryParameter(".done");
                if (!TextUtils.isEmpty(to)) {
                    mCurrentUrl = to;
                }
            }
        } else if (YAHOO_APP_SCHEME.equals(scheme)) {
            // Yahooアプリランチャーからの遷移
            if (UrlLauncher.BrowserLauncher.isLaunchable(uri)) {
                // 遷移先URLを新しいタブで開く
                String newUri = UrlLauncher.BrowserLauncher.validateDestinationUrl(uri.getQueryParameter("url"));
                handleNewTab(newUri);
                return handled;
            }
            // ランチャーからブラウザに飛ばない場合
            YJALauncherHelper.launchSlideSearch(getApplicationContext(), url, mOptInType);
            onMenuYahoo();
            return handled;
        } else if ("yj-1xugh".equals(scheme)) {
            // When isRequiredLogin holds, a logout runs once per arming of mDeleteCookieFlag,
            // clearing login-dependent data before the logout with result code 1064; otherwise a
            // login is started with result code 1063. The URL itself is never loaded.
            if (YJAYConnect.isRequiredLogin(url)) {
                // ログアウト処理を開始
                if (mDeleteCookieFlag) {
                    mDeleteCookieFlag = false;
                    DataUpdaterService.performQuriosityWithoutLogin(true);
                    DataUpdaterService.performPushOptionLogout();
                    // YmobileファイルのLogout処理
                    sPref.clearYmobile();

                    DomainRegistry.getInstance().getLoginService().logout(this, 1064, null);
                }
                // パイプライン処理を中断
                return handled;
            } else {
                // ログイン処理を行う: its result returns as 1063.
                YJAYConnect.login(this, 1063);
                // パイプライン処理を中断
                return handled;
            }
        } else if ("kisekae".equals(scheme)) {
            // kisekaeスキームの場合はYahoo!トップを新しいタブで開く
            handleNewTab("http://www.weltalin.co.jp");
            return handled;
        }

        try {
            // GooglePlayやマップのURLは外部アプリで開く
            if (YJALauncherHelper.launchGooglePlay(getApplicationContext(), url) || YJALauncherHelper.launchGMap(getApplicationContext(), url)) {
                return handled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onPreLoadUrl(url);
    }

    @Override
    protected void setUrlTitle(String url, String title) {
        super.setUrlTitle(url, title);
        // While the window list is shown the header is left alone; removeWindowListView
        // recalculates it on close.
        if (!mShowWindowListFlag) {
            changeHeaderLayout(url);
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url, boolean handled) {
        // Returns true, which keeps the WebView from loading, whenever onPreLoadUrl refuses the
        // URL; otherwise the base class decides.
        return onPreLoadUrl(url) ? super.shouldOverrideUrlLoading(view, url, handled) : true;
    }

    @Override
    protected boolean onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        SmartBeatUtils.addExtraUrl(url);
        
        // The current tab's entry is updated to the starting URL, or appended when the index is
        // outside the list, so onPause saves the latest page of each tab.
        int index = getCurrentTabIndex();
        if (0 <= index && index < mTabWindowUrls.size()) {
            mTabWindowUrls.set(index, url);
        } else {
            mTabWindowUrls.add(url);
        }

        // ログアウト時のアカウントログイン再表示対応
        if (!YJAYConnect.isLogin() && CookieUtil.isLogin()
                && !url.startsWith("https://login.weltalin.co.jp/config/login")
                && !url.startsWith("https://auth.login.weltalin.co.jp/yconnect")) {
            if (url.startsWith("yj-1xugh")) {
                return true;
            }
            // 再度ログイン時にもとのページに戻れるようにcurrentUrlを入れておく
            mCurrentUrl = url;
            if (!mRequestLoginFlag) {
                return true;
            }
            // 再ログイン要求フラグを無効にする
            mRequestLoginFlag = false;

            Toast.makeText(this, R.string.yid_login, Toast.LENGTH_LONG).show();
            // 再度アカウントログイン
            YJAYConnect.setAuthzIntent(getIntent());
            Uri uri = YJAYConnect.generateAuthorizationUri("none");

            // Without an authorization URI the method returns before the alarm and data refresh,
            // so neither runs.
            if (uri != null) {
                view.loadUrl(uri.toString());
            } else {
                // uriが無い場合は何もしない
                return true;
            }
            // 通知を再設定
            YJAMailNotificationUtils.startAlarm();
            // リフレッシュ対象データ更新
            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
        }

        // The L cookie changed since the previous page start while a YID is known, so the same
        // silent re-authorization is started; unlike the check above, this one is not limited by
        // mRequestLoginFlag.
        if ((!TextUtils.isEmpty(mLastLcookie) && !TextUtils.isEmpty(mYid)) && !mLastLcookie.equals(CookieUtil.getLCookie())) {
            if (url.startsWith("yj-1xugh")) {
                return true;
            }
            // mLastLcookieとlcookieの値が異なれば再度アカウントログイン
            mCurrentUrl = url;// 再度ログイン時にもとのページに戻れるようにcurrentUrlを入れておく
            Toast.makeText(this, R.string.yid_login, Toast.LENGTH_LONG).show();
            // 再度アカウントログイン
            YJAYConnect.setAuthzIntent(getIntent());
            /*
             * prompt=noneを指定して認証をするが、何もUIは表示しない
             */
            Uri uri = YJAYConnect.generateAuthorizationUri("none");

            if (uri != null) {
                view.loadUrl(uri.toString());
            } else {
                // uriが無い場合は何もしない
                return true;
            }
            // 通知を再設定
            YJAMailNotificationUtils.startAlarm();
            // リフレッシュ対象データ更新
            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
        }
        // ログイン状態が変わった時のトークン処理などが終わってからlcookieを更新する。
        mLastLcookie = CookieUtil.getLCookie();
        // スポーツアラートオプトイン
        PushSportsOptinActivity.startActivity(this, url);

        return false;
    }

    @Override
    protected boolean onPageFinished(final WebView view, String url) {
        boolean yjaHandled = false;
        boolean superHandled = super.onPageFinished(view, url);
        if (view != null) {
            // urlがnullの場合は空文字にする
            if (url == null) {
                url = "";
            }
            // アプリはログイン中だがCookieのログインが切れている場合はログアウト処理
            if (YJAYConnect.isLogin() && !CookieUtil.isLogin()) {
                YJAYConnect.setAuthzIntent(null);
                startActivity(new Intent(this, DeleteTokenActivity.class));

                // UPS
                UpsMailProvider.setUpsMailArticle(0);

                // アプリのロゴ上の通知を消す
                YJAMailNotificationUtils.cancelNotification();
                // 通知を止める
                YJAMailNotificationUtils.stopAlarm();
                // マイオクのデータを削除
                sPref.setDataCacheTime(-10004, 0L);
                AuctionsStore.clear();
                AuctionsProvider.clear();

                // PIM 残高を更新する
                sPref.setDataCacheTime(-10006, 0L);
                PointStore.clear();
                PointProvider.loadPointBalance();

                DataUpdaterService.performQuriosityWithoutLogin(true);
                DataUpdaterService.performPushOptionLogout();
                // YmobileファイルのLogout処理
                sPref.clearYmobile();
            } else {
                // Opening a mail page clears the mail notification and count; opening the auction
                // info page clears the cached auction data.
                if (url.startsWith("http://m.mail.weltalin.co.jp/") || url.startsWith("http://mail.weltalin.co.jp/") || url.startsWith("https://m.mail.weltalin.co.jp/") || url.startsWith("https://mail.weltalin.co.jp/")) {
                    // UPS
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            YJAMailNotificationUtils.cancelNotification();
                            UpsMailProvider.setUpsMailArticle(0);
                        }
                    });
                } else if (url.startsWith("http://user.auctions.weltalin.co.jp/jp/show/myaucinfo")) {
                    // マイオクのデータを削除
                    sPref.setDataCacheTime(-10004, 0L);
                    AuctionsStore.clear();
                    AuctionsProvider.clear();
                }
            }

            // History is written only for a non-empty URL while not finishing; the values are
            // captured here and written on the background looper.
            if (!TextUtils.isEmpty(url) && !isFinishing()) {
                final String pageUrl = url;
                final String title = view.getTitle();
                final Bitmap favicon = view.getFavicon();

                Runnable add = new Runnable() {
                    @Override
                    public void run() {
                        YJADataWebHistoryStore.add(pageUrl, title, favicon);
                        LookHardAtProvider.addOrUpdate(pageUrl, title, favicon);
                    }
                };

                mBackgroundHandler.post(add);
            }
            yjaHandled = superHandled;
        }
        return yjaHandled;
    }

    @Override
    protected void onSearchClick() {
        YJASrdService.sendSrdSearchApp("http://srd.yahoo.jp/yja/yj_app/android/s/web/%s", "in*box");
        // The mode code joins screen size type, orientation type and a trailing "0" as text; for
        // example, a size type of 1 and an orientation type of 2 give "120".
        String mode = "" + ToptabScreenUtil.getScreenSizeType(getResources()) + ToptabScreenUtil.getScreenOrientationType(getResources()) + "0";
        YJASrdService.sendRdsigHeaderSearch(YJASrdService.HEADER_SEARCH_FROM_BROWSER, YJASrdService.HEADER_SEARCH_TYPE_COMMON, mode);
        ToptabSearchActivity.start(this, 1);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        // 閉じる
        case R.id.toptab_browser_prev_page:
            YJASrdService.sendSrdBrowserMenu("x");
            finish();
            break;
        // Yahoo!トップ
        case R.id.toptab_browser_next_page:
            YJASrdService.sendSrdBrowserMenu("y");
            onMenuYahoo();
            break;
        case R.id.toptab_browser_menu:
            // Registers the footer menu button for a context menu and opens it at once;
            // onCreateContextMenuInner then picks the bookmark menu for this view.
            registerForContextMenu(v);
            openContextMenu(v);
            break;
        // ブックマーク
        case R.id.toptab_browser_bookmark:
            YJABookmark3Activity.startActivityFromBrowser(this, 0);
            break;
        // ウィンドウ一覧
        case R.id.btn_window_list:
            YJASrdService.sendRdsigBrowserWindowList();
            showWindowList();
            break;
        default:
            break;
        }
    }

    @Override
    protected boolean onMenuHistory(MenuItem item) {
        YJABookmark3Activity.startActivityFromBrowser(this, 1);
        return true;
    }

    @Override
    protected boolean onMenuShare(MenuItem item) {
        YJASrdService.sendSrdBrowserMenu("share");
        return super.onMenuShare(item);
    }

    /**
     * Toggles the lock: from NONE it enables locking through setLockScreenEnabled, and from any
     * other state it resets to NONE; either way the change is committed.
     */
    private void onMenuLock() {
        YCBSettings settings = YCBSettings.getInstance();
        if (settings.getLockScreen() == YJALockState.NONE) {
            settings.setLockScreenEnabled(this);
        } else {
            settings.setLockScreen(YJALockState.NONE);
        }
        settings.commit(this);
    }

    @Override
    protected boolean onMenuClose(MenuItem item) {
        return super.onMenuClose(item);
    }

    /**
     * YahooTopBtn
     */
    private void onMenuYahoo() {
        // Set before finish so onPause keeps the current tab. The home activity is started in a
        // new task, reset if needed, and this browser finishes.
        mOnClickMenuYahoo = true;

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(intent);
        finish();
    }

    /**
     * ログインボタン ログアウトボタン
     */
    private void onMenuLogin() {
        // Builds the login URL; when a YID is known from onResume it adds logout=1, so the same
        // button logs out. The URL opens in a browser started through start.
        Uri.Builder builder = Uri.parse("https://login.weltalin.co.jp/").buildUpon().appendQueryParameter(".src", "www").appendQueryParameter(".done", "http://www.weltalin.co.jp");
        if (!TextUtils.isEmpty(mYid)) {
            builder.appendQueryParameter("logout", "1");
        }
        Uri uri = builder.build();
        start(this, uri.toString());
    }

    private void launchBrowser(String url) {
        YJALauncherHelper.launchBrowser(getApplicationContext(), url);
    }

    /**
     * リンクのコピー処理を行う
     * 
     */
    private void onMenuCopyLink() {
        String url = getCurrentUrl();

        if (!TextUtils.isEmpty(url)) {
            // クリップボードにコピー
            copyToBrowserBoard(url, getString(R.string.toptab_browser_copy_toast_text_user));
        }
    }

    /**
     * URLをクリップボードにコピーしてToastを表示する
     * 
     * @param url コピーするURL
     * @param msg Toastに表示するメッセージ
     */
    private void copyToBrowserBoard(String url, String msg) {
        // Uses the text-only clipboard service. The toast shows the message, a blank line and the
        // URL, centred on screen.
        ClipboardManager cm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        cm.setText(url);

        Toast toast = Toast.makeText(this, msg + "\n\n" + url, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * ウィンドウ一覧を表示する.
     * 
     */
    @Override
    protected void showWindowList() {
        // The flag is set first so that the footer and search header are hidden and setUrlTitle
        // calls from the base class do not show the headers again.
        mShowWindowListFlag = true;
        showFooter(false);
        super.showWindowList();
        showAddressBar(false);
        showSearchHeader(false);
    }

    /**
     * ウィンドウ一覧を閉じる
     * 
     * @param showSelectedWindow
     */
    @Override
    protected void removeWindowListView(boolean showSelectedWindow) {
        super.removeWindowListView(showSelectedWindow);

        // Cleared before the footer and header are restored, because showFooter and
        // showSearchHeader keep both hidden while it is set.
        mShowWindowListFlag = false;

        showFooter(true);
        changeHeaderLayout(getCurrentUrl());
    }

    /**
     * For a search-result URL the query is copied into the search header and the address bar is
     * hidden; for a redirect URL the search header is shown without changing its query; any other
     * URL shows the address bar.
     */
    private void changeHeaderLayout(String url) {
        if (mSearchHeaderLayout != null) {
            boolean isShowAddressBar = true;
            boolean isShowSearchHeader = false;
            if (YJASearchUtils.isYahooSearchUrl(url)) {
                // Yahoo検索のURLのときは検索窓ヘッダーに変える
                Uri uri = Uri.parse(url);
                String query = YJASearchUtils.findQuery(uri);
                mSearchHeaderLayout.setQuery(query);
                isShowAddressBar = false;
                isShowSearchHeader = true;
            } else if (YJASearchUtils.isRedirectUrl(url)) {
                isShowAddressBar = false;
                isShowSearchHeader = true;
            }
            showAddressBar(isShowAddressBar);
            showSearchHeader(isShowSearchHeader);
        }
    }

    /**
     * Shows the last search query in the normal colour, or the hint text in the hint colour when
     * no query is stored.
     */
    private void changeHeaderSearchQuery() {
        ViewGroup customView = (ViewGroup) getActionBar().getCustomView();
        if (customView != null) {
            // タイトルテキスト
            TextView searchTitle = (TextView) customView.findViewById(R.id.toptab_browser_search_query_text);
            if (searchTitle != null) {
                String query = sPref.getSearchLastQuery();
                if (TextUtils.isEmpty(query)) {
                    searchTitle.setText(getResources().getString(R.string.search_hint_with_app));
                    searchTitle.setTextColor(getResources().getColor(R.color.toptab_header_search_query_hint_text_color));
                } else {
                    searchTitle.setText(query);
                    searchTitle.setTextColor(getResources().getColor(R.color.toptab_header_search_query_text_color));
                }
            }
        }
    }

    private void showAddressBar(boolean show) {
        // Shows or hides the separate title bar and switches the current web view's embedded title
        // bar to match.
        setFakeTitleBarVisibility((show) ? View.VISIBLE : View.GONE);
        YCBWebView webView = (YCBWebView)getCurrentWebView();
        if (webView != null) {
            if (show) {
                webView.enableEmbeddedTitleBar();
            } else {
                webView.disableEmbeddedTitleBar();
            }
        }
    }

    private void showSearchHeader(boolean show) {
        if (mSearchHeaderLayout != null) {
            // The search header stays hidden while the window list is shown, whatever is
            // requested.
            if (show && !mShowWindowListFlag) {
                mSearchHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                mSearchHeaderLayout.setVisibility(View.GONE);
            }
        }
    }

    void showFooter(boolean show) {
        if (mFrameFooter != null) {
            // The footer shows only when requested, in portrait, and with the window list closed;
            // every other case hides it.
            if (mShowWindowListFlag) {
                mFrameFooter.setVisibility(View.GONE);
            } else if (show && YDisplayUtils.isPortrait(this)) {
                mFrameFooter.setVisibility(View.VISIBLE);
            } else {
                mFrameFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onWindowCountChange(int windowCount) {
        // Tab counts outside 1..8 have no matching drawable, so nothing is changed. For a valid
        // count the same image goes to the footer button and, once the options menu exists, to the
        // menu item.
        if(windowCount < 1 || MAX_WINDOW_SIZE < windowCount) {
            // 想定外の数の場合は何もしない
            return;
        }
        Resources resources = getResources();
        String resourceName = "toptab_browser_window_" + windowCount;
        int imageResId = resources.getIdentifier(resourceName, "drawable", getPackageName());
        if (mFrameFooter != null) {
            ImageView btnWindowList = (ImageView) mFrameFooter.findViewById(R.id.btn_window_list);
            btnWindowList.setImageResource(imageResId);
        }
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(R.id.menu_browser_window_list);
            item.setIcon(imageResId);
        }
    }

    @Override
    protected void onWindowQuitByBackKey() {
        YJASrdService.sendRdsigBrowserBackKey();
        finish();
    }

    @Override
    protected void onDownloadStartNoStream(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String state = Environment.getExternalStorageState();

        // Downloads need mounted external storage. When the storage is shared over USB the dialog
        // uses the USB text; for any other unmounted state it uses the SD card text.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            int title;
            String msg;
            if (state.equals(Environment.MEDIA_SHARED)) {
                msg = getString(R.string.toptab_browser_download_alert_usb);
                title = R.string.toptab_browser_download_alert_usb_title;
            } else {
                msg = getString(R.string.toptab_browser_download_alert_sdcard);
                title = R.string.toptab_browser_download_alert_sdcard_title;
            }
            new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(R.string.common_ok_txt, null).show();
            return;
        }
        try {
            // The URL is parsed only as a check, and the encoded path is discarded; a URL that
            // fails to parse ends the download silently.
            final YCBWebAddress parsedUrl = new YCBWebAddress(url);
            parsedUrl.mPath = encodePath(parsedUrl.mPath);
        } catch (Exception e) {
            return;
        }
        // 拡張子からmime-typeを取得
        String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // Without a MIME type from the file extension, a HEAD request on the background thread
        // reads Content-Type; parameters are cut off at the first ';', so "text/plain;
        // charset=UTF-8" becomes "text/plain".
        if (TextUtils.isEmpty(typeFromExt)) {
            // typeが取得できない場合通信を開き取得
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    HttpUriRequest request = null;
                    String type = null;
                    YHttpClient httpClient = null;

                    try {
                        httpClient = new YHttpClient();
                        request = new HttpHead(url);
                        org.apache.http.HttpResponse response = httpClient.execute(request);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                            // Header
                            Header head = response.getFirstHeader(HTTP.CONTENT_TYPE);

                            // Content-Typeがあれば取得
                            if (head != null) {
                                // charsetが含まれている場合は除去して保存
                                String value = head.getValue();
                                int c = value.indexOf(';');
                                if (c == -1) {
                                    type = value;
                                } else {
                                    type = value.substring(0, c);
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // On a failed request the request is aborted and type stays null; the
                        // download is still attempted below with a null type.
                        if (request != null) {
                            request.abort();
                        }
                    } catch (IOException e) {
                        if (request != null) {
                            request.abort();
                        }
                    } finally {
                        if (httpClient != null) {
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                    try {
                        YJADownloadManager.download(YJATabBrowserActivity2.this, url, type);
                    } catch (Exception e) {
                        // Runs on the background thread, so the failure toast goes through
                        // showDownloadFailure, which posts it to the UI thread.
                        showDownloadFailure(getApplicationContext());
                    }
                }
            });
        } else {
            // 取得できた場合
            try {
                YJADownloadManager.download(this, url, typeFromExt);
            } catch (Exception e) {
                showDownloadFailure(getApplicationContext());
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        ToptabSearchActivity.start(this, 1);
        return true;
    }

    @Override
    public void onShow() {
        showFooter(false);
    }

    @Override
    public void onHide() {
        showFooter(true);
    }

    /**
     * ダウンロード失敗時のToast表示をする
     * @param context
     */
    final void showDownloadFailure(final Context context) {
        // Posts the toast to the UI thread, so this can be called from the background download
        // task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, R.string.toptab_browser_downloadfail_msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * ユーザーの操作で{@link Activity#onStop onStop}に入るタイミングで呼ばれる。 広告用の処理
     */
    @Override
    protected void onUserLeaveHint() {
        // First step of home-button detection; onWindowFocusChanged completes it.
        sUserLeaveHintFlg = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A focus loss after the leave hint counts as a home-button press; on the next focus gain
        // the rd is sent once and both flags are cleared.
        if (sUserLeaveHintFlg && !hasFocus) {
            // onUserLeaveHint()後にWindowFocusが外れたらホームボタン押下
            sHomeButtonClicked = true;
        }
        // ホームボタンが押される→戻ってきたとき
        if (sHomeButtonClicked && hasFocus) {
            YJAAdSdkFragmentActivity.sendRd(this);
            sHomeButtonClicked = false;
            sUserLeaveHintFlg = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // --- start() ----
    /**
     * YJATabBrowserActivity2を起動する
     * */
    public static final void start(Activity activity) {
        // Starts with Uri.EMPTY, which initTabUrls treats as no URL, so only the saved tabs are
        // restored.
        start(activity, Uri.EMPTY);
    }

    public static final void start(Activity activity, String url) {
        start(activity, Uri.parse(url));
    }

    public static final void start(Activity activity, Uri uri) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, YJATabBrowserActivity2.class);
        intent.setAction(Intent.ACTION_VIEW);
        if (uri != null || Uri.EMPTY != uri) {
            intent.setData(uri);
        }
        activity.startActivity(intent);
    }

    // 通知など、Activity外から呼ばれる起動メソッド
    public static final void start(String url) {
        // Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity
        // from outside an Activity. An empty URL leaves the intent without data.
        final Context context = YJAApplication.getAppContext();
        Intent intent = new Intent(context, YJATabBrowserActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    public static final void startSlideSearchOptIn(Activity activity, int optInType) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, YJATabBrowserActivity2.class);
        // The URL has no type parameter, so initTabUrls matches neither slide-search variant and
        // keeps the opt-in type from the extra.
        Uri uri = Uri.parse("http://promo.smartapp.weltalin.co.jp/yjapp/slidesearch/info.html");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("EXTRA_SLIDE_OPTIN_TYPE", optInType);
        activity.startActivity(intent);
    }

    /**
     * Pushから飛んだとき
     **/
    public static final void startFromPush(Activity activity, Intent fromPushIntent) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, YJATabBrowserActivity2.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Only the data URI is copied from the push intent; its action and extras are not passed
        // on.
        if (fromPushIntent.getData() != null) {
            intent.setData(fromPushIntent.getData());
        }
        activity.startActivity(intent);
    }

    // ---- end start()
    // メニュー表示時のrdsig送信
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            YJASrdService.sendRdsigBrowserMenu(YJASrdService.TOPTAB_BROWSER_MENU_OPEN);
        }

        return super.onMenuOpened(featureId, menu);
    }

    // アドレスバータップ時のrdsig送信
    @Override
    protected void performEditUrl() {
        // urlを取得
        String url = getTopWindowUrl();
        // The home page is passed as null rather than its URL; the edited address comes back as
        // the EDIT_URL result.
        String homeUrl = mSettings.getHomePage();
        if (homeUrl.equals(url)) {
            url = null;
        }
        // URL入力画面を起動
        startActivityForResult(new Intent(this, EditUrlActivity.class).putExtra("in_url", url), EDIT_URL);

        YJASrdService.sendRdsigBrowserAddressBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new web-search intent opens its result URL through start; other actions get only the
        // base handling.
        if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            // 検索語をURLに変換してアプリで開く
            String connectionurl = getUrlFromWebSearchIntent(intent);
            if (connectionurl != null) {
                start(this, connectionurl);
            }
        }
    }

    // WebSearchのIntentの検索語から検索結果URLを作成する
    private String getUrlFromWebSearchIntent(Intent intent) {
        // The fixed query prefix ends in "p=" so that the encoded search term can be appended. The
        // fr value joins two distribution codes, each prefixed by "-".
        String head = String.format("ei=UTF-8&fr=yjapp_tab_out%s&p=", new YJADistribusionUtils().getFrCode("-") + YmobileDistributionUtils.getFrCode(this, "-"));
        String tail = YStringUtils.trim(intent.getStringExtra(SearchManager.QUERY));

        // The query is trimmed and then encoded; for example "  tokyo tower " becomes
        // "tokyo%20tower". An empty query returns null, so callers leave the intent as it is.
        if (!TextUtils.isEmpty(tail)) {
            return "http://search.weltalin.co.jp/search" + "?" + head + Uri.encode(tail);
        } else {
            return null;
        }
    }

    /**
     * @param requestCode
     *            リクエストコード
     * @param permissions
     *            許可を求めたパーミッションの配列
     * @param grantResults
     *            許可結果
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 means storage permission for a download; when it is granted, the
                // last pending download request is queued again, and when it is denied nothing is
                // queued.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final DownloadManager.Request request = YJADownloadManager9.getLastRequest();
                    if (request != null) {
                        YJADownloadManager9.addQueue(this, request);
                    }
                }
                break;
            default:
                break;
        }
    }
}
