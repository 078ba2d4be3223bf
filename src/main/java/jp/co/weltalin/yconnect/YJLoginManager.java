/*
 * Central entry point of the login SDK. A lazily created singleton holds the configuration: client
 * id, URI scheme, scope, login flags and promotion view data, set by initialize and the setters.
 * Persistent login state is read and written through the LoginDataManager singleton and
 * LoginPreferences. Call initialize first, because it sets the defaults, creates the
 * IssueCookieCallback behind getLiveData and addNotificationListener, and starts key encryption.
 * Status checks combine stored login data with ID-token expiry, and token refresh checks the
 * target account, calls the token endpoint when forced or due, and saves the result. Most other
 * methods build Intents for the SDK's activities, and the deprecated ones start them for a result.
 */
package jp.co.weltalin.yconnect;

import jp.co.weltalin.yconnect.core.util.ColorIntentUtil;
import jp.co.weltalin.yconnect.core.util.StringValidator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.http.HttpCacheUtil;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oidc.UserInfoFetcher;
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject;
import jp.co.weltalin.yconnect.core.ult.SecureErrorLogger;
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil;
import jp.co.weltalin.yconnect.data.util.YidUtil;
import jp.co.weltalin.yconnect.sso.IssueCookieCallback;
import jp.co.weltalin.yconnect.sso.AccountManagementActivity;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;
import jp.co.weltalin.yconnect.sso.TokenExpiryChecker;
import jp.co.weltalin.yconnect.sso.GetTokenAsyncTaskActivity;
import jp.co.weltalin.yconnect.sso.IssueCookieException;
import jp.co.weltalin.yconnect.sso.IssueRefreshTokenActivity;
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity;
import jp.co.weltalin.yconnect.sso.PromotionLoginActivity;
import jp.co.weltalin.yconnect.sso.RegisterNewAccountActivity;
import jp.co.weltalin.yconnect.sso.SelectAccountLoginActivity;
import jp.co.weltalin.yconnect.sso.ShowPromotionViewActivity;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.ZeroTapLoginActivity;
import jp.co.weltalin.yconnect.sso.browsersync.BrowserSyncActivity;
import jp.co.weltalin.yconnect.sso.deeplink.DeepLinkLoginActivity;
import jp.co.weltalin.yconnect.sso.fido.LocalAuthenticationPromotionOptions;
import jp.co.weltalin.yconnect.sso.LoginPreferences;
import jp.co.weltalin.yconnect.sso.LoginNotificationListener;
import jp.co.weltalin.yconnect.sso.PromotionViewHolder;
import jp.co.weltalin.yconnect.sso.logout.LogoutInvisibleActivity;
import jp.co.weltalin.yconnect.sso.logout.ShowLogoutDialogActivity;
import jp.co.weltalin.yconnect.sso.LoginIntentFactory;
import jp.co.weltalin.yconnect.sso.CookieIssuer;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenParser;
import jp.co.weltalin.yconnect.core.util.Logger;
import jp.co.weltalin.yconnect.core.util.StringUtil;
import jp.co.weltalin.yconnect.core.util.TimeUtil;

import jp.co.weltalin.yconnect.data.LoginDataManager;

import jp.co.weltalin.yconnect.data.LoginData;

import jp.co.weltalin.yconnect.sso.logout.LoginCallback;
import jp.co.weltalin.yconnect.sso.logout.LogoutHelper;

import jp.co.weltalin.yconnect.core.oauth2.TokenData;
import jp.co.weltalin.yconnect.core.oauth2.TokenRefreshClient;

import jp.co.weltalin.yconnect.data.util.TokenUpdateHelper;

import jp.co.weltalin.yconnect.security.keystore.KeyStoreHelper;

public class YJLoginManager {
    private static final String TAG = "YJLoginManager";
    /**
     * The single instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static YJLoginManager instance;

    /**
     * Returned by getVersion and sent to TokenRefreshClient with every token refresh request.
     */
    private static final String VERSION = "6.10.0";

    /**
     * Set to true by the first initialize call and changed afterwards only through
     * setCarrierLogin.
     */
    private boolean carrierLogin;

    /**
     * Set to true by the first initialize call; read back through isNotifyLogin.
     */
    private boolean notifyLogin;

