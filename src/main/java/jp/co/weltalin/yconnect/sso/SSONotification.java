package jp.co.weltalin.yconnect.sso;

import android.app.Activity;
import android.content.Intent;

import jp.co.weltalin.yconnect.AppLoginExplicit;
import jp.co.weltalin.yconnect.core.util.YConnectLogger;

public class SSONotification {

    private static final String TAG = AppLoginExplicit.class.getSimpleName();
    private AppLoginListener listener = null;
    public final int ZERO_TAP_LOGIN = 1;
    public final int REQUEST_LOGIN = 2;
    public final int LOGIN_ANOTHER_ACCOUNT = 3;
    public int LOGIN_TYPE;


    public boolean isInvalidBrowser(Activity activity, Intent intent) {
        boolean isInitError = false;
        // No matching activities means no installed app can handle the intent; the listener is
        // told and true is returned.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            // If it can't access Browser app.

            YConnectLogger.debug(TAG,
                    "invalid all browser");

            listener.invalidBrowser();

            isInitError = true;
        }
        return isInitError;
    }

    public void finishedLogin(){
        // Any other value, including the default 0, matches no case and notifies nobody.
        switch (LOGIN_TYPE) {
            case ZERO_TAP_LOGIN:
                listener.onFinishedZeroTapLogin();
                break;
            case REQUEST_LOGIN:
                listener.onFinishedRequestLogin();
                break;
            case LOGIN_ANOTHER_ACCOUNT:
                listener.onFinishedLoginAnotherAccount();
                break;
        }
    }

    public void finishedLogout(){
        listener.onFinishedLogout();
    }

    public void finishedLoginSkip(){
        listener.onFinishedLoginSkip();
    }

    public void setListener(AppLoginListener listener){
        this.listener = listener;
    }

    public void removeListener(){
        this.listener = null;
    }
}
