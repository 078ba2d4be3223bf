/*
 * Shows a cached article from the article store in a WebView, wrapped in header and footer HTML
 * read from a raw XML config for its section. When the article has no cached body, it passes the
 * URL to the full browser and closes. Sections picked out by isTopicsSection get a title-less
 * window, a visible header with inbox and home buttons, and a requested ad. Other sections hide
 * the header and only send a page-view count. A smart-sensor session runs from onStart to onStop,
 * and some result codes from child screens are relayed back to the caller that used REQ_CODE.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.common.YPackageManager;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.search.ui.ToptabSearchActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.GzipCompress;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

import org.xml.sax.SAXException;

/**
 * Mini browser for YJApp.<br>
 */
public class YJAMiniBrowserActivity extends YJAAdSdkActivity implements View.OnClickListener {
    /** Log. */
    @SuppressWarnings("unused")
    private static final String TAG = YJAMiniBrowserActivity.class.getSimpleName();

    public static final String EXTRA_DBID = "EXTRA_DBID";

    public static final String EXTRA_URL = "EXTRA_URL";

    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    public static final String EXTRA_SECTIONID = "EXTRA_SECTIONID";

    /**
     * Also decides whether start applies an entry animation and which exit animation pair
     * onBackPressed uses.
     */
    public static final String EXTRA_IS_TOPICS_LIST = "EXTRA_IS_TOPICS_LIST";

    /**
     * Derived from the class hash, so the value lies in 0..254 and is not a fixed literal.
     * Callers should compare against this field.
     */
    public static final int REQ_CODE = Math.abs(YJAMiniBrowserActivity.class.hashCode() % 255);

    /** {@link Activity#onResume()} で一定回数 {@link WebView#resumeTimers()} を呼ぶ際のループ回数 */
    private static final int MAX_RESUMETIMERS_COUNT = 5;

    private WebView mWebView;

    /** Indicate that this browser displays non-cached page. */
    private boolean mIsNonCache = false;

    /** Indicate that this browser displays at first time. */
    private boolean mIsFirst = false;

    /** Indicate that this browser display data from Topics list. */
    private boolean mIsTopicsList = false;

    /** Database id for key in the database. */
    private int mDbId = -1;

