/*
 * Reacts to data store callbacks for one store id by starting the packet mileage service. A
 * successful update starts it with the ignore flag off, so the service applies its own login and
 * subscriber checks. A failed update starts it with the flag on, but only for a logged-in user.
 * Start-of-update events do nothing.
 */
package jp.co.weltalin.android.toptab.ymobile;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * パケットマイレージ送信処理を実行するクラス
 */
public class UserInfoListener implements OnStoreChangeListener {

    private static UserInfoListener sListener = new UserInfoListener();

    private UserInfoListener() {
    }

    /**
     * sListener is already created at class initialisation, so this normally returns that one
     * instance.
     */
    public static UserInfoListener getInstance() {
        if (sListener == null) {
            sListener = new UserInfoListener();
        }
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int storeId) {
    }

    @Override
    public void onStoreChange(int storeId) {
        if (storeId == -10006) {
            PacketMileageIntentService.startIntentService(YJAApplication.getAppContext(), false);
        }
    }

    @Override
    public void onStoreFailed(int storeId, ErrorModel error) {
        if (storeId == -10006) {
            if (YJAYConnect.isLogin()) {
                PacketMileageIntentService.startIntentService(YJAApplication.getAppContext(), true);
            }
        }
    }

}
