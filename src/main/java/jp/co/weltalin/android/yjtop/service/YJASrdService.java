/*
 * Sends usage counts to a counting server as single background HTTP GET requests. Each static send
 * method builds a count address from a fixed path plus event details: module names looked up by
 * section id, normalized host or package names, or flags read from stored preferences. It passes
 * that address to sendSrd, which starts this IntentService with the address as intent data and an
 * action that decides whether a cookie header is added. onHandleIntent runs on the service's
 * worker thread, one intent at a time, and swaps the address's scheme and authority for those of
 * the configured server before sending. Counts are dropped when there is no network or the server
 * property is unset, and responses and errors are ignored.
 */
package jp.co.weltalin.android.yjtop.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.common.YHttpGet;
import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.utils.BooleanUtil;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.PimUtil;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

public class YJASrdService extends IntentService {

    private static final String TAG = YJASrdService.class.getSimpleName();

    /**
     * One preferences helper instance shared by every static send method. It supplies stored
     * settings such as flags, times and the referrer, and holds the once-only install marker.
     */
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /**
     * Maps section ids to the module names used in count paths. Both positive and negative ids are
     * keys. The lookup methods below throw IllegalArgumentException for an id that is not a key
     * here, except sendSrdHomePim, which falls back to a default name.
     */
    private static final SparseArray MODULES = new SparseArray();
    /**
     * Maps the same nine topics section ids as TOPTAB_TOPICS_CATEGORY to short codes "c1" to "c9".
     * It is used only by the two sendSrdHomeTopics methods; the rdsig topics methods use the other
     * table.
     */
    private static final SparseArray TOPICS_CATEGORY;

    static {
        // Filled once, when the class loads, before any send method can look a section up.
        // SparseArray is used raw, so each get result is cast to String at the call site.
        MODULES.put(19, "shop_ranking_all");
        MODULES.put(17, "shop_ranking_dvd");
        MODULES.put(15, "shop_ranking_music_jp");
        MODULES.put(16, "shop_ranking_music_intl");
        MODULES.put(18, "shop_ranking_book");
        MODULES.put(7, "ynews_trend");
        MODULES.put(10, "netarika_boy");
        MODULES.put(11, "netarika_girl");
        MODULES.put(9, "ychie_love");
        MODULES.put(14, "ymovie_ranking");
        MODULES.put(20, "topics_domestic");
        MODULES.put(22, "topics_world");
        MODULES.put(5, "topics_economy");
        MODULES.put(2, "topics_entertainment");
        MODULES.put(4, "topics_sports");
        MODULES.put(24, "topics_computer");
        MODULES.put(23, "topics_science");
        MODULES.put(21, "topics_local");
        MODULES.put(30, "ychie_living");
        MODULES.put(29, "ychie_entertainment");
        MODULES.put(28, "gyao_new");
        MODULES.put(27, "loco_gourmet");
        MODULES.put(31, "shop_recommend");
        MODULES.put(34, "market_topics");
        MODULES.put(35, "market_newarrivals");
        MODULES.put(-301, "readitlater");
        MODULES.put(1, "topics_main2");
        MODULES.put(-701, "topics_main_detail");
        MODULES.put(38, "burst_ranking");
        MODULES.put(-801, "buzz");
        MODULES.put(-803, "impbuzz");
        MODULES.put(-804, "scrlbuzz");
        MODULES.put(-901, "closeup");
        MODULES.put(-101, "yj_weather");
        MODULES.put(-103, "yj_fortune");

        // Assigned inside the static block because the field is final and is filled right after
        // creation.
        TOPICS_CATEGORY = new SparseArray();
        TOPICS_CATEGORY.put(1, "c1"); // トップ
        TOPICS_CATEGORY.put(20, "c2"); // 国内
        TOPICS_CATEGORY.put(2, "c3"); // エンタメ
        TOPICS_CATEGORY.put(4, "c4"); // スポーツ
        TOPICS_CATEGORY.put(22, "c5"); // 国際
        TOPICS_CATEGORY.put(24, "c6"); // IT
        TOPICS_CATEGORY.put(5, "c7"); // 経済
        TOPICS_CATEGORY.put(23, "c8"); // 科学
        TOPICS_CATEGORY.put(21, "c9"); // 地域
    }

    /**
     * Selectors for sendSrdStartYJApp. Each value 0 to 6 adds its own suffix to the start count.
     * Any other value, including the -1 passed by the one-argument overload, adds none.
     */
    public static final int SUGGEST_SETUP = 0;
    public static final int SUGGEST_OLYMPIC = 1;
    public static final int SUGGEST_FOURLINETOPICS = 2;
    public static final int SUGGEST_NOTIFY_TOPICS = 3;
    public static final int SUGGEST_NOTIFY_TOPICS_N = 4;
    public static final int SUGGEST_NOTIFY_TOPICS_S = 5;
    public static final int SUGGEST_NOTIFY_WIDGET_PROMO = 6;

    /**
     * Path words with no reference inside this class. The send methods that take a String segment
     * put such values into the path unchanged.
     */
    public static final String TOPTAB_HOME_YMOBILE_POPUP_LOGIN = "login";
    public static final String TOPTAB_HOME_YMOBILE_POPUP_CLOSE = "close";
    public static final String TOPTAB_HOME_YMOBILE_POPUP_EXPLA = "expla";

    /**
     * Target words of the kind the push opt-in methods put into their paths as the first segment.
     */
    public static final String TOPTAB_PUSH_TARGET_TOPLINE = "topline";
    public static final String TOPTAB_PUSH_TARGET_SPORTS = "sprots";
    public static final String TOPTAB_PUSH_TARGET_BASEBALL = "baseball";
    public static final String TOPTAB_PUSH_TARGET_SOCCER = "soccer";
    public static final String TOPTAB_PUSH_TARGET_WEATHER = "weather";
    public static final String TOPTAB_PUSH_TARGET_RECOMMEND = "recommend";

    /**
     * Entry point and search type words for the sendRdsigHeaderSearch paths. These fields are not
     * final, so any code can reassign them.
     */
    public static String HEADER_SEARCH_FROM_HOME = "top";
    public static String HEADER_SEARCH_FROM_TOPICS = "news";
    public static String HEADER_SEARCH_FROM_BROWSER = "browser";
    public static String HEADER_SEARCH_TYPE_COMMON = "search";
    public static String HEADER_SEARCH_TYPE_BOX = "search/box";
    public static String HEADER_SEARCH_TYPE_BUTTON = "search/button";

    /**
     * Menu words of the kind sendRdsigHomeMenu puts into its path.
     */
    public static String TOPTAB_HOME_MENU_OPEN = "open";
    public static String TOPTAB_HOME_MENU_SETTING = "setting";
    public static String TOPTAB_HOME_MENU_BROWSER = "browser";
    public static String TOPTAB_HOME_MENU_BOOKMARK = "bookmark";
    public static String TOPTAB_HOME_MENU_READLATER = "readlater";
    public static String TOPTAB_HOME_MENU_HELP = "help";
    public static String TOPTAB_HOME_MENU_FEEDBACK = "feedback";

