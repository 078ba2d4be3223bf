/*
 * Holds one PushEnableModel in a static field. setPushEnable and getPushEnable write and read its
 * enable flag, and getPushEnableModel returns that same instance, so every caller shares a single
 * flag.
 */
package jp.co.weltalin.android.yjtop2.provider;

import jp.co.weltalin.android.yjtop2.model.PushEnableModel;

/**
 * メモリ内からデータをI/O要求から守ります。
 */
public class PushEnableProvider {

    private static final String TAG = PushEnableProvider.class.getSimpleName();

    private static final PushEnableModel sPushEnableModel = new PushEnableModel();

    public static final PushEnableModel getPushEnableModel() {
        return sPushEnableModel;
    }

    public final static void setPushEnable(boolean isEnable) {
        sPushEnableModel.enable = isEnable;
    }

    public final static boolean getPushEnable() {
        return sPushEnableModel.enable;
    }
}
