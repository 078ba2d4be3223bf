/*
 * Handles the redirect that ends a Chrome zero-tap login. onCreate parses the authorization
 * response from the launching intent's URI and hands it to an Authenticator, which reports back
 * through onLoginSuccess or onLoginError. On success, a CookieClient saves cookies for the stored
 * domain and the configured cookie URL, and its listener settles the outcome. finishLogin gets
 * true as its second argument only once the cookies are saved.
 */
package jp.co.weltalin.yconnect.sso.chrome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.common.log.YConnectLogger;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.DataUtil;
import jp.co.weltalin.yconnect.sso.Authenticator;
import jp.co.weltalin.yconnect.sso.LoginBaseActivity;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResponseParser;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.web.cookie.CookieClient;
import jp.co.weltalin.yconnect.sso.web.cookie.CookieClientListener;
import jp.co.weltalin.yconnect.storage.DataManager;

/**
 * Chrome用ZeroTapログイン画面
 */
public class ChromeZeroTapLoginActivity extends LoginBaseActivity {

    private static final String TAG = ChromeZeroTapLoginActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initTheme();

        super.onCreate(savedInstanceState);

        YConnectLogger.debug(TAG, "onCreate ChromeZeroTapLoginActivity");

        Intent intent = getIntent();

        // The intent's data string is the redirect URI that carries the authorization response.
        Uri uri = Uri.parse(intent.getDataString());

        String clientId = DataUtil.getClientId();
        // The parser is given the configured redirect URI and the client ID. An
        // AuthorizationException from it ends the login as a failure without running the
        // Authenticator.
        try {
            // AuthorizationResultの取得
            AuthorizationResult result = AuthorizationResponseParser.parse(
                    uri,
                    YJLoginManager.getInstance().getRedirectUri(),
                    clientId);

            // ZeroTapログイン
            Authenticator zeroTapLogin =
                    new Authenticator(this, this, "none", getLoginTypeDetail());
            // Results come back through onLoginSuccess or onLoginError on this activity, which is
            // passed in as both of the first two arguments.
            zeroTapLogin.authenticate(result);
        } catch (AuthorizationException e) {
            YConnectLogger.error(TAG, e.getMessage());
            finishLogin(true, false);
        }
    }

    /**
     * エラーの場合の処理
     * @param e エラー例外
     */
    @Override
    public void onLoginError(YJLoginException e) {
        // Any login error ends the activity with the same failure result as a parse error, and the
        // exception is not logged here.
        finishLogin(true, false);
    }

    /**
     * ログイン成功時の処理
     */
    @Override
    public void onLoginSuccess() {
        // Authentication success alone isn't the final result; the cookie step decides it.
        loginWithZeroTap();
    }

    private void loginWithZeroTap() {
        final DataManager cookieManager =
                DataManager.getInstance();
        final String domain = cookieManager.getDomain(getApplicationContext());
        // Both the stored domain and the cookie URL are needed. If either is null or empty, login
        // finishes as a failure before any cookie request.
        String url = YJLoginManager.getInstance().getCookieUrl();

        // domain、urlが無い場合、ZeroTapログイン判定をしない
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(url)) {
            finishLogin(true, false);
            return;
        }

        CookieClient
                cookieClient = new CookieClient();
        // The listener is registered before saveCookie, so the result has a callback to go to.
        cookieClient.setListener(new CookieClientListener() {
            @Override
            public void onCookieSaved() {
                // ZeroTapLogin成功
                finishLogin(true, true);
            }

            @Override
            public void onCookieSaveFailed(String reason) {
                YConnectLogger.warn(TAG, "failed to save cookie. error=" + reason);
                final Context context = getApplicationContext();
                // 保存済みのURLがある場合は削除する
                String cookiecheckUrl = cookieManager.getCookieCheckUrl(ChromeZeroTapLoginActivity.this.getApplicationContext());
                // When a cookie-check URL was stored, its cookies and stored entry are removed
                // before login finishes as a failure; with none stored, the failure result is the
                // same.
                if (cookiecheckUrl != null) {
                    cookieManager.removeCookies(context, cookiecheckUrl);
                    cookieManager.removeStoredUrl(context, cookiecheckUrl);
                }

                finishLogin(true, false);
            }
        });
        // Passes the same login type detail that this activity returns from getLoginTypeDetail.
        cookieClient.saveCookie(this, domain, url, getLoginTypeDetail());
    }

    /**
     * ZeroTapログインのタイプ判別
     * @return ログインのタイプ
     */
    @Override
    protected SSOLoginTypeDetail getLoginTypeDetail() {
        // Overrides the base hook; this value is also handed to the Authenticator and to the
        // cookie request above.
        return SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN;
    }
}
