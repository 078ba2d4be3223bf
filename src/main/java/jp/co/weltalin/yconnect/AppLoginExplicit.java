package jp.co.weltalin.yconnect;

import android.app.Activity;
import android.content.Context;

import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;

/** The sign-in SDK's older entry point: its logout and token refresh hand on to {@link YJLoginManager}. */
public final class AppLoginExplicit {

    private static AppLoginExplicit instance;

    public static synchronized AppLoginExplicit getInstance() {
        if (instance == null) {
            instance = new AppLoginExplicit();
        }
        return instance;
    }

    /** Signs out without a screen of its own; the result comes back to the activity under the request code. */
    public void logout(Activity activity, int requestCode) {
        YJLoginManager.getInstance().startLogoutInvisibleForResult(activity, requestCode);
    }

    /** Refreshes the signed-in account's access token. */
    public void refreshToken(Context context) throws RefreshTokenException {
        YJLoginManager.getInstance().refreshCurrentAccessToken(context);
    }
}
