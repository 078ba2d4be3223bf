package jp.co.weltalin.android.yjtop2.yconnect;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * The older generations' sign-in state, read from the app's login service (DomainRegistry).
 */
public final class YJAYConnect {

    private YJAYConnect() {
    }

    public static boolean isLogin() {
        return DomainRegistry.getInstance().getLoginService().isLoggedIn();
    }

    /** The signed-in user's id, empty when nobody is signed in. */
    public static String getYid() {
        return isLogin() ? DomainRegistry.getInstance().getLoginService().getYid2() : "";
    }
}