    /**
     * Filled by setPromotionViewInfo and put on the promotion view Intent under the
     * "customViewInfo" extra; stays null until that setter runs.
     */
    private CustomizeViewInfo promotionViewInfo;

    private CustomizeViewInfo selectYidViewInfo;

    /**
     * Holds the scopes joined into one string by setScope; initialize sets it from "openid" and
     * "profile" on its first run.
     */
    private String scope;

    public String loginToken;

    public String yid;

    /**
     * Overwritten on every initialize call, even after the first. It is sent with token refreshes
     * and used by the error logger in initialize's key thread.
     */
    private String clientId;

    private String customUriScheme;

    /**
     * Created only in initialize, so getLiveData, addNotificationListener and getNotification see
     * null until initialize has run.
     */
    private IssueCookieCallback notification;

    private boolean enableChromeZeroTapLogin;

    private LocalAuthenticationPromotionOptions localAuthenticationPromotionOptions;



    public static final int FLAG_NONE = 0;

    private final String COLOR_CHECK = "#[0-9A-Fa-f]{8}";

    private static final String NON_LOGIN_PROFILE_PICTURE_URL = "http://i.yimg.jp/images/account/sp/img/display_name/user/512/00.png";

    /**
     * Static and never reset, so the defaults in initialize apply once per process even if
     * initialize is called again.
     */
    private static Boolean sdkInitialized = false;

    private final List<Object> refreshTokenListenerList = new LinkedList<Object>();

    private final Object mLockObj = new Object();

    private boolean isRefreshTokenRunning = false;

    private YJLoginManager() {
    }

    public static String getVersion() {
        return VERSION;
    }


    /**
     * Stricter than isLoggedIn: there must be unexpired login data and LoginStatusUtil must also
     * report stored accounts.
     */
    public static boolean isLoggedInWithAccount(Context context) {
        Context applicationContext = context.getApplicationContext();

        boolean loginData = hasLoginData(applicationContext);

        if (loginData && hasLoginAccounts(applicationContext)) {
            Logger.debug(TAG, "Status is Login.");
            return true;
        }

        Logger.debug(TAG, "Status is Logout.");

        return false;
    }

    /**
     * Only checks hasLoginData, so an unexpired ID token counts as logged in even when no account
     * entries exist.
     */
    public static boolean isLoggedIn(Context context) {
        Context applicationContext = context.getApplicationContext();

        boolean loginData = hasLoginData(applicationContext);

        if (loginData) {
            Logger.debug(TAG, "Status is Login.");
            return true;
        }

        Logger.debug(TAG, "Status is Logout.");

        return false;
    }

    public static boolean isValidInput(String input) {
        StringValidator sv = new StringValidator(input);
        return sv.isValid();
    }

    public static boolean hasLoginAccounts(Context context) {
        return LoginStatusUtil.hasAccounts(context);
    }