    /**
     * Notice type words of the kind sendRdsigHomeNotice puts into its path before the position
     * number.
     */
    public static String TOPTAB_HOME_NOTICE_TYPE_TROUBLE = "troubleinfo";
    public static String TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN = "campaign";
    public static String TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN_TOP = "campaigntop";
    public static String TOPTAB_HOME_NOTICE_TYPE_NORMAL = "normal";

    /**
     * Tab words of the kind sendRdsigHomeContentTab puts into its path.
     */
    public static String TOPTAB_HOME_CONTENT_TAB_SERVICE = "service";
    public static String TOPTAB_HOME_CONTENT_TAB_LOOKHARDAT = "like";

    /**
     * Tab change words of the kind sendRdsigHomeTopicsTabChange puts into its path.
     */
    public static String TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_TAB = "tab";
    public static String TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_FLICK = "flick";
    public static String TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_BUTTON = "button";
    public static String TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_CURRENT = "current";

    /**
     * Maps topics section ids to readable category words for the rdsig news and topics counts. The
     * methods that use it send nothing for an id missing here, rather than throwing.
     */
    private static SparseArray TOPTAB_TOPICS_CATEGORY = new SparseArray();

    static {
        TOPTAB_TOPICS_CATEGORY.put(1, "top");// トップ
        TOPTAB_TOPICS_CATEGORY.put(5, "economy");// 経済
        TOPTAB_TOPICS_CATEGORY.put(2, "entertainment");// エンタメ
        TOPTAB_TOPICS_CATEGORY.put(4, "sports");// スポーツ
        TOPTAB_TOPICS_CATEGORY.put(20, "domestic");// 国内
        TOPTAB_TOPICS_CATEGORY.put(22, "international");// 国際
        TOPTAB_TOPICS_CATEGORY.put(24, "computer");// IT
        TOPTAB_TOPICS_CATEGORY.put(23, "science");// 科学
        TOPTAB_TOPICS_CATEGORY.put(21, "local");// 地域
    }

    /**
     * Link type words for the home topics area. They are not referenced inside this class.
     */
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_LIST = "list";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_PICTURE = "picturenews";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_ALL = "all";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_CHART = "stocks/chart";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_NIKKEI = "stocks/nikkei";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_DOW = "stocks/dow";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_USD = "stocks/usd";
    public static String TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_EUR = "stocks/eur";

    /**
     * List type words for search counts. They are not referenced inside this class.
     */
    public static String TOPTAB_SEARCH_LIST_TYPE_SUGGEST= "suggest";
    public static String TOPTAB_SEARCH_LIST_TYPE_HISTORY = "history";

    /**
     * Browser menu words of the kind sendRdsigBrowserMenu puts into its path.
     */
    public static String TOPTAB_BROWSER_MENU_OPEN = "open";
    public static String TOPTAB_BROWSER_MENU_BACK = "back";
    public static String TOPTAB_BROWSER_MENU_FORWARD = "forward";
    public static String TOPTAB_BROWSER_MENU_SITESEARCH = "sitesearch";
    public static String TOPTAB_BROWSER_MENU_BOOKMARK = "bookmark";
    public static String TOPTAB_BROWSER_MENU_ADD_BOOKMARK = "addbookmark";
    public static String TOPTAB_BROWSER_MENU_ADD_READLATER = "addreadlater";
    public static String TOPTAB_BROWSER_MENU_HISTORY = "history";
    public static String TOPTAB_BROWSER_MENU_SHARE = "share";
    public static String TOPTAB_BROWSER_MENU_OPEN_BROWSER = "openbrowser";
    public static String TOPTAB_BROWSER_MENU_SETTING = "setting";

    // Slide search

    private static final String SLIDE_OPTIN_TYPE_HOME_INIT = "init/top";
    /**
     * Opt-in segments chosen in sendRdsigSlideSerchOptIn by type codes 1 to 10, in the order home,
     * search, push, notice, setting, each as init then other.
     */
    private static final String SLIDE_OPTIN_TYPE_HOME_OTHER = "other/top";
    private static final String SLIDE_OPTIN_TYPE_PUSH_INIT = "init/push";
    private static final String SLIDE_OPTIN_TYPE_PUSH_OTHER = "other/push";
    private static final String SLIDE_OPTIN_TYPE_NOTICE_INIT = "init/notice";
    private static final String SLIDE_OPTIN_TYPE_NOTICE_OTHER = "other/notice";
    private static final String SLIDE_OPTIN_TYPE_SEARCH_INIT = "init/search";
    private static final String SLIDE_OPTIN_TYPE_SEARCH_OTHER = "other/search";
    private static final String SLIDE_OPTIN_TYPE_SETTING_INIT = "init/setting";
    private static final String SLIDE_OPTIN_TYPE_SETTING_OTHER = "other/setting";

    /**
     * Opt-out templates whose %s receives the elapsed-time bucket below. For example,
     * SLIDE_OPTOUT_TYPE_HOME with "day_1" becomes "day_1/top".
     */
    private static final String SLIDE_OPTOUT_TYPE_HOME = "%s/top";
    private static final String SLIDE_OPTOUT_TYPE_SEARCHT = "%s/search";
    private static final String SLIDE_OPTOUT_TYPE_SETTING = "%s/setting";

    /**
     * Elapsed-time buckets between slide search opt-in and opt-out. "other" covers seven days or
     * more.
     */
    private static final String SLIDE_OPTOUT_TIME_3HOUR = "hour_3";
    private static final String SLIDE_OPTOUT_TIME_1DAY = "day_1";
    private static final String SLIDE_OPTOUT_TIME_3DAY = "day_3";
    private static final String SLIDE_OPTOUT_TIME_7DAY = "day_7";
    private static final String SLIDE_OPTOUT_TIME_OTHER = "other";

    /**
     * System property with the address of the server the counts go to: it takes the scheme and host
     * of each count's address (tests and the start command set it). Unset, nothing is sent.
     */
    public static final String SRD_URL_PROPERTY = "yjtop.srdUrl";

    /**
     * IntentService uses this name for its worker thread. All queued counts run on that one
     * thread, one after another, in the order they were started.
     */
    public YJASrdService() {
        super(YJASrdService.class.getSimpleName());
    }

