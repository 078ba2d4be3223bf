package jp.co.weltalin.android.yjtop2.yconnect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthParameters;

/**
 * The older generations' sign-in state, read from the app's login service (DomainRegistry).
 */
public final class YJAYConnect {

    /** The intent to go on with after a sign-in that was asked for on the way to a page; null for none. */
    private static Intent sAuthzIntent;

    private YJAYConnect() {
    }

    /**
     * Readies the older generations' sign-in state at the start: the state itself is the app's
     * login service's (set up by DomainRegistry.init), so only an intent left pending by an
     * earlier start of the process is dropped.
     */
    public static void initialize() {
        sAuthzIntent = null;
    }

    /** Opens the sign-in screen; its result comes back to the activity under the request code. */
    public static void login(Activity activity, int requestCode) {
        DomainRegistry.getInstance().getLoginService().startLogin(activity, requestCode, null);
    }

    public static void setAuthzIntent(Intent intent) {
        sAuthzIntent = intent;
    }

    public static boolean isLogin() {
        return DomainRegistry.getInstance().getLoginService().isLoggedIn();
    }

    /** The signed-in user's id, empty when nobody is signed in. */
    public static String getYid() {
        return isLogin() ? DomainRegistry.getInstance().getLoginService().getYid2() : "";
    }

    /** The signed-in user's access token, empty when nobody is signed in. */
    public static String getAccessToken() {
        return isLogin() ? DomainRegistry.getInstance().getLoginService().getAccessToken() : "";
    }

    /** The signed-in user's guid (from the user info; empty when it cannot be had). Blocks: job threads only. */
    public static String getGuid() {
        return DomainRegistry.getInstance().getLoginService().getGuidSingle().blockingGet();
    }

    /**
     * Whether a sign-in answer (the app's URI scheme) says that the site's sign-in is gone
     * ({@code error=login_required}, in the query or the fragment), so the app signs out too.
     */
    public static boolean isRequiredLogin(String url) {
        Uri uri = Uri.parse(url);
        String fragment = uri.getEncodedFragment();
        String error = uri.isHierarchical() ? uri.getQueryParameter("error") : null;
        if (error == null && fragment != null) {
            error = Uri.parse("?" + fragment).getQueryParameter("error");
        }
        return "login_required".equals(error);
    }

    /**
     * The sign-in server's authorization request for the app (its client id and URI scheme) with
     * the given prompt; null while the app's sign-in is not configured.
     */
    public static Uri generateAuthorizationUri(String prompt) {
        YJLoginManager manager = YJLoginManager.getInstance();
        if (TextUtils.isEmpty(manager.getClientId()) || TextUtils.isEmpty(manager.getCustomUriScheme())) {
            return null;
        }
        Uri.Builder builder = Uri.parse(YConnectServer.resolve(HttpCacheUtil.AUTHORIZATION_URL)).buildUpon();
        for (Map.Entry<String, String> e : AuthParameters.create(prompt, SSOLoginTypeDetail.REQUEST_LOGIN, null, null, null, null, null).entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build();
    }
}
