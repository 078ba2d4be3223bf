package jp.co.weltalin.android.yjtop.yconnect;

import android.app.Activity;
import android.content.Context;

import jp.co.weltalin.android.stream.common.ui.StreamUiConfig;
import jp.co.weltalin.android.stream.common.volley.RequestQueue;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * The older screens' login checks, over the app's login service.
 */
public final class YConnectLoginChecker {

    private YConnectLoginChecker() {
    }

    public static boolean isLoggedIn(Context context) {
        return DomainRegistry.getInstance().getLoginService().isLoggedIn();
    }

    /** Opens the login screen; its result comes back to {@code activity} under {@code requestCode}. */
    public static void startLogin(Activity activity, int requestCode) {
        DomainRegistry.getInstance().getLoginService().startLogin(activity, requestCode, null);
    }

    /** Gives the stream library's screens the login state after a login. */
    public static void syncLoginState(Activity activity, StreamUiConfig config) {
        config.setLoggedIn(isLoggedIn(activity));
    }

    /** After a login screen has closed, gives the stream library's screens the login state. */
    public static void refresh(Activity activity, RequestQueue queue) {
        syncLoginState(activity, StreamUiConfig.get());
    }
}