    /**
     * Takes the count address from the intent data and issues one GET to it. The action picks
     * whether the cookie header is sent. Every exception is caught here, so one failed count does
     * not stop the counts queued after it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers the worker thread's priority before any network work, so sending counts competes
        // less with the rest of the app.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a network the count is dropped, not retried. The intent is consumed and nothing
        // is stored for later.
        if (!YHttpClient.isNetworkAvailable(YJASrdService.this)) {
            return;
        }

        // The property is read on every intent, so a change takes effect for the next queued
        // count. When it is null or empty the count is discarded before any request is built.
        final String server = System.getProperty(SRD_URL_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        // Only the scheme and encoded authority of this parsed value are used. Any path or query
        // in the property is ignored.
        final Uri base = Uri.parse(server);

        YHttpGet get = null;
        try {
            Uri uri = intent.getData().buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
            String action = intent.getAction();
            get = new YHttpGet();
            // The browser user agent goes on every count, cookie or not.
            get.addHeader(HTTP.USER_AGENT, YJAApplication.getBrowserUserAgent());
            // Only counts queued through sendRdWithCookie carry this action. Counts queued through
            // the plain sendSrd overload go out without the cookie header.
            if ("jp.co.weltalin.android.yjtop.ACTION_SRD_COOKIE".equals(action)) {
                get.addHeader("Cookie", CookieUtil.getYahooCookie());
            }

            // Redirects are switched off on this request before it is sent.
            get.enableRedirect(false);
            // Sends the request on the worker thread. A null response is tolerated by the check
            // that follows.
            HttpResponse res = get.get(uri);

            // 何もしないが、一応レスポンスを取得
            if (res != null && res.getStatusLine() != null) {
                // The status code is read and discarded. No retry or error report depends on it.
                res.getStatusLine().getStatusCode();
            }

        } catch (Exception e) {
            // Any failure, including a bad URI or a network error, is only printed. The intent
            // still counts as handled.
            e.printStackTrace();
        } finally {
            // The connection manager is shut down whether the request succeeded or threw. Errors
            // from the shutdown itself are swallowed so they cannot escape the worker.
            if (get != null) {
                try {
                    get.getConnectionManager().shutdown();
                } catch (Exception e) {
                }
            }
        }
    }

    // ドメインを正規化する (ドメイン部分のドットをアンダースコアに変換する)
    private static String normalizeDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        if (domain.endsWith(".weltalin.co.jp")) {
            // Yahoo ドメインは "yj_" でプレフィックス
            domain = "yj_" + domain.substring(0, domain.indexOf(".weltalin.co.jp"));
        }
        domain = domain.replace(".", "_");
        return domain;
    }

    /**
     * Strips a leading "jp.co.weltalin." and then turns the remaining dots into underscores. For
     * example, "jp.co.weltalin.android.mail" becomes "android_mail" and "com.example.app" becomes
     * "com_example_app". Null or empty gives "".
     */
    private static String normalizePackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (packageName.startsWith("jp.co.weltalin.")) {
            packageName = packageName.substring("jp.co.weltalin.".length());
        }
        packageName = packageName.replace(".", "_");
        return packageName;
    }

    /**
     * Uses the same suffix test as normalizeDomain. The two must stay in step, or a host would get
     * the "yj_" prefix but the non-"_y" path, or the reverse.
     */
    private static boolean isYahooDomain(String domain) {
        return !TextUtils.isEmpty(domain) && domain.endsWith(".weltalin.co.jp");
    }

    // ドメインに応じてパスを切り替え
    private static String switchSrdPathFromDomain(String domain) {
        // Returns a path template with one %s for the normalized domain, the "_y" variant for
        // hosts with the weltalin suffix. It returns "" for null or empty input. It has no caller
        // in this class.
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String path = "http://srd.yahoo.jp/yja/yj_app/android/sc_web*%s";
        if (domain.endsWith(".weltalin.co.jp")) {
            path = "http://srd.yahoo.jp/yja/yj_app/android/sc_web_y*%s";
        }
        return path;
    }

    /**
     * Queues a count with the plain action, so the request carries no cookie header.
     */
    private static void sendSrd(String srdUrl) {
        sendSrd(srdUrl, "jp.co.weltalin.android.yjtop.ACTION_SRD_NORMAL");
    }

    /**
     * Only queues an intent. The request happens later on the service's worker thread, and the
     * address may still be rewritten or dropped there. It uses the application context, so callers
     * do not need an Activity, and each call is a separate startService.
     */
    private static void sendSrd(String srdUrl, String action) {

        Context context = YJAApplication.getAppContext();
        Intent srd = new Intent(context, YJASrdService.class);
        srd.setAction(action);
        srd.setData(Uri.parse(srdUrl));
        context.startService(srd);
    }

    /**
     * Sends the install count at most once. The flag in preferences is set right after the intent
     * is queued, so later calls do nothing even if the queued request is dropped for lack of
     * network or server.
     */
    public static void sendSrdInst(Context context) {
        String referer = sPref.getSrdReferrer();
        // The Context parameter is not used. Only the stored install flag and referrer decide what
        // happens.
        if (!sPref.getSrdInst()) {
            YJADistribusionUtils util = new YJADistribusionUtils();
            String suffix = util.getFrCode("&");
            String srdUrl = "http://srd.yahoo.jp/yja/tab/android/inst";
            // The referrer and the distribution code suffix are added only when a referrer is
            // stored. Without one, the bare install path is sent with no suffix.
            if (referer != null) {
                srdUrl = "http://srd.yahoo.jp/yja/tab/android/inst*referrer=" + referer + suffix;
                // Clears the stored referrer once it has been put into the address.
                sPref.setSrdReferrer(null);
            }
            sendSrd(srdUrl);
            // Set after queuing, and also set when no referrer exists, so the install is never
            // counted twice.
            sPref.setSrdInst(true);
        }
    }

    /**
     * Passes -1, which matches no case in the switch, so no suggest suffix is added.
     */
    public static void sendSrdStartYJApp(Context context) {
        sendSrdStartYJApp(context, -1);
    }

    /**
     * Builds the start count from the app's version name, the distribution code suffix and an
     * optional suggest suffix. For example, version "4.5.0" with SUGGEST_OLYMPIC gives a path
     * ending in "start*4_5_0", then the code suffix, then "&ol". If the package info lookup fails,
     * nothing is sent.
     */
    public static void sendSrdStartYJApp(Context context, int suggest) {
        try {
            PackageInfo package1 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = package1.versionName;
            YJADistribusionUtils util = new YJADistribusionUtils();
            String suffix1 = util.getFrCode("&");
            String suffix2 = "";
            // Values outside SUGGEST_SETUP to SUGGEST_NOTIFY_WIDGET_PROMO leave suffix2 empty.
            switch (suggest) {
            case SUGGEST_SETUP:
                suffix2 = "&al";
                break;
            case SUGGEST_OLYMPIC:
                suffix2 = "&ol";
                break;
            case SUGGEST_FOURLINETOPICS:
                suffix2 = "&tp4";
                break;
            case SUGGEST_NOTIFY_TOPICS:
                suffix2 = "&tpa";
                break;
            case SUGGEST_NOTIFY_TOPICS_N:
                suffix2 = "&tpa_n";
                break;
            case SUGGEST_NOTIFY_TOPICS_S:
                suffix2 = "&tpa_s";
                break;
            case SUGGEST_NOTIFY_WIDGET_PROMO:
                suffix2 = "&wgt";
                break;
            }
            // Dots in the version become underscores so the version forms one path token. For
            // example, "2.10.1" becomes "2_10_1".
            String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/start*" + version.replace('.', '_')
                    + suffix1 + suffix2;
            sendSrd(srdUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed address with no parameters. This and the other fixed-address methods below only queue
     * a plain count.
     */
    public static void sendSrdAssistStartYJApp() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/br/o/ast";
        sendSrd(srdUrl);
    }

    /**
     * The caller supplies the whole template, whose %s receives the key. Nothing is sent if either
     * argument is null or empty.
     */
    public static void sendSrdSearchApp(String srdUrlFormat, String docomoAPPkey) {
        if (!TextUtils.isEmpty(srdUrlFormat) && !TextUtils.isEmpty(docomoAPPkey)) {
            String srdUrl = String.format(srdUrlFormat, docomoAPPkey);
            sendSrd(srdUrl);
        }
    }

    /**
     * Puts the menu value into the path as given. A null value yields the text "null".
     */
    public static void sendSrdMenu(String menu) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/pmenu*%s", menu);
        sendSrd(srdUrl);
    }

    /**
     * Counts a tap on a web content link by its host. A URL with no host normalizes to "" and
     * takes the non-"_y" path, so the address ends right after the "*".
     */
    public static void sendSrdContentService(String url) {
        Uri uri = Uri.parse(url);
        String domain = normalizeDomain(uri.getHost());
        // The suffix test runs on the raw host, not on the normalized name, which has already lost
        // the suffix.
        String srdUrl = isYahooDomain(uri.getHost()) ? String.format(
                "http://srd.yahoo.jp/yja/yj_app/android/sc_web_y*%s", domain) : String.format(
                "http://srd.yahoo.jp/yja/yj_app/android/sc_web*%s", domain);
        sendSrd(srdUrl);
    }

    /**
     * Counts a tap on an app content link, with "&start" when the package is installed and "&dl"
     * otherwise. For example, an installed "com.example.app" gives "sc_app*com_example_app&start".
     */
    public static void sendSrdContentApp(Context context, String pkg) {
        String appname = normalizePackageName(pkg);
        String srdUrl = YJALauncherHelper.hasApp(context, pkg) ? String.format(
                        "http://srd.yahoo.jp/yja/yj_app/android/sc_app*%s&start", appname) : String
                .format("http://srd.yahoo.jp/yja/yj_app/android/sc_app*%s&dl", appname);
        sendSrd(srdUrl);
    }

    /**
     * The module word "apprecommend" is fixed. String.format only joins it to the fixed path.
     */
    public static void sendSrdContentAppRecommend() {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/mod*content&%s",
                "apprecommend");
        sendSrd(srdUrl);
    }

    /**
     * Same host handling as sendSrdContentService, but it uses the sc_like paths.
     */
    public static void sendSrdContentLookHard(String url) {
        Uri uri = Uri.parse(url);
        String domain = normalizeDomain(uri.getHost());
        String srdUrl = isYahooDomain(uri.getHost()) ? String.format(
                        "http://srd.yahoo.jp/yja/yj_app/android/sc_like_y*%s", domain) : String
                .format("http://srd.yahoo.jp/yja/yj_app/android/sc_like*%s", domain);
        sendSrd(srdUrl);
    }

    /**
     * Adds "&on" or "&off" after the fixed "mod*content&like" path.
     */
    public static void sendSrdContentLookHardToggle(boolean enable) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/mod*content&%s",
                "like");
        StringBuffer sb = new StringBuffer(srdUrl);
        sb.append((enable) ? "&on" : "&off");
        sendSrd(sb.toString());
    }

    /**
     * Counts a content tab change. Tab id -401 adds "&svc", -406 adds "&like", and every other id,
     * including unknown ones, adds "&app".
     */
    public static void sendSrdContentTab(int tab) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/mod*content&%s",
                "tabchange");
        StringBuffer sb = new StringBuffer(srdUrl);
        switch (tab) {
        case -401: // サービスタブ
            sb.append("&svc");
            break;
        case -406: // 注目タブ
            sb.append("&like");
            break;
        default:
            sb.append("&app");
            break;
        }
        sendSrd(sb.toString());
    }

    /**
     * Counts a tap on a home pim item. It always uses the "_y" path, whatever the host. For a web
     * page the name comes from the URL's host. Otherwise it comes from MODULES, falling back to
     * "yj_tv" for an unknown section instead of throwing.
     */
    public static void sendSrdHomePim(int section, boolean isWebPage, String url) {
        String domain;
        // pim
        if (isWebPage) {
            Uri uri = Uri.parse(url);
            domain = normalizeDomain(uri.getHost());
        } else {
            // For example, section -101 with isWebPage false gives "yj_weather", so the address
            // ends in "sc_web_y*yj_weather&0&0".
            domain = (String) MODULES.get(section);
            // fallback
            if (domain == null) {
                domain = "yj_tv";
            }
        }
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/sc_web_y*%s", domain);
        StringBuffer sb = new StringBuffer(srdUrl);
        // The first flag is always "&0". Only the second flag reflects isWebPage.
        sb.append("&0");
        sb.append(isWebPage ? "&1" : "&0");
        sendSrd(sb.toString());
    }

    /**
     * The domain must not be null, since equals is called on it. For the value "kakao" the path
     * also gets "&start" or "&link", depending on whether the listed package is installed. Any
     * other value is placed as is after "mod*pim&".
     */
    public static void sendSrdHomePimNoSetting(Context context, String domain) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/mod*%s&%s", "pim",
                domain.equals("kakao") ? (domain + (YJALauncherHelper
                        .hasApp(context, "com.kakao.talk") ? "&start" : "&link"))
                        : domain);
        sendSrd(srdUrl);
    }

    /**
     * Callers must pass a key of MODULES. Any other section throws IllegalArgumentException before
     * anything is queued.
     */
    public static void sendSrdHomeFixedModule(int section) {
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }
        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*%s";
        String srdUrl = String.format(srdUrlFormat, domain);
        sendSrd(srdUrl);
    }

    /**
     * direct arrives zero-based and is sent one-based. For example, section 7 with direct 0 gives
     * "mod*ynews_trend&1". Unknown sections throw IllegalArgumentException.
     */
    public static void sendSrdHomeModule(Context context, int section, int direct) {
        // Shifts the caller's zero-based position to the one-based number sent in the path.
        direct = direct + 1;
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*%s&%s";
        String srdUrl = String.format(srdUrlFormat, domain, Integer.toString(direct));
        sendSrd(srdUrl);
    }

    /**
     * Same as the int overload, but direct is sent exactly as given, with no shift.
     */
    public static void sendSrdHomeModule(Context context, int section, String direct) {
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*%s&%s";
        String srdUrl = String.format(srdUrlFormat, domain, direct);
        sendSrd(srdUrl);
    }

    /**
     * Looks the section up in TOPICS_CATEGORY, not in MODULES, so only the nine topics ids are
     * accepted and others throw. The category number comes before the code, as in
     * "topics&<categoryNo>&c2" for section 20.
     */
    public static void sendSrdHomeTopicsCategory(Context context, String categoryNo, int section) {
        String domain = (String) TOPICS_CATEGORY.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }
        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*topics&%s&%s";
        String srdUrl = String.format(srdUrlFormat, categoryNo, domain);
        sendSrd(srdUrl);
    }

    /**
     * Sends the one-based position after the topics code. For example, section 1 with direct 2
     * gives "topics_main_detail&c1&3". Unknown sections throw IllegalArgumentException.
     */
    public static void sendSrdHomeTopicsArticle(int section, int direct) {
        direct = direct + 1;
        String domain = (String) TOPICS_CATEGORY.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*topics_main_detail&%s&%s";
        String srdUrl = String.format(srdUrlFormat, domain, direct);
        sendSrd(srdUrl);
    }

    /**
     * Puts "more" before the module name and appends "&on" or "&off", as in
     * "mod*more&ynews_trend&on" for section 7. The section must be a MODULES key or it throws.
     */
    public static void sendSrdMoreRead(int section, boolean enable) {
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        // Holds only the on/off suffix, which is appended after formatting.
        StringBuffer sb = new StringBuffer(enable ? "&on" : "&off");

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/mod*%s&%s";
        // The format fills "more" into the module slot and the module name into the detail slot.
        String srdUrl = String.format(srdUrlFormat, "more", domain) + sb.toString();
        sendSrd(srdUrl);
    }

    /**
     * Null or empty menu values are ignored without sending a count.
     */
    public static void sendSrdBrowserMenu(String menu) {
        if (TextUtils.isEmpty(menu)) {
            return;
        }
        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/br/tap*%s";
        String srdUrl = String.format(srdUrlFormat, menu);
        sendSrd(srdUrl);
    }

    /**
     * Unlike the home module counts, the widget counts put direct before the module name, as in
     * "wid_set*<direct>&<module>". Unknown sections throw IllegalArgumentException, and the
     * Context is not used.
     */
    public static void sendSrdWidgetSet(Context context, int section, String direct) {
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/wid_set*%s&%s";
        // Argument order is direct, then domain, matching the template's slot order.
        String srdUrl = String.format(srdUrlFormat, direct, domain);
        sendSrd(srdUrl);
    }

    /**
     * Same layout as sendSrdWidgetSet with the "wid*" path. The section must be a MODULES key.
     */
    public static void sendSrdWidget(int section, String direct) {
        String domain = (String) MODULES.get(section);
        if (domain == null) {
            throw new IllegalArgumentException("section id=" + section);
        }

        String srdUrlFormat = "http://srd.yahoo.jp/yja/yj_app/android/wid*%s&%s";
        String srdUrl = String.format(srdUrlFormat, direct, domain);
        sendSrd(srdUrl);
    }

    public static void sendSrdTopicsWeb() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/rd/topics";
        sendSrd(srdUrl);
    }

    /**
     * general maps to "gen*1" and otherwise to "gen*0".
     */
    public static void sendSrdBrowserStart(boolean general) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/br/o/gen*%s", ((general) ? 1 : 0));
        sendSrd(srdUrl);
    }

    public static void sendSrdMailBrowserStart() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/br/o/mail";
        sendSrd(srdUrl);
    }

    public static void sendSrdWidgetBrowserStart() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/br/o/wid";
        sendSrd(srdUrl);
    }

    public static void sendSrdBrowserBookmark2() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/br/in/bk";
        sendSrd(srdUrl);
    }

    public static void sendSrdBrowserHistory() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/br/in/his";
        sendSrd(srdUrl);
    }

    /**
     * The section argument is ignored. Only direct, shifted to one-based, goes into the address,
     * so direct 0 gives "readitlaterlist&1".
     */
    public static void sendSrdReadItLaterLink(int section, int direct) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/mod*readitlaterlist&%d", direct + 1);
        sendSrd(srdUrl);
    }

    /**
     * The type goes into the path unchanged after "sdinst&".
     */
    public static void sendSrdDialogSdInst(String type) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/dlg*sdinst&%s", type);
        sendSrd(srdUrl);
    }

    /**
     * The type goes into the path unchanged after "mail&".
     */
    public static void sendSrdDialogYMail(String type) {
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/dlg*mail&%s", type);
        sendSrd(srdUrl);
    }

    public static void sendSrdErrorApplicationInit() {
        String srdUrl = "http://srd.yahoo.jp/yja/yj_app/android/error*hisreset";
        sendSrd(srdUrl);
    }

    /* =========== */
    /* YahooCookie */
    /* =========== */

    public static void sendRdsigSettingYid() {
        // Sends 1 when a yid is present and 0 when it is null or empty. Like every rdsig count
        // here, it is sent through sendRdWithCookie, so the request carries the cookie header.
        String aid = YJAYConnect.getYid();
        int flag = 0;
        if (!TextUtils.isEmpty(aid)) {
            flag = 1;
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/id*%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, flag);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Reports the mail notice switch as 1 or 0, the stored period as a raw integer, and vibration
     * as 1 or 0, in that order. For example, on, period 30, vibration off gives "mail*1&30&0".
     */
    public static void sendRdsigSettingMail() {
        int mailnoticeflag = 0;
        int notifytime = 0;
        int vibration = 0;

        if (sPref.getMailNotificationStart()) {
            mailnoticeflag = 1;
        }
        // The period is sent unchanged, with no range check.
        notifytime = sPref.getMailNotificationPeriod();

        if (sPref.isVibrationEnable()) {
            vibration = 1;
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/mail*"
                + "%d"
                + "&%d"
                + "&%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, mailnoticeflag, notifytime, vibration);
        sendRdWithCookie(srdUrl);
    }

    /**
     * One 1 or 0 flag each for weather, fortune and TV lineup configuration, in that order.
     */
    public static void sendRdsigSettingPim() {
        int weatherPin = 0;
        int horoscopePin = 0;
        int tvPin = 0;

        if (PimUtil.isWeatherConfigured()) {
            weatherPin = 1;
        }
        if (PimUtil.isFortuneConfigured()) {
            horoscopePin = 1;
        }
        if (PimUtil.isTvLineupConfigured()) {
            tvPin = 1;
        }

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/pim*%d"
                + "&%d"
                + "&%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, weatherPin, horoscopePin,
                tvPin);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Four 1 or 0 flags, in the order suggest, history, voice and change setting, joined with "&".
     */
    public static void sendRdsigSettingSearch() {
        int suggest = 0;
        int history = 0;
        int voice = 0;
        int getOut = 0;

        if (sPref.getSearchSuggestEnabled()) {
            suggest = 1;
        }
        if (sPref.getSearchHistoryEnabled()) {
            history = 1;
        }
        if (sPref.getSearchVoiceEnabled()) {
            voice = 1;
        }
        if (sPref.getSearchChangeYahoo()) {
            getOut = 1;
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/s*%d"
                + "&%d"
                + "&%d"
                + "&%d" + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suggest, history, voice, getOut);
        sendRdWithCookie(srdUrl);
    }

    /**
     * The open-new-window and form-save flags are 1 or 0. The browser menu value is sent as the
     * stored integer, in the middle slot.
     */
    public static void sendRdsigSettingBrowser() {
        int openWindow = 0;
        int menu = 0;
        int autoFill = 0;

        if (sPref.isBrowserOpenNewWindow()) {
            openWindow = 1;
        }
        // Whatever integer the preference holds is sent as is.
        menu = sPref.getBrowserMenu();
        if (sPref.getBrowserFormSaveData()) {
            autoFill = 1;
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/br*%d"
                + "&%d"
                + "&%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, openWindow, menu, autoFill);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Sends nothing when ToptabConstants.IS_KINDLE_FIRE is true. Otherwise the four push settings
     * become one path segment.
     */
    public static void sendRdsigSettingNotification() {
        if (!ToptabConstants.IS_KINDLE_FIRE) {
            // The leading "" turns the expression into string concatenation, so the four toInteger
            // results are placed side by side in the order topline, sports main, baseball, soccer.
            // Without it, numeric results would be added together.
            String settingSrdString = "" + BooleanUtil.toInteger(sPref.isPushToplineEnable())
                    + BooleanUtil.toInteger(sPref.isPushSportsMainEnable())
                    + BooleanUtil.toInteger(sPref.isPushSportsBaseballEnable())
                    + BooleanUtil.toInteger(sPref.isPushSportsSoccerEnable());
            String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/push/%s"
                    + "/RV=1"
                    + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
            String srdUrl = String.format(srdUrlFormat, settingSrdString);
            sendRdWithCookie(srdUrl);
        }
    }

    // スポーツ プッシュ オプトインダイアログの imp
    public static void sendRdsigPushOptinImpression() {
        // Fixed path; the cookie action is what sets this count apart from the plain ones.
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/push/optin/sports/imps"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // スポーツ プッシュ オプトインダイアログの送信ボタンを押した時のカウント
    public static void sendRdsigPushOptinSubmit(int chk) {
        // chk is sent as a decimal number in the last path segment.
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/push/optin/sports/submit/%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, chk);
        sendRdWithCookie(srdUrl);
    }

    /* ================ */
    /* リンククリック    */
    /* ================ */

    public static void sendSrdBrowserBookmarkLink(String pkg) {
        // The package string goes into the path unchanged, without the normalization used by
        // sendSrdContentApp.
        String srdUrl = String.format("http://srd.yahoo.jp/yja/yj_app/android/br/bklink*%s", pkg);
        sendSrd(srdUrl);
    }

    /* ================ */
    /* トップピックアップ */
    /* ================ */
    public static void sendRdsigHomePicupImpression(int modId) {
        // The module id is sent as a decimal path segment.
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/smartphone/app/android/yjapp/top/picup/imps/%d"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, modId);
        sendRdWithCookie(srdUrl);
    }

    /* |||||||||||||||||||||||||||||||||| */
    /* Kiip(キープ) */
    /* |||||||||||||||||||||||||||||||||| */
    public static void sendRdsigKiipModalTpoint() {
        // Fixed path sent with the cookie header.
        String srdUrl = "http://rdsig.weltalin.co.jp/smartphone/app/android/yjapp/kiip/tpoint"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        sendRdWithCookie(srdUrl);
    }

    // Slide search
    public static void sendRdsigSlideSerchOptIn(int type) {
        // Type codes 1 to 10 each select one opt-in segment. Any other code returns before an
        // address is built, so nothing is sent.
        String optInType= null;
        switch(type) {
            case 1:
                optInType = SLIDE_OPTIN_TYPE_HOME_INIT;
                break;
            case 2:
                optInType = SLIDE_OPTIN_TYPE_HOME_OTHER;
                break;
            case 3:
                optInType = SLIDE_OPTIN_TYPE_SEARCH_INIT;
                break;
            case 4:
                optInType = SLIDE_OPTIN_TYPE_SEARCH_OTHER;
                break;
            case 5:
                optInType = SLIDE_OPTIN_TYPE_PUSH_INIT;
                break;
            case 6:
                optInType = SLIDE_OPTIN_TYPE_PUSH_OTHER;;
                break;
            case 7:
                optInType = SLIDE_OPTIN_TYPE_NOTICE_INIT;
                break;
            case 8:
                optInType = SLIDE_OPTIN_TYPE_NOTICE_OTHER;
                break;
            case 9:
                optInType = SLIDE_OPTIN_TYPE_SETTING_INIT;
                break;
            case 10:
                optInType = SLIDE_OPTIN_TYPE_SETTING_OTHER;
                break;
            // Unknown codes end the method quietly instead of sending a null segment.
            default:
                return;
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/optin/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, optInType);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Codes 1 to 3 pick the top, search or setting template; other codes send nothing. The
     * template is then filled with a bucket for how long ago opt-in happened. For example, code 1
     * two hours after opt-in gives "hour_3/top", and code 3 five days after gives "day_7/setting".
     */
    public static void sendRdsigSlideSerchOptOut(int type) {
        String optOutType= null;
        switch(type) {
            case 1:
                optOutType = SLIDE_OPTOUT_TYPE_HOME;
                break;
            case 2:
                optOutType = SLIDE_OPTOUT_TYPE_SEARCHT;
                break;
            case 3:
                optOutType = SLIDE_OPTOUT_TYPE_SETTING;
                break;
            default:
                return;
        }
        // オプトインからの経過時間 (3時間 / 1日 / 3日 / 7日) で区分
        String optOutTime = SLIDE_OPTOUT_TIME_OTHER;
        // The bucket is measured from this stored opt-in time, in milliseconds.
        long moveTime = sPref.getSlideSearchOptInTime();
        long nowTime = System.currentTimeMillis();
        // The limits are 3 hours, 1 day, 3 days and 7 days in milliseconds, checked from the
        // shortest up, so the first limit not yet passed wins. A stored time more than seven days
        // old, or far in the past, keeps "other".
        if (moveTime + 10800000L > nowTime) {
            optOutTime = SLIDE_OPTOUT_TIME_3HOUR;
        } else if (moveTime + 86400000L > nowTime) {
            optOutTime = SLIDE_OPTOUT_TIME_1DAY;
        } else if (moveTime + 259200000L > nowTime) {
            optOutTime = SLIDE_OPTOUT_TIME_3DAY;
        } else if (moveTime + 604800000L > nowTime) {
            optOutTime = SLIDE_OPTOUT_TIME_7DAY;
        }
        // Replaces the template's %s with the bucket. The result is formatted again below as one
        // segment.
        optOutType = String.format(optOutType, optOutTime);

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/optout/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, optOutType);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Consumes the moved flag. When it is set, the call clears it and sends nothing. When it is
     * clear, the call sends a notmove count. After one call the flag is always false.
     */
    public static void sendRdsigSlideSerchNotMove() {
        if (sPref.isSlideSearchTabMoved()) {
            sPref.setSlideSearchTabMoved(false);
        } else {
            String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/notmove"
                    + "/RV=1"
                    + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
            sendRdWithCookie(srdUrl);
        }
    }

    public static void sendRdsigSlideSerchActive() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/active"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchTabPositionRight() {
        String srdUrl = "http://rdsig.weltalin.co.jp/smartphone/app/android/yjapp/slidesearch/count/tabposition/right"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchTabPositionLeft() {
        String srdUrl = "http://rdsig.weltalin.co.jp/smartphone/app/android/yjapp/slidesearch/count/tabposition/left"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchNotificationOpen() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/open/notification"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchSlideOpen() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/count/open/slide"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchYahooLogo() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/browser/ytop"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchCopy() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/browser/copy"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }


    public static void sendRdsigSlideSerchShare() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/browser/share"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchLoad() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/browser/load"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSlideSerchBrowser() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/slidesearch/browser/ybrowser"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // クリクリオン・オフ計測
    public static void sendRdsigQuriosityEnable() {
        // Devices reported as having no quriosity support send nothing. Otherwise the stored
        // setting goes out as "on" or "off".
        if (QuriosityProvider.isNoQuriosityDevice()) {
            return;
        }
        boolean flag = sPref.isQuriosityEnable();
        String onof = "on";
        if (!flag) {
            onof = "off";
        }
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/quriosity/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, onof);
        sendRdWithCookie(srdUrl);
    }


    /**
     * Sends the app's version name with a "ver" prefix, as in "ver4.5.0", keeping the dots. It is
     * queued with the plain action, so no cookie is sent. The path's host is replaced like any
     * other.
     */
    public static void sendRd() {
        try {
            Context context = YJAApplication.getAppContext();
            PackageInfo package1 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = package1.versionName;
            String srdUrlFormat = "http://rd.weltalin.co.jp/smartphone/app/start/android/toppage/yjapp/%s/*http://i.yimg.jp/i/space.gif";
            // Dots in the version are kept here, unlike the underscore form used by
            // sendSrdStartYJApp.
            String srdUrl = String.format(srdUrlFormat, "ver" + version);
            sendSrd(srdUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the count with the cookie action, so onHandleIntent adds the Cookie header from
     * CookieUtil. Every rdsig method in this class and sendRdsigSettingFrCode send through here.
     */
    public static void sendRdWithCookie(String srdUrl) {
        sendSrd(srdUrl, "jp.co.weltalin.android.yjtop.ACTION_SRD_COOKIE");
    }

    /**
     * Joins entry point and search type as two raw path segments. For example, "top" and
     * "search/box" give ".../yjapp/top/search/box/RV=1/...", since a slash inside a value simply
     * adds another segment.
     */
    public static void sendRdsigHeaderSearch(String entryPoint, String searchType) {
        String sep = "/";
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/" + entryPoint
                + sep + searchType
                + sep + "RV=1"
                + sep + "RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * Like the two-argument form, with the keyword as one more segment. The keyword is inserted
     * unencoded, so its characters reach Uri.parse exactly as given.
     */
    public static void sendRdsigHeaderSearch(String entryPoint, String searchType,
            String keyword) {
        String sep = "/";
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/" + entryPoint
                + sep + searchType
                + sep + keyword
                + sep + "RV=1"
                + sep + "RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * isLogin true gives "login2"; false gives "logout2".
     */
    public static void sendRdsigHomeAccount(boolean isLogin) {
        String suffix = isLogin ? "login2" : "logout2";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/account/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeRefresh() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/refresh"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * The menu type is placed as one path segment, as given.
     */
    public static void sendRdsigHomeMenu(String menuType) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/menu/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, menuType);
        sendRdWithCookie(srdUrl);
    }

    // emergency notice
    public static void sendRdsigHomeEmg(String type) {

        // The type fills the segment after "top/ad".
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/ad/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, type);
        sendRdWithCookie(srdUrl);
    }

    /**
     * The notice type and the position, as a decimal string, become two path segments.
     */
    public static void sendRdsigHomeNotice(String noticeType, int direct) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/notice/ct"
                + "/%s"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        // String.valueOf lets the number fill a %s slot. For example, -1 becomes "-1".
        String srdUrl = String.format(srdUrlFormat, noticeType, String.valueOf(direct));
        sendRdWithCookie(srdUrl);
    }

    // トップリンククリック
    public static void sendRdsigHomeTopLink() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/toplink"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // kranklink
    public static void sendRdsigHomeKrank(int type) {
        // The type code is sent as its decimal string in the segment after "ct".
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/krank/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, String.valueOf(type));
        sendRdWithCookie(srdUrl);
    }

    /**
     * Same login2 or logout2 choice as sendRdsigHomeAccount, under the mail pim path.
     */
    public static void sendRdsigHomeMail(boolean isLogin) {

        String suffix = isLogin ? "login2" : "logout2";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/mail/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    /**
     * isOK true gives "on" and false gives "off". The weather, sports and like-status counts below
     * use the same mapping.
     */
    public static void sendRdsigHomeFortune(boolean isOK) {
        String suffix = isOK ? "on" : "off";

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/fortune/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeWeather(boolean isOK) {

        String suffix = isOK ? "on" : "off";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/weather/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomePoint(boolean isLogin) {
        String suffix = isLogin ? "login2" : "logout2";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/point/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    // インフォビュー
    public static void sendRdsigHomeSummary(String type) {

        // The type sits in the middle of the path, before "ct", not at the end.
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/summary/%s/ct"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, type);
        sendRdWithCookie(srdUrl);
    }

    // NPB
    public static void sendRdsigHomeNPB(boolean isOK) {
        // The sports pim count shares the on/off mapping with fortune and weather.
        String suffix = isOK ? "on" : "off";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/sports/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeYmobile() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/ymobile"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeContentTab(String type) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/content/tabchange"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, type);
        sendRdWithCookie(srdUrl);
    }

    /**
     * The section number is sent as given, not looked up in any table.
     */
    public static void sendRdsigHomeContentServceLink(int section) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/content/service"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, String.valueOf(section));
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeContentServiceAll() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/content/service/all"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeContentLookHardAtLink() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/content/like/list"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeContentLookHardAtButton(boolean isOK) {
        String suffix = isOK ? "on" : "off";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/content/like/status"
                + "/%s" + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeContentYTopButton() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/content2/webtop"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeTopicsTabChange(String type) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/news/tabchange"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, type);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Unknown sections send nothing. A known one gives the category word and the article id as two
     * segments. For example, section 4 with "abc" gives "article/sports/abc".
     */
    public static void sendRdsigHomeTopicsLink(int section, String articleId) {

        // Uses TOPTAB_TOPICS_CATEGORY, so only its nine ids are counted.
        String category = (String) TOPTAB_TOPICS_CATEGORY.get(section);
        if (category == null) {
            return;
        }

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/news/article"
                + "/%s"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        String srdUrl = String.format(srdUrlFormat, category, articleId);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeVideoStart() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/videotopics/start"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * The thumbnail number goes in as its decimal string.
     */
    public static void sendRdsigHomeVideoThumbnail(int num) {
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/videotopics/thumbnail/ct"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, String.valueOf(num));
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeVideoRankingLink() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/videotopics/ranking"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeScrollTop() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp"
                + "/top/scrolltop"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigTopicsUpButton() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/news/upbutton"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigTopicsBackkey() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/news/backbutton"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * The same table lookup as sendRdsigHomeTopicsLink. A missing id sends nothing instead of
     * throwing.
     */
    public static void sendRdsigTopicsSelectArticle(int category) {
        String cate = (String) TOPTAB_TOPICS_CATEGORY.get(category);
        if (cate == null) {
            return;
        }

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/news/select"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        String srdUrl = String.format(srdUrlFormat, cate);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Same lookup and silent skip as sendRdsigTopicsSelectArticle, under the "news/link" path.
     */
    public static void sendRdsigTopicsNewsLink(int category) {
        String cate = (String) TOPTAB_TOPICS_CATEGORY.get(category);
        if (cate == null) {
            return;
        }

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/news/link"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        String srdUrl = String.format(srdUrlFormat, cate);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSearchStartWithButton() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/searchbutton"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSearchStartWithKeyBoard() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/searchbutton_key"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSearchCancel() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/cancel"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // BackKey Tracker
    public static void sendRdsigSearchBack() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/backkey"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * The word goes into the path unencoded, ahead of the "keyword" segment.
     */
    public static void sendRdsigSearchStartWithWord(String word) {
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/%s/keyword"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, word);
        sendRdWithCookie(srdUrl);
    }

    /**
     * The word goes into the path unencoded, ahead of the "plusbutton" segment.
     */
    public static void sendRdsigSearchWordAdd(String word) {
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/%s/plusbutton"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        String srdUrl = String.format(srdUrlFormat, word);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigSearchHistoryClear() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/history/clear"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // Voice Search Tracker
    public static void sendRdsigSearchYjvoiceInitError() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/search/yjvoice_init_error"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserUpButton() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/upbutton"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserBackKey() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/backkey"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }


    public static void sendRdsigBrowserAddressBar() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/url"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserWindowList() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/windowlist"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserWindowListNewWindow() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/windowlist/newwindow"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserMenu(String menuType) {

        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/menu"
                + "/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

        String srdUrl = String.format(srdUrlFormat, menuType);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserBookmarkLink() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/bookmark/list"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigBrowserHistoryLink() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/browser/history/list"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigReadLaterLink() {

        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/readlater/list"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigReadLaterStartBrowser() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/readlater/openbrowser"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigQuriosityNotAvailable() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/quriosity/nothing"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);

    }

    /**
     * Joins position and outcome. For example, header and do give "header_do", and footer and
     * cancel give "footer_cancel".
     */
    public static void sendRdsigQuriosityLogin(boolean isHeader, boolean isDo) {
        String position = isHeader ? "header" : "footer";
        String result = position + (isDo ? "_do" : "_cancel");
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/quriosity/login/%s"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, result);
        sendRdWithCookie(srdUrl);
    }

    /**
     * The base is "do2" or "cancel2", and "_2nd" is added when isLogin is false. For example, isDo
     * false and isLogin false give "cancel2_2nd".
     */
    public static void sendRdsigHomeLoginPopup(boolean isDo, boolean isLogin) {
        String result = isDo ? "do2" : "cancel2";
        result = (isLogin) ? result : result + "_2nd";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/popup/login/%s"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, result);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigHomeLoginYmobilePopupImps() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/login/frame/imps"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    /**
     * The click type goes into the segment after "ct" unchanged.
     */
    public static void sendRdsigHomeLoginYmobilePopupClick(String type) {
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/login/frame/ct"
                + "/%s"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, type);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigLogoutButton() {
        String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/logout"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // push optin
    public static void sendRdsigPushOptin(String target, boolean on) {
        // The target segment comes first, then "optin" or "optout".
        String suffix = on ? "optin" : "optout";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/setting/push/optin/%s/%s"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, target, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigPushOptinAppealImpression(String target) {
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/push/optin/%s/imps"
                + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, target);
        sendRdWithCookie(srdUrl);
    }

    /**
     * Unlike sendRdsigPushOptin, the choice is sent as "1" or "0" after "submit".
     */
    public static void sendRdsigPushOptinAppealSubmit(String target, boolean on) {
        String suffix = on ? "1" : "0";
        String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/push/optin/%s/submit/%s"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        String srdUrl = String.format(srdUrlFormat, target, suffix);
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigLocalNotificationWeatherScheduled() {
        final String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/weather/notification/send"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    public static void sendRdsigLocalnotificationWeatherOpened() {
        final String srdUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/weather/notification/open"
                + "/RV=1"
                + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
        sendRdWithCookie(srdUrl);
    }

    // 天気のローカルプッシュ設定
    public static void sendRdsigSettingWeatherLocalnotification() {
        // Sends only when weather is configured. The segment is "on" or "off" from the local
        // notification setting.
        if (PimUtil.isWeatherConfigured()) {
            final String srdUrlFormat = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/pim/weather/on/notification/%s"
                    + "/RV=1" + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
            String suffix = sPref.isLocalNotificationWeatherEnabled() ? "on" : "off";
            final String srdUrl = String.format(srdUrlFormat, suffix);
            sendRdWithCookie(srdUrl);
        }
    }

    // プリインストール起動計測
    public static void sendRdsigSettingFrCode() {
        // Sends nothing unless a distribution code exists. The first segment defaults to "mv" and
        // is replaced by the carrier code when one is present. The extra from
        // getAppStartExtra("/") is appended directly after "app_start".
        YJADistribusionUtils dist = new YJADistribusionUtils();
        String frCode = dist.getFrCode();

        if (!TextUtils.isEmpty(frCode)) {
            String eparm = "mv";

            // A null or empty carrier code keeps the "mv" default.
            String carrierCode = dist.getCarrierCode();
            if (!TextUtils.isEmpty(carrierCode)) {
                eparm = carrierCode;
            }

            // The extra is joined straight onto "app_start" with no separator of its own, so any
            // separator must come from the value itself.
            String suffix = dist.getAppStartExtra("/");
            final String srdUrlFormat = "http://rdsig.weltalin.co.jp/adrs/%s/prein/and/yjapp_tab/%s/app_start%s"
                    + "/RV=1"
                    + "/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
            String srdUrl = String.format(srdUrlFormat, eparm, frCode, suffix);
            sendRdWithCookie(srdUrl);
        }
    }

}
