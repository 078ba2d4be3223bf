/*
 * Last stage of the push setup chain. When store -906 reports success, the listener removes itself
 * and records in SharedPreferences that device registration succeeded. On failure it only removes
 * itself and leaves that flag untouched.
 */
package jp.co.weltalin.android.yjtop2.receiver;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

/**
 * デバイス登録APIのStoreの変更を受け取るListener.
 */
public class PushRegistrationDeviceListener implements OnStoreChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = PushRegistrationDeviceListener.class.getSimpleName();

    private static final PushRegistrationDeviceListener sListener;

    static {
        sListener = new PushRegistrationDeviceListener();
    }

    public static PushRegistrationDeviceListener getPushRegistrationDeviceListener() {
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int id) {
        // Nothing to do.
    }

    @Override
    public void onStoreChange(int id) {

    	// The registered flag is written only on this success path, never from onStoreFailed.
    	YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();

        // リスナーをはずします
        DataStoreReceiver.removeListener(-906, this);
        // デバイス登録APIが成功したことをSharedPreferencesで保存します
        pref.setPushRegisteredApi(true);
    }

    @Override
    public void onStoreFailed(int id, ErrorModel errorModel) {
        // Removed on failure as on success, so each attempt ends with the listener detached.
        DataStoreReceiver.removeListener(-906, this);
    }
}
