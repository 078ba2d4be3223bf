/*
 * Wraps one lazily built YJLoginManager and exposes token, user-info, login-state and
 * screen-launch calls to the app, turning most library failures into LoginRepositoryException.
 * Every instance method that needs the manager goes through getLoginManager, which configures it
 * once on first use and registers sessionStore as its notification listener. Several checks call
 * static YJLoginManager methods instead and so work without that setup. User info is read from the
 * manager's cache first; requestUserInfo fetches it with the stored access token and writes it
 * back. A refresh failure that needs a new login is raised as TokenExpiredException, and other
 * failures as LoginRepositoryException.
 */
package jp.co.weltalin.android.yjtop.domain.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.yconnect.sso.logout.LoginCallback;
import jp.co.weltalin.android.yjtop.domain.model.Gender;
import jp.co.weltalin.android.yjtop.domain.model.YConnectIdToken;
import jp.co.weltalin.android.yjtop.domain.model.YConnectUserInfo;
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotionInfo;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject;
import jp.co.weltalin.yconnect.sso.IssueCookieException;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.fido.LocalAuthenticationPromotionOptions;
import jp.co.weltalin.yconnect.sso.PromotionViewHolder;
import lombok.SneakyThrows;
import jp.co.weltalin.android.yjtop.domain.util.HashUtil;

public class LoginRepository {

    /**
     * Holds the application context, not the passed one, so the repository does not keep an
     * Activity alive.
     */
    private final Context appContext;
    private final LoginConfig config;
    /**
     * Built with the field initializer, so it exists before getLoginManager registers it as the
     * manager's notification listener.
     */
    private final LoginListenerRegistry sessionStore = new LoginListenerRegistry();

    /**
     * Stays null until the first getLoginManager call unless the package-private constructor
     * supplied one.
     */
    private YJLoginManager loginManager;

    public LoginRepository(@NonNull Context context, @NonNull LoginConfig config) {
        this(context, config, null);
    }

