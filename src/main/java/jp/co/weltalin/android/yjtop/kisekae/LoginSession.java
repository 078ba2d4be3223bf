package jp.co.weltalin.android.yjtop.kisekae;

import android.content.Context;

/**
 * The login state as the theme screens last saw it (preferences "kisekae_login_session").
 */
public final class LoginSession {

    private static final String NAME = "kisekae_login_session";
    private static final String KEY_LOGGED_IN = "logged_in";

    private LoginSession() {
    }

    public static void setLoginState(Context context, boolean loggedIn) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }
}
