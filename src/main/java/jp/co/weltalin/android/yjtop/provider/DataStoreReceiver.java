package jp.co.weltalin.android.yjtop.provider;

import jp.co.weltalin.android.yjtop2.model.ErrorModel;

/**
 * The old data jobs' store events per section: an update started, the store changed, the update
 * failed (the jobs broadcast them, `TaskJob`).
 */
public class DataStoreReceiver {

    public interface OnStoreChangeListener {

        void onStoreStartUpdate(int id);

        void onStoreChange(int id);

        void onStoreFailed(int id, ErrorModel err);
    }
}