    /**
     * Without stored LoginData the result is false. Otherwise the result is the inverse of
     * TokenExpiryChecker's ID-token expiry test at the current time from TimeUtil, so an expired
     * ID token reads as logged out.
     */
    public static boolean hasLoginData(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();

        LoginData data = mgr.getLoginData(applicationContext);

        if (data == null) {
            return false;
        } else {
            long currentSystemTimeSec = TimeUtil.getCurrentTime();
            return !TokenExpiryChecker.isIdTokenExpired(applicationContext, currentSystemTimeSec);
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized YJLoginManager getInstance() {
        if (instance == null) {
            instance = new YJLoginManager();
        }
        return instance;
    }

    public static void clearHttpCache() {
        HttpCacheUtil.clear();
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private void setCustomUriScheme(String customUriScheme) {
        this.customUriScheme = customUriScheme;
    }

    private void setPromotionView(Intent intent) {
        intent.putExtra("customViewInfo", promotionViewInfo);
    }

    /**
     * Client id and URI scheme are replaced on every call, but the defaults, the notification
     * callback and the LoginDataManager init run only on the first call. LoginDataManager must be
     * initialized before isSecretKeyEncrypted is asked, which is why mgr.init comes first.
     */
    public synchronized void initialize(final Context context, String clientId, String customUriScheme) {
        Context applicationContext = context.getApplicationContext();

        setClientId(clientId);
        setCustomUriScheme(customUriScheme);

        if (sdkInitialized) {
            return;
        }
        setScope("openid", "profile");
        setNotifyLogin(true);
        setCarrierLogin(true);
        setEnableChromeZeroTapLogin(false);
        setLocalAuthenticationPromotionOptions(new LocalAuthenticationPromotionOptions(false, 0L));
        notification = new IssueCookieCallback();
        sdkInitialized = true;

        LoginDataManager mgr = LoginDataManager.getInstance();
        mgr.init(applicationContext);

        // The thread is not joined, so initialize returns before encryption ends. Any Throwable in
        // it is reported through SecureErrorLogger with the client id current at that moment, not
        // rethrown to the caller.
        if (!mgr.isSecretKeyEncrypted(context)) {
            // Key generation is slow, so it runs off the calling thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.elapsedRealtime();
                    // The KeyStore key has to exist before encryptSecretKey runs, so the two calls
                    // stay in this order inside the same thread.
                    KeyStoreHelper.generateKey(context);
                    long endTime = SystemClock.elapsedRealtime();
                    Logger.debug(TAG, "Generate KeyStore key. Generate time is " + (endTime - startTime) + "[ms]");
                    LoginDataManager.getInstance().encryptSecretKey(context);
                }
            });

            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    SecureErrorLogger loggerUlt = new SecureErrorLogger(context, getClientId());
                    loggerUlt.send("YCSecure", "error:encrypt SecretKey");
                }
            });

            thread.start();
        }
    }

    public boolean checkLoginStatus(Context context) {
        return isLoggedIn(context);
    }

    public synchronized void issueCookie(Context context) throws IssueCookieException {
        CookieIssuer.Companion.issueCookie(context);
    }

    /**
     * Reads the stored token of the current account without checking expiry. Returns null when no
     * current token is stored; use refreshCurrentAccessToken to get a token that is refreshed when
     * due.
     */
    public String getAccessToken(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        String accessToken = null;

        TokenData token = mgr.getCurrentToken(applicationContext);
        if (token != null) {
            accessToken = token.getAccessToken();
        }
        return accessToken;
    }

    public String getAccountId(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        return mgr.getAccountId(applicationContext);
    }

    /**
     * Like getAccessToken, returns null when LoginDataManager has no current token.
     */
    public String getRefreshToken(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        String refreshToken = null;

        TokenData token = mgr.getCurrentToken(applicationContext);
        if (token != null) {
            refreshToken = token.getRefreshToken();
        }
        return refreshToken;
    }

    public UserInfoObject getUserInfo(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        return mgr.getUserInfo(applicationContext);
    }

    public String getCurrentYid(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        return mgr.getCurrentYid(applicationContext);
    }

    @Deprecated
    public void startLoginForResult(Activity activity, int requestCode, String scope) {
        // The factory may return null, and then nothing is started and the caller gets no activity
        // result.
        Intent intent = getLoginIntent(activity, scope);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Deprecated
    public Intent getLoginIntent(Context context, String scope) {
        Context applicationContext = context.getApplicationContext();

        LoginIntentFactory factory = new LoginIntentFactory(applicationContext);
        return factory.create(scope);
    }

    @Deprecated
    public void startLogoutInvisibleForResult(Activity activity, int requestCode) {
        Intent intent = getLogoutInvisibleIntent(activity);

        activity.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public Intent getLogoutInvisibleIntent(Context context) {
        Context applicationContext = context.getApplicationContext();

        return new Intent(applicationContext, LogoutInvisibleActivity.class);
    }

    @Deprecated
    public void startAccountManagementForResult(Activity activity, int requestCode) {
        Intent intent = getAccountManagementIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public Intent getAccountManagementIntent(Context context) {
        return AccountManagementActivity.createIntent(context);
    }

    /**
     * Resolves the current account's yid and delegates without forcing a refresh. A logged-out
     * state gives null rather than an exception.
     */
    public synchronized String refreshCurrentAccessToken(Context context) throws RefreshTokenException {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        String accountId = mgr.getCurrentYid(applicationContext);
        if (accountId == null) {
            Logger.error(TAG, "Failed to refresh AccessToken. Status is Logout.");
            return null;
        }
        return refreshAccessTokenForYid(applicationContext, accountId);
    }

    public synchronized String refreshAccessTokenForYid(Context context, String targetYid) throws RefreshTokenException {
        return refreshAccessTokenInternal(context, targetYid, false);
    }

    /**
     * Returns null without any network call when the yid is null or empty, is not in the stored
     * yid list, or has no stored token. All synchronized refresh methods lock the singleton, so
     * concurrent refreshes run one at a time, and nested calls from the wrappers re-enter the same
     * lock.
     */
    public synchronized String refreshAccessTokenInternal(Context context, String targetYid, boolean isForce) throws RefreshTokenException {
        Context applicationContext = context.getApplicationContext();

        Logger.debug(TAG, "Refreshing AccessToken and checking token expiration.");

        LoginDataManager mgr = LoginDataManager.getInstance();

        if (TextUtils.isEmpty(targetYid)) {
            Logger.error(TAG, "Failed to refresh AccessToken. Target YID is empty.");
            return null;
        }
        List<String> accountIdList = mgr.getYidList(applicationContext);
        if (accountIdList == null || !accountIdList.contains(targetYid)) {
            Logger.error(TAG, "Failed to refresh AccessToken. Target YID is logout.");
            return null;
        }
        TokenData token = mgr.getToken(applicationContext, targetYid);
        if (token == null) {
            return null;
        }

        // With isForce false, the cached access token is returned unless
        // TokenExpiryChecker.shouldRefresh says the token is due. Forcing always calls the token
        // endpoint with the stored refresh token, synchronously within this call.
        if (isForce || TokenExpiryChecker.shouldRefresh(token)) {
            String refreshTokenString = token.getRefreshToken();
            TokenRefreshClient client = new TokenRefreshClient(applicationContext, "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/token", refreshTokenString, clientId, getVersion());
            client.fetch();
            long idTokenCacheMaxAge = client.getServerTime();
            TokenData newToken = client.getTokenData();

            // The server time from the refresh response is used as the time for the ID-token
            // expiry check. If that check fails, the method throws with code "702" and saves
            // nothing, so the old token stays stored.
            if (TokenExpiryChecker.isIdTokenExpired(applicationContext, idTokenCacheMaxAge)) {
                Logger.debug(TAG, "error=expired_idToke, error_description=IdToken is expired.");
                throw new RefreshTokenException("expired_idToken", "IdToken is expired. [be thrown by " + TAG + "]", "702");
            }
            // The expiration parsed from the new ID token becomes the second constructor argument
            // of the saved TokenData, in place of any age value the response carried.
            long refreshTokenCacheMaxAge = new IdTokenParser().getExpiration(newToken.getIdToken());

            TokenData refreshToken = new TokenData(newToken.getAccessToken(), refreshTokenCacheMaxAge, newToken.getRefreshToken(), newToken.getIdToken());
            // The saved token replaces the one stored under targetYid, so a later non-forced call
            // sees the refreshed values.
            mgr.saveToken(applicationContext, targetYid, refreshToken);
            return newToken.getAccessToken();
        }

        return token.getAccessToken();
    }

    /**
     * The stored token timestamp holds epoch milliseconds (this method writes
     * System.currentTimeMillis), and integer division truncates the age. Example: stored 1000000
     * and now 1125500 give 125500 ms, so 125 seconds. A value that is not a number makes
     * Long.parseLong throw NumberFormatException.
     */
    public long getTokenAgeSeconds(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginPreferences lpref = new LoginPreferences(applicationContext);
        String timeStamp = lpref.getTokenTimestamp();
        if (timeStamp != null && timeStamp.trim().length() != 0) {
            long lastRefreshTokenTime = Long.parseLong(timeStamp);
            long nowTime = System.currentTimeMillis();

            return (nowTime - lastRefreshTokenTime) / 1000;
        } else {
            // Without a token timestamp the age comes from the saved timestamp. When that age is
            // 0, the current time is stored as the token timestamp, so later calls count from this
            // moment through the first branch.
            long tokenAgeSeconds = getStoredTokenAgeSeconds(applicationContext);
            if (tokenAgeSeconds == 0) {
                lpref.setTokenTimestamp(String.valueOf(System.currentTimeMillis()));
            }
            return tokenAgeSeconds;
        }
    }

    /**
     * Returns 0 both when no saved timestamp exists and when it was written less than a second
     * ago, so callers cannot tell the two cases apart.
     */
    public long getStoredTokenAgeSeconds(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginPreferences lpref = new LoginPreferences(applicationContext);
        String jValue = lpref.getSavedTimestamp();
        if (jValue != null && jValue.trim().length() != 0) {
            long lastRefreshTokenTime = Long.parseLong(jValue);
            long nowTime = System.currentTimeMillis();
            long sabunMSec = nowTime - lastRefreshTokenTime;
            return sabunMSec / 1000;
        } else {
            return 0;
        }
    }

    public Intent getRegisterNewAccountIntent(Context context) {
        return new Intent(context.getApplicationContext(), RegisterNewAccountActivity.class);
    }

    @Deprecated
    public void startRegisterNewAccountForResult(Activity activity, int requestCode) {
        Intent intent = getRegisterNewAccountIntentLegacy(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public Intent getRegisterNewAccountIntentLegacy(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new Intent(applicationContext, RegisterNewAccountActivity.class);
    }

    /**
     * Requires a prior initialize call, because notification is null until then.
     */
    public LiveData<Map<String, Object>> getLiveData() {
        return notification.getLiveData();
    }

    @Deprecated
    public void startDeepLink(Activity context, String dlToken, String snonce, int requestCode) {
        // Passes an empty color string, so Intents built through this path never carry a color
        // extra.
        startDeepLinkLoginForResult(context, dlToken, snonce, requestCode, false);
    }

    @Deprecated
    public void startOneTapLoginForResult(Activity context, int requestCode) {
        Intent intent = getOneTapLoginIntent(context);
        context.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public void startDeepLinkLoginForResult(Activity context, String dlToken, String snonce, int requestCode, boolean isForce) {
        final Intent intent = getDeepLinkLoginIntent("", context, dlToken, snonce, isForce);
        context.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public void startOneTapLoginForFragment(Fragment fragment, int requestCode) {
        Context context = fragment.getActivity();
        Intent intent = getOneTapLoginIntent(context);
        fragment.startActivityForResult(intent, requestCode);
    }

    public boolean isAccessTokenExpired(Context context) {
        Context applicationContext = context.getApplicationContext();

        return TokenExpiryChecker.isAccessTokenExpired(applicationContext);
    }

    /**
     * colorNum must not be null, since isEmpty is called on it. An empty string skips the color,
     * and a value Color.parseColor rejects is only logged, so the Intent is still returned without
     * a color.
     */
    @Deprecated
    public Intent getDeepLinkLoginIntent(final String colorNum, final Context context, final String dlToken,
                                         final String snonce, final boolean isForce) {
        final Intent intent = new Intent(context.getApplicationContext(), DeepLinkLoginActivity.class);
        intent.putExtra("dlToken", dlToken);
        intent.putExtra("snonce", snonce);
        intent.putExtra("isForce", isForce);

        if (!colorNum.isEmpty()) {
            try {
                ColorIntentUtil.putColor(intent, Color.parseColor(colorNum));
            } catch (IllegalArgumentException e) {
                Logger.debug(TAG, "colorNum is illegal: " + colorNum);
            }
        }

        return intent;
    }

    @Deprecated
    public Intent getOneTapLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), OneTapLoginViewActivity.class);
    }

    /**
     * The user-info request runs synchronously within this call, and the result comes from the
     * fetcher's parsed object once fetch returns.
     */
    @Deprecated
    public UserInfoObject fetchUserInfo(String token) throws RefreshTokenException {
        UserInfoFetcher api = new UserInfoFetcher(token);
        api.fetch("https://userinfo.yahooapis.jp/yconnect/v2/attribute");

        return api.getUserInfoObject();
    }

    public void setEnableChromeZeroTapLogin(boolean enableChromeZeroTapLogin) {
        this.enableChromeZeroTapLogin = enableChromeZeroTapLogin;
    }

    public void saveUserInfo(Context context, UserInfoObject userInfo) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        mgr.saveUserInfo(applicationContext, userInfo);
    }

    @Deprecated
    public Intent getBrowserSyncIntent(Context context, String urischeme) {
        return getBrowserSyncIntentLegacy(context, urischeme);
    }

    @Deprecated
    public void startBrowserSyncForResult(Activity activity, int requestCode, String urischeme) {
        Intent intent = getBrowserSyncIntent(activity, urischeme);
        activity.startActivityForResult(intent, requestCode);
    }

    public Intent getBrowserSyncIntentLegacy(Context context, String urischeme) {
        Intent intent = new Intent(context.getApplicationContext(), BrowserSyncActivity.class);
        intent.putExtra("browsersync_urischeme", urischeme);
        return intent;
    }

    public void setCarrierLogin(boolean isCarrierLogin) {
        this.carrierLogin = isCarrierLogin;
    }

    public boolean isCarrierLogin() {
        return carrierLogin;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getClientId() {
        return clientId;
    }

    public void addNotificationListener(LoginNotificationListener listener) {
        notification.addListener(listener);
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLocalAuthenticationPromotionOptions(LocalAuthenticationPromotionOptions options) {
        this.localAuthenticationPromotionOptions = options;
    }


    public String getCustomUriScheme() {
        return customUriScheme;
    }

    public void setNotifyLogin(boolean isNotifyLogin) {
        this.notifyLogin = isNotifyLogin;
    }

    public boolean isEnableChromeZeroTapLogin() {
        return this.enableChromeZeroTapLogin;
    }

    public void setPromotionViewInfo(final PromotionViewHolder customViewInfo) {
        // customViewInfo must not be null. Only its CustomizeViewInfo is kept, and it is read
        // later when the promotion view Intent is built.
        this.promotionViewInfo = customViewInfo.getCustomizeViewInfo();
    }

    public LocalAuthenticationPromotionOptions getLocalAuthenticationPromotionOptions() {
        return localAuthenticationPromotionOptions;
    }

    /**
     * With no arguments the joined result of an empty array is stored; the first initialize call
     * overwrites this with "openid" and "profile".
     */
    public void setScope(final String... scopes) {
        String join = StringUtil.join(scopes);
        this.scope = join;
    }

    public String getScope() {
        return scope;
    }

    public Intent getSelectAccountLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), SelectAccountLoginActivity.class);
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getYid() {
        return yid;
    }

    /**
     * Uses the same LoginIntentFactory.create that getLoginIntent calls, here with the yid as the
     * argument.
     */
    public Intent getLoginIntentForYid(final Context context, final String yid) {
        Context applicationContext = context.getApplicationContext();

        LoginIntentFactory factory = new LoginIntentFactory(applicationContext);
        return factory.create(yid);
    }

    /**
     * The checks run in order: a stored "tokens updated" flag returns false at once. Otherwise, a
     * data version below the required one clears the data, resets the manager and throws. After
     * that, if every stored yid is already updated, the flag is saved so later calls take the
     * first branch.
     */
    public boolean isDataUpdateRequired(Context context) throws YJLoginException {
        Context applicationContext = context.getApplicationContext();
        LoginDataManager mgr = LoginDataManager.getInstance();

        if (mgr.isTokensUpdated(applicationContext)) {
            return false;
        }


        int version = mgr.getDataVersion(applicationContext);
        if (version < mgr.getRequiredDataVersion(applicationContext)) {
            mgr.clearData(context);
            mgr.reset();
            throw new YJLoginException("update_error", "failed to update DataManager.");
        }

        if (TokenUpdateHelper.isAllUpdated(applicationContext, mgr.getYidList(context))) {
            Logger.verbose(TAG, "all tokens already updated.");
            mgr.setTokensUpdated(applicationContext, true);
            return false;
        }

        return true;
    }

    public Intent getLogoutIntent(Context context) {
        return new Intent(context.getApplicationContext(), LogoutInvisibleActivity.class);
    }

    public void logoutYid(final Context context, final String accountId, final LoginCallback callback) {
        logoutYidInternal(context, accountId, callback, false);
    }

    /**
     * A null accountId throws NullPointerException at equalsIgnoreCase, while a null current yid
     * just fails the match. The comparison ignores case, so "ABC" matches a current yid "abc".
     */
    void logoutYidInternal(final Context context, final String accountId, final LoginCallback callback, boolean launchActivity) {
        Context applicationContext = context.getApplicationContext();

        final LoginDataManager mgr = LoginDataManager.getInstance();

        if (accountId.equalsIgnoreCase(mgr.getCurrentYid(applicationContext))) {
            // For the current account, local token and account data are deleted and the logout
            // time is recorded only after LogoutHelper reports success. On failure the stored data
            // is left as it was.
            LoginCallback innerCallback = new LoginCallback() {
                @Override
                public void onSuccess() {
                    mgr.deleteToken(applicationContext, accountId);

                    mgr.deleteAccount(applicationContext, accountId);

                    LoginPreferences loginPref = new LoginPreferences(context);
                    loginPref.setLogoutTimestamp(String.valueOf(System.currentTimeMillis()));

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            };
            LogoutHelper.logout(applicationContext, innerCallback, launchActivity);
        } else if (YidUtil.containsYid(mgr.getYidList(context), accountId)) {
            mgr.deleteToken(applicationContext, accountId);
            mgr.deleteAccount(context, accountId);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            Logger.error(TAG, "Target yid is not login yet.");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public boolean isNotifyLogin() {
        return this.notifyLogin;
    }

    public IssueCookieCallback getNotification() {
        return this.notification;
    }


    @Deprecated
    public Intent getPromotionViewIntent(Context context) {

        Intent intent = new Intent(context.getApplicationContext(), ShowPromotionViewActivity.class);
        setPromotionView(intent);

        return intent;
    }

    @Deprecated
    public void startPromotionViewForResult(Activity activity, int requestCode) {
        Intent intent = getPromotionViewIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The tokens-updated flag is set only when some yid needed an update and
     * TokenUpdateHelper.update returned true. When update fails, isDataUpdateRequired keeps
     * returning true until an update succeeds.
     */
    public synchronized void migrateTokens(final Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginDataManager mgr = LoginDataManager.getInstance();
        List<String> updateRequiredList = TokenUpdateHelper.getUpdateRequiredList(applicationContext, mgr.getYidList(applicationContext));
        if (!updateRequiredList.isEmpty()) {
            if (TokenUpdateHelper.update(applicationContext, updateRequiredList)) {
                TokenUpdateHelper.finishUpdate(applicationContext);
                mgr.setTokensUpdated(applicationContext, true);
            }
        }
    }

    public Intent getPromotionLoginIntent(Context context) {
        Context appContext = context.getApplicationContext();
        return new Intent(appContext, PromotionLoginActivity.class);
    }

    @Deprecated
    public void startIssueRefreshTokenForResult(Activity activity, int requestCode) {
        Intent intent = getIssueRefreshTokenIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public Intent getPromotionLoginIntentForResult(Context context, int requestCode) {
        return this.getPromotionLoginIntent(context);
    }

    @Deprecated
    public Intent getIssueRefreshTokenIntent(Context context) {
        // Builds the Intent from fixed arguments, with "login" as the only string option.
        return IssueRefreshTokenActivity.createIntent(context.getApplicationContext(), null, false, true, "login", false);
    }

    @Deprecated
    public void startZeroTapLoginForResult(Activity activity, int requestCode) {
        Intent intent = getZeroTapLoginIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public Intent getZeroTapLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), ZeroTapLoginActivity.class);
    }

    public CustomizeViewInfo getSelectYidViewInfo() {
        return selectYidViewInfo;
    }

    /**
     * The flag travels as the "enableLoginAnotherAccount" extra for ShowLogoutDialogActivity to
     * read.
     */
    public Intent getLogoutDialogIntent(Context context, boolean isEnableLoginAnotherAccount) {
        Intent intent = new Intent(context.getApplicationContext(), ShowLogoutDialogActivity.class);
        intent.putExtra("enableLoginAnotherAccount", isEnableLoginAnotherAccount);

        return intent;
    }

    @Deprecated
    public void startGetTokenForResult(Activity activity, int requestCode) {
        Intent intent = getGetTokenIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public Intent getGetTokenIntent(Context context) {
        return new Intent(context.getApplicationContext(), GetTokenAsyncTaskActivity.class);
    }

    /**
     * The count is stored as a string: missing or blank counts as 0, so the first call stores "1".
     * A value that is not a number makes Integer.parseInt throw NumberFormatException before
     * anything is written.
     */
    public void incrementLoginCounter(Context context) {
        Context applicationContext = context.getApplicationContext();

        LoginPreferences loginPref = new LoginPreferences(applicationContext);
        String lCounter = loginPref.getLoginCount();
        int counter = 0;
        if (lCounter != null && lCounter.trim().length() != 0) {
            counter = Integer.parseInt(lCounter);
        }
        counter++;
        loginPref.setLoginCount(String.valueOf(counter));
    }

}
