package jp.co.weltalin.android.yjtop2.yconnect;

import android.app.Activity;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * The older generations' sign-in state, read from the app's login service (DomainRegistry).
 */
public final class YJAYConnect {

    /** The intent to go on with after a sign-in that was asked for on the way to a page; null for none. */
    private static Intent sAuthzIntent;

    private YJAYConnect() {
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
}
