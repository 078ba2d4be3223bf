package shared;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Whether the reservation screen keeps a login page in its WebView instead of handing it to the
 * app's login.
 */
public final class ForwardPolicy {

    private ForwardPolicy() {
    }

    /**
     * True while the app's login is not configured (no client id): it would close at once and the
     * page would ask for the login again.
     */
    public static boolean isSuppressed(Context context) {
        return TextUtils.isEmpty(YJLoginManager.getInstance().getClientId());
    }
}
