/*
 * Second stage of the push setup chain. When store -907 reports success, the listener removes
 * itself and requests the ActiveTime setting with the PushActiveTimeListener singleton, which
 * continues the chain. On failure it only removes itself.
 */
package jp.co.weltalin.android.yjtop2.receiver;

import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.push.PushUtils;

/**
 * このアプリをを基準としたプッシュ通知設定状態のStoreの変更を受け取るListener.
 */
public class PushOptinListener implements OnStoreChangeListener {

    /**
     * Shared instance returned by getPushOptinListener.
     */
    private static final PushOptinListener sListener;

    static {
        sListener = new PushOptinListener();
    }

    public static PushOptinListener getPushOptinListener() {
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int id) {
        // Nothing to do.
    }

    @Override
    public void onStoreChange(int id) {

        //Optin設定APIで、一度だけ通知するため成功時にリスナーを削除します
        DataStoreReceiver.removeListener(-907, this);

        // 取得に成功したら、ActiveTime設定APIへリクエストします
        PushUtils.performActiveTimeHelper(PushActiveTimeListener.getPushActiveTimeListener());
    }

    @Override
    public void onStoreFailed(int id, ErrorModel errorModel) {
        // A failure stops the chain here, so no ActiveTime or device registration request is made.
        DataStoreReceiver.removeListener(-907, this);
    }
}