    /**
     * Package-private so a prepared manager can be injected; a supplied manager is used as is and
     * skips the setup in getLoginManager.
     */
    LoginRepository(@NonNull Context context, @NonNull LoginConfig config, YJLoginManager loginManager) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.loginManager = loginManager;
    }

    public String loadAccessToken() throws LoginRepositoryException {
        try {
            return getLoginManager().getAccessToken(appContext);
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect loadAccessToken", e);
        }
    }

    public String loadRefreshToken() throws LoginRepositoryException {
        try {
            return getLoginManager().getRefreshToken(appContext);
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect loadAccessToken", e);
        }
    }

    public YConnectIdToken loadIdToken() throws LoginRepositoryException {
        try {
            String idToken = getLoginManager().getAccountId(appContext);
            String currentYid = getLoginManager().getCurrentYid(appContext);
            // A null or empty yid gives a null hash, so YConnectIdToken.create still gets called
            // with both values null.
            String hashedYid = TextUtils.isEmpty(currentYid) ? null : HashUtil.hash(currentYid);
            return YConnectIdToken.create(currentYid, hashedYid, idToken);
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect loadIdToken or loadYid", e);
        }
    }

    public YConnectUserInfo loadCachedUserInfo() throws LoginRepositoryException {
        try {
            return toUserInfo(getLoginManager().getUserInfo(appContext));
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect loadUserInfo", e);
        }
    }

    public YConnectUserInfo requestUserInfo() throws LoginRepositoryException {
        UserInfoObject userInfoObject;
        try {
            // A LoginRepositoryException from loadAccessToken is caught below and wrapped again,
            // so the caller sees it as the cause.
            String accessToken = loadAccessToken();
            // A null token is sent as an empty string.
            userInfoObject = getLoginManager().fetchUserInfo(accessToken == null ? "" : accessToken);
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect requestUserInfo", e);
        }
        // A failure from saveUserInfo is swallowed, so the caller still receives the fetched info.
        try {
            getLoginManager().saveUserInfo(appContext, userInfoObject);
        } catch (Exception ignored) {}
        return toUserInfo(userInfoObject);
    }

    YJLoginManager createLoginManager() {
        return YJLoginManager.getInstance();
    }

    /**
     * On the first call it creates the manager and sets client id and secret, with a null id or
     * secret passed as "". It also sets scopes, the notification listener and the login flags.
     * Later calls return the same object without repeating the setup. An injected manager is never
     * configured here.
     */
    YJLoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = createLoginManager();
            loginManager.initialize(appContext, config.clientId != null ? config.clientId : "", config.clientSecret != null ? config.clientSecret : "");
            loginManager.setScope("openid", "profile", "phone");
            loginManager.addNotificationListener(sessionStore);
            loginManager.setNotifyLogin(true);
            loginManager.setCarrierLogin(false);
            loginManager.setLocalAuthenticationPromotionOptions(new LocalAuthenticationPromotionOptions(true, 24 * 60 * 60));
        }
        return loginManager;
    }

    public LiveData<Map<String, Object>> getLoginStateLiveData() {
        LiveData<Map<String, Object>> liveData = getLoginManager().getLiveData();
        // Posting an empty map resets the shared LiveData for every observer, and postValue
        // delivers it later on the main thread. A LiveData that is not mutable is returned
        // unchanged.
        if (liveData instanceof MutableLiveData) {
            @SuppressWarnings("unchecked") MutableLiveData<Map<String, Object>> mutable = (MutableLiveData) liveData;
            mutable.postValue(new HashMap<String, Object>());
        }
        return liveData;
    }

    /**
     * Posts an empty map first, so the new observer and any existing ones receive an empty state
     * before the next real update.
     */
    public void observeLoginState(LifecycleOwner owner, Observer<Map<String, Object>> observer) {
        LiveData<Map<String, Object>> liveData = getLoginManager().getLiveData();
        if (liveData instanceof MutableLiveData) {
            @SuppressWarnings("unchecked") MutableLiveData<Map<String, Object>> mutable = (MutableLiveData) liveData;
            mutable.postValue(new HashMap<String, Object>());
        }
        liveData.observe(owner, observer);
    }

    public LoginListenerRegistry getSessionStore() {
        return sessionStore;
    }

    public void openLoginScreen(Activity activity, int requestCode) {
        getLoginManager().startLogoutInvisibleForResult(activity, requestCode);
    }

    public void openLoginFromFragment(Fragment fragment, int requestCode) {
        getLoginManager().startOneTapLoginForFragment(fragment, requestCode);
    }

    public void openSettingsPage(Activity activity, int requestCode) {
        getLoginManager().startOneTapLoginForResult(activity, requestCode);
    }

    public void openLoginWithPrompt(Activity activity, int requestCode, String prompt) {
        getLoginManager().startLoginForResult(activity, requestCode, prompt);
    }

    public void openRegistration(Activity activity, int requestCode) {
        getLoginManager().startGetTokenForResult(activity, requestCode);
    }

    /**
     * setPromotionViewInfo receives the built holder before the promotion starts, so it sees this promotion's values.
     */
    public void showLoginPromotion(Activity activity, int requestCode, LoginPromotionInfo info) {
        YJLoginManager loginManager = getLoginManager();
        PromotionViewHolder holder = new PromotionViewHolder.Builder(activity)
            .setImage(info.getImageUrl(), info.getWidth(), info.getHeight())
            .setImageBackgroundColor(info.getImageBackgroundColorCode())
            .setPromotionWords(info.getWords())
            .setButtonTextColor(info.getButtonTextColorCode())
            .setButtonBackgroundColor(info.getButtonBackgroundColorCode())
            .build();
        loginManager.setPromotionViewInfo(holder);
        loginManager.startPromotionViewForResult(activity, requestCode);
    }

    public void openYidSetup(Activity activity, int requestCode) {
        getLoginManager().startZeroTapLoginForResult(activity, requestCode);
    }

    public void startAuthorization(Activity activity, String authRequestUri, String logOutUri, int requestCode) {
        getLoginManager().startDeepLink(activity, authRequestUri, logOutUri, requestCode);
    }

    public void openAppLogin(Activity activity, int requestCode) {
        getLoginManager().startIssueRefreshTokenForResult(activity, requestCode);
    }

    public void openLoginForUser(Activity activity, int requestCode, String osid) {
        getLoginManager().startBrowserSyncForResult(activity, requestCode, osid);
    }

    public void openAccountSettings(Activity activity, int requestCode) {
        getLoginManager().startAccountManagementForResult(activity, requestCode);
    }

    public void openAccountChoice(Activity activity, int requestCode) {
        // Unlike the other launchers, this one starts the intent from the manager through the
        // Activity itself.
        activity.startActivityForResult(getLoginManager().getSelectAccountLoginIntent(activity), requestCode);
    }

    public void openLogoutPage(Activity activity, int requestCode) {
        getLoginManager().startRegisterNewAccountForResult(activity, requestCode);
    }

    public boolean isLoginAvailable(String clientId) {
        // True only when the id passes isValidInput and the device has no login accounts. Both
        // checks are static, so the manager is not initialized here.
        return YJLoginManager.isValidInput(clientId) && !YJLoginManager.hasLoginAccounts(appContext);
    }

    public boolean canUseSso(String clientId) {
        // Evaluation stops at the first false, so checkLoginStatus, and with it manager setup,
        // runs only when the static checks pass.
        return YJLoginManager.isLoggedIn(appContext) && YJLoginManager.isValidInput(clientId) && getLoginManager().checkLoginStatus(appContext);
    }

    /**
     * Any failure reading the cache is ignored, and the code falls through to the network exactly
     * as for a null cached value. Only requestUserInfo's exception reaches the caller.
     */
    public YConnectUserInfo getUserInfo() throws LoginRepositoryException {
        try {
            YConnectUserInfo cachedUserInfo = loadCachedUserInfo();
            if (cachedUserInfo != null) {
                return cachedUserInfo;
            }
        } catch (LoginRepositoryException ignore) {
        }
        return requestUserInfo();
    }

    /**
     * SneakyThrows lets the checked TokenExpiredException and LoginRepositoryException escape
     * without a throws clause, so callers must catch them knowingly.
     */
    @SneakyThrows
    public String refreshAccessToken() {
        try {
            return getLoginManager().refreshCurrentAccessToken(appContext);
        } catch (RefreshTokenException e) {
            // Exceptions thrown inside this catch block are not caught by the sibling catch below,
            // so each keeps its own type.
            if (e.requiresReauthentication()) {
                throw new TokenExpiredException("Failed yconnect refreshToken(expired)", e);
            } else {
                throw new LoginRepositoryException("Failed yconnect refreshToken(not expired)", e);
            }
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect refreshToken", e);
        }
    }

    /**
     * The logout outcome arrives through logoutCallback. Only exceptions thrown while
     * starting Z become LoginRepositoryException.
     */
    public void logout(final LogoutCallback logoutCallback) throws LoginRepositoryException {
        String yid = getLoginManager().getCurrentYid(appContext);
        // Only null is rejected here; an empty yid is passed on to logoutYid.
        if (yid == null) {
            throw new LoginRepositoryException("Failed yconnect logout", new NullPointerException());
        }

        try {
            getLoginManager().logoutYid(appContext, yid, new LoginCallback() {
                @Override
                public void onSuccess() {
                    // Only a successful logout reaches the caller's callback.
                    logoutCallback.onLogout();
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
            throw new LoginRepositoryException("Failed yconnect logout", e);
        }
    }

    public void resetSession(boolean shouldClearCookie) {
        if (shouldClearCookie) {
            YJLoginManager.clearHttpCache();
        }
        // Called only to make sure the manager is created and configured; its return value is not
        // needed.
        getLoginManager();
    }

    public boolean isAppLinked() {
        return YJLoginManager.isLoggedInWithAccount(appContext);
    }

    public boolean isValidRedirect(String url) {
        return YJLoginManager.isValidInput(url);
    }

    public void issueCookies() throws IssueCookieException {
        getLoginManager().issueCookie(appContext);
    }

    public boolean isLoggedIn(Context context) {
        return getLoginManager().checkLoginStatus(context);
    }

    public boolean isSsoEnabled() {
        return YJLoginManager.isLoggedIn(appContext);
    }

    public boolean isSsoSupported() {
        return YJLoginManager.hasLoginAccounts(appContext);
    }

    public boolean isTokenExpired() {
        return getLoginManager().isAccessTokenExpired(appContext);
    }

    public long getTokenExpiry() {
        return getLoginManager().getTokenAgeSeconds(appContext);
    }

    public boolean needsTokenUpgrade(Context context) throws LoginRepositoryException {
        try {
            return getLoginManager().isDataUpdateRequired(context);
        } catch (YJLoginException e) {
            throw new LoginRepositoryException("Failed yconnect shouldUpdateToV2Token", e);
        }
    }

    public void clearSession(Context context) {
        getLoginManager().migrateTokens(context);
    }

    public void clearCookies() {
        // Clears every WebView cookie, not only login cookies. The null callback means the result
        // is not reported.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * A null object gives a null result. Gender and birthdate are read with getClaim directly, so
     * their exceptions propagate. The other three claims go through the helper below and become
     * null on failure.
     */
    private YConnectUserInfo toUserInfo(UserInfoObject userInfoObject) {
        if (userInfoObject == null) {
            return null;
        }
        return YConnectUserInfo.create(
            userInfoObject.getUserId(),
            Gender.userGender(userInfoObject.getClaim("gender")),
            userInfoObject.getClaim("birthdate"),
            Boolean.parseBoolean(getClaim(userInfoObject, "urn:yahoo:jp:userinfo:status:premium")),
            getClaim(userInfoObject, "nickname"),
            getClaim(userInfoObject, "picture")
        );
    }

    /**
     * Turns any exception from reading a claim into null, so one bad claim does not stop the
     * conversion.
     */
    private String getClaim(UserInfoObject userInfoObject, String key) {
        try {
            return userInfoObject.getClaim(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static class LoginRepositoryException extends Exception {

        private static final long serialVersionUID = -1444299814649137698L;

        public LoginRepositoryException() {
            super();
        }

        LoginRepositoryException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The setters return this, so calls can be chained; unset fields stay null and become "" when
     * the manager is configured.
     */
    public static class LoginConfig {

        String clientId;
        String clientSecret;

        public LoginConfig setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public LoginConfig setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }
    }
}
