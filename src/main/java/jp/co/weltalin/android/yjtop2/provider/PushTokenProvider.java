/*
 * Stores the push token and a shortened signature in one shared model, after checking that both
 * inputs are non-empty.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import jp.co.weltalin.android.yjtop2.model.GCMTokenModel;

public class PushTokenProvider {

    private static final String TAG = PushTokenProvider.class.getSimpleName();
    private static final GCMTokenModel sGCMTokenModel = new GCMTokenModel();
    private static final int SPLIT_MILLISEC = 3;

    public static final GCMTokenModel getGCMTokenModel() {
        return sGCMTokenModel;
    }

    /**
     * Null or empty token or sig throws NullPointerException before the model changes. Otherwise
     * the last SPLIT_MILLISEC characters are cut: "abcdef123" is stored as "abcdef". A sig shorter
     * than 3 characters makes substring throw.
     */
    public static final void setPushTokenModel(String token, String sig) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sig)) {
            throw new NullPointerException("Fail Parameter");
        }

        sGCMTokenModel.token = token;
        sGCMTokenModel.sig = sig.substring(0, sig.length() - SPLIT_MILLISEC);
    }
}