    /** Ads SDK. */
    private AdSdkHelper mAdSdkInstance = null;
    /**
     * Created at the very start of onCreate, so it exists on every path onCreate takes, including
     * early finishes.
     */
    private SmartSensorManager mSmartSensorManager;
    /**
     * Header bar holding the inbox and home buttons; it is made visible only for topics sections.
     */
    private View mHeaderLayout;
    private FrameLayout mFrameAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());
        final Intent intent = getIntent();
        // A missing extra defaults to 0 here, not to the -1 the field starts with.
        mDbId = intent.getIntExtra(EXTRA_DBID, 0);
        final String url = intent.getStringExtra(EXTRA_URL);
        intent.getStringExtra(EXTRA_TITLE);
        final int sectionId = intent.getIntExtra(EXTRA_SECTIONID, -1);
        mIsTopicsList = intent.getBooleanExtra(EXTRA_IS_TOPICS_LIST, false);

        // The no-title window feature must be requested before super.onCreate and setContentView,
        // which is why the topics check runs this early.
        boolean isTopics = isTopicsSection(sectionId);
        // Displays extended activity for displays Topic.
        if (isTopics) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);

        // If inflating the layout throws, a toast is shown and the activity closes before any view
        // is looked up.
        try {
            setContentView(R.layout.yjapp_mini_browser_activity2);
        } catch (Exception e) {
            ToastUtil.showOnCreateError(getApplicationContext());
            finish();
            return;
        }
        mWebView = (WebView) findViewById(R.id.main_webview);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mFrameAd = (FrameLayout)findViewById(R.id.frame_ad);

        setUpHeader();

        YJABrowserUtils.initWebView(mWebView);

        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setWebViewClient(new YJAMiniBrowserActivity$MiniWebViewClient(this));

        // Looks up the cached article by section ID and database ID; a null result means nothing
        // is stored, and the activity closes.
        final YJADataArticleStore.YJAModArticle article = YJADataArticleStore.getMediafeedArticleContent(sectionId,
                mDbId);
        String adId = null;
        if (article == null) {
            finish();
        } else {
            // An empty description is treated as uncached: the URL goes to the full browser, and
            // this screen is marked non-cached and closed at once.
            if (article.description.length == 0) {
                // Non-cached page.
                mIsNonCache = true;
                BrowserActivity.start(this, url);
                mIsFirst = true;
                finish();
            } else {
                final YJAModuleDataHelper.ModuleItem moduleData = YJAModuleDataHelper.getModuleData(article.sectionId);
                // Section 1 uses a fixed ad space ID; other sections take the page-view space ID
                // from their module data. The article is then marked read before its HTML is
                // shown.
                if(article.sectionId == 1) {
                    adId = "2080235127";
                } else {
                    adId = moduleData.spaceidPv;
                }
                // HTML has been cached.
                YJADataArticleStore.setMediafeedAlreadyRead(article.sectionId, article.id);
                final String mimeType = "text/html";
                final String encoding = "utf-8";

                String baseUrl = null;
                String header = null;
                String footer = null;

                final InputStream ins = getResources().openRawResource(R.raw.app_conf);
                // The SAX handler is built for the article's section, so the local base URL,
                // header and footer it yields are specific to that section.
                final YJASaxAppConfHandler handler = new YJASaxAppConfHandler(article.sectionId);
                try {
                    // Parse failures are only logged, and the stream is closed in every case.
                    Xml.parse(ins, Xml.Encoding.UTF_8, handler);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } finally {
                    YIoUtils.close(ins);
                }

                baseUrl = handler.getLocal();
                if (baseUrl == null) {
                    // Without a local entry in the config, relative links resolve against the
                    // app's assets folder.
                    baseUrl = "file:///android_asset/";
                }
                header = handler.getHeader();
                footer = handler.getFooter();

                // The stored description is a byte array, which GzipCompress.decompress turns into
                // the body text placed between header and footer.
                final String decodedDescription = GzipCompress
                        .decompress(article.description);
                if (mWebView != null) {
                    // Loaded as data with the chosen base URL so that relative paths in the cached
                    // HTML resolve there; no history URL is given.
                    mWebView.loadDataWithBaseURL(baseUrl, header + decodedDescription + footer, mimeType,
                            encoding, null);
                }

                // Sets additional activity for Topic.
                if (isTopics) {
                    mHeaderLayout.setVisibility(View.VISIBLE);
                    final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                    // Padding of 6 density-independent pixels; for example, a density of 2.0 gives
                    // 12 px, and fractions are truncated by the int cast.
                    final int cPaddingLeftRight = (int) (6 * scale);
                    mHeaderLayout.setPadding(cPaddingLeftRight, 0, cPaddingLeftRight, 0);

                    // The helper is created only if absent, then asked for a fresh ad in the ad
                    // frame using the space ID chosen above.
                    if (mAdSdkInstance == null) {
                        mAdSdkInstance = new AdSdkHelper(this, adId, mFrameAd,
                                "top2,pv");
                    }
                    mAdSdkInstance.requestFreshAd();
                } else {
                    mHeaderLayout.setVisibility(View.GONE);
                    // Non-topics sections show no ad here but still report a page view for the
                    // same space ID.
                    YJAAdSdkUtil.sendPvCount(adId);
                }

                final ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    /**
     * Checks the argument section is topics section.<br>
     * trueを返したサブモジュールはトピックスセクションと同じように振る舞う
     *
     * @param sectionId section ID
     * @return result
     */
    private boolean isTopicsSection(int sectionId) {
        // Section -701 and the listed positive IDs count as topics; any other ID, including the -1
        // default, does not.
        switch (sectionId) {
        case -701:
        case 1:
        case 2:
        case 4:
        case 5:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
            return true;
        default:
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens a sensor session, which onStop ends.
        mSmartSensorManager.startSession("cache");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            YJABrowserUtils.onResume(mWebView);

            for (int i = 0; i < MAX_RESUMETIMERS_COUNT; i++) {
                mWebView.resumeTimers();
            }
        }

        // If this browser has non-cached page, finish this activity.
        if (mIsNonCache) {
            // For a non-cached page, the first resume only clears mIsFirst; any later resume
            // closes the screen.
            if (mIsFirst) {
                mIsFirst = false;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            YJABrowserUtils.onPause(mWebView);
            // pauseTimers pauses timers for all WebViews in the process and is balanced by
            // resumeTimers in onResume.
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // The exit animation is set even after super.onBackPressed has finished the activity;
        // entries from a topics list use a separate pair.
        if (!mIsTopicsList) {
            overridePendingTransition(0, R.anim.open_finish);
        } else {
            overridePendingTransition(R.anim.om_hold, R.anim.om_out_down);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from a child screen is passed on to this activity's caller and closes the
        // screen; for a non-cached page any result code is passed on.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
            // If this browser has non-cached page, pass back result code.
        } else if (mIsNonCache) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Torn down after super.onDestroy: loading is stopped, the view is detached from its
        // parent and destroyed, and the null reference lets other callbacks skip it.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            unregisterForContextMenu(mWebView);

            try {
                final ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
                if (webViewParent != null) {
                    webViewParent.removeView(mWebView);
                }
            } catch (Exception e) {
                // Note: do nothing
            }

            mWebView.destroy();
            mWebView = null;
        }
        if (mAdSdkInstance != null) {
            // Releases the ad layout only when a topics section created the helper.
            mAdSdkInstance.cleanAdLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // デバッグ署名時のみタイマー操作メニューを扱う
         if (YPackageManager.isDebugSignature(this)) {
             if (TextUtils.equals(item.getTitle(), "pauseTimers")) {
                 mWebView.pauseTimers();
             } else if (TextUtils.equals(item.getTitle(), "resumeTimers")) {
                 mWebView.resumeTimers();
                 YJABrowserUtils.onResume(mWebView);
             }
         }

        // Up navigates to the declared parent; the settings item starts the settings screen and
        // then also gets the default handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;

        case R.id.action_settings:
            SettingActivity.startActivity(this);
            // fall through

        default:
            return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.header_inbox) {
            // Each header button passes its own category string to the srd sender, then opens the
            // search screen with the argument 5.
            startSearchActivityAfterSendSrd("in*box");
        } else if (id == R.id.header_home) {
            startSearchActivityAfterSendSrd("go*home");
        }
    }

    private void startSearchActivityAfterSendSrd(String cat) {
        // The URL template and the category are passed separately to sendSrdSearchApp.
        final String url = "http://srd.yahoo.jp/yja/yj_app/android/s/app/%s";
        YJASrdService.sendSrdSearchApp(url, cat);
        ToptabSearchActivity.start(this, 5);
    }

    private void setUpHeader() {
        // Must run before the article branch of onCreate, which sets mHeaderLayout's visibility
        // and padding.
        mHeaderLayout = findViewById(R.id.header_main);
        // The listeners are this activity, whose onClick dispatches on the view ID.
        mHeaderLayout.findViewById(R.id.header_inbox).setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.header_home).setOnClickListener(this);
    }

    /**
     * Starts this activity.<br>
     *
     * @param activity
     *            activity
     * @param dbId
     *            Database id
     * @param url
     *            URL
     * @param title
     *            Title
     * @param sectionId
     *            Section ID
     */
    public static void start(Activity activity, int dbId, String url, String title, int sectionId) {
        // Sets isTopicsList to false, so the entry animation is applied.
        start(activity, dbId, url, title, false, sectionId);
    }

    /**
     * Starts this activity.<br>
     *
     * @param activity
     *            activity
     * @param dbId
     *            Database id
     * @param url
     *            URL
     * @param title
     *            Title
     * @param isTopicsList
     *            isTopicsList for Subtopics
     * @param sectionId
     *            Section ID
     */
    public static void start(Activity activity, int dbId, String url, String title, boolean isTopicsList, int sectionId) {

        Intent intent = new Intent(activity.getApplicationContext(), YJAMiniBrowserActivity.class);
        intent.putExtra(EXTRA_DBID, dbId);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_TOPICS_LIST, isTopicsList);
        intent.putExtra(EXTRA_SECTIONID, sectionId);
        // Started for a result with REQ_CODE, so the caller can match the result codes that
        // onActivityResult here passes on.
        activity.startActivityForResult(intent, REQ_CODE);
        if (!isTopicsList) {
            // Entries from a topics list skip this; all others use the om_in_up entry animation.
            activity.overridePendingTransition(R.anim.om_in_up, 0);
        }
    }

}
