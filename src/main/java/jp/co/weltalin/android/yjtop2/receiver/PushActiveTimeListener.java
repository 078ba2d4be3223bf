/*
 * Third stage of the push setup chain: when store -908 reports success, the listener detaches,
 * copies the push-enabled flag from SharedPreferences into PushEnableProvider, and starts device
 * registration with the PushRegistrationDeviceListener singleton. On failure it only detaches, so
 * no registration request follows.
 */
package jp.co.weltalin.android.yjtop2.receiver;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.PushEnableProvider;
import jp.co.weltalin.android.yjtop2.push.PushUtils;

/**
 * このアプリの設定アクティブ通知制限時刻のStoreの変更を受け取るListener.
 */
public class PushActiveTimeListener implements OnStoreChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = PushActiveTimeListener.class.getSimpleName();

    /**
     * Single shared instance from the getter, so every caller passes the same object to the store
     * calls.
     */
    private static final PushActiveTimeListener sListener;

    static {
        sListener = new PushActiveTimeListener();
    }

    public static PushActiveTimeListener getPushActiveTimeListener() {
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int id) {
        // Nothing to do.
    }

    @Override
    public void onStoreChange(int id) {

    	YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();

        // ActiveTime設定APIで、プッシュ通知設定を一度だけAPI成功時にSharedPreferencesに保存します.
        DataStoreReceiver.removeListener(-908, this);
        // The value comes from YJASharedPreferencesHelper as it stands when this success arrives.
        PushEnableProvider.setPushEnable(pref.isPushEnable());

        // ActiveTime取得成功時、デバイス登録APIを発行します.
        PushUtils.performRegistrationDeviceHelper(
                PushRegistrationDeviceListener.getPushRegistrationDeviceListener());
    }

    @Override
    public void onStoreFailed(int id, ErrorModel errorModel) {
        // Detaching on failure as well ends the chain here, with no device registration request.
        DataStoreReceiver.removeListener(-908, this);
    }
}
