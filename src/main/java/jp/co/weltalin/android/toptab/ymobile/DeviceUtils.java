/*
 * Decides whether the running device is a target handset. It checks the SIM's operator code and
 * operator name first, then falls back to a fixed set of Build.MODEL strings.
 */
package jp.co.weltalin.android.toptab.ymobile;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeviceUtils {

    private static final String OPERATOR_CODE_EMOBILE = "44000";

    private static final String OPERATOR_NAME_EMOBILE = "EMOBILE";

    private static final String OPERATOR_NAME_YMOBILE = "Y!mobile";

    /**
     * Made unmodifiable at the end of the static block. Lookup is an exact, case-sensitive match
     * against Build.MODEL.
     */
    private static final Set<String> BUILD_MODEL_YMOBILE;
    static {
        Set<String> buildModel = new HashSet<String>();
        buildModel.add("403HW");

        BUILD_MODEL_YMOBILE = Collections.unmodifiableSet(buildModel);
    }

    /**
     * 対象としているY!mobileの端末か判定する。
     *
     * @param context 端末情報の取得に使用するコンテキスト
     * @return 対象としているY!mobileの端末の場合はtrue
     */
    public static boolean isYmobileDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The operator code must match before the name is checked. A matching code with any other
        // name does not return here and still reaches the model check. Calling equals on the
        // constants keeps a null operator code or name from throwing.
        if (OPERATOR_CODE_EMOBILE.equals(tm.getSimOperator())) {
            final String operatorName = tm.getSimOperatorName();
            if (OPERATOR_NAME_EMOBILE.equals(operatorName) || OPERATOR_NAME_YMOBILE.equals(operatorName)) {
                return true;
            }
        }

        return isYmobileModel();
    }

    private static boolean isYmobileModel() {
        return BUILD_MODEL_YMOBILE.contains(Build.MODEL);
    }

}
