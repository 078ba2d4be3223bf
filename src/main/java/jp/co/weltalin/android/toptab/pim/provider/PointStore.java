/*
 * Reads and writes the point balance through the shared preferences helper, building a fresh
 * PointBalance on each read so the result is never PointProvider's instance.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import jp.co.weltalin.android.toptab.pim.model.PointBalance;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

public class PointStore {

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    public static PointBalance getPointBalance() {
        PointBalance pb = new PointBalance();
        pb.point = sPref.getPointBalance();
        return pb;
    }

    public static void setPointBalance(PointBalance pointBalance) {
        sPref.setPointBalance(pointBalance.point);
    }

    // SharedPreferenceに保存している情報の削除用。
    public static void clear() {
        PointBalance pb = new PointBalance();
        pb.point = 0;
        setPointBalance(pb);
    }
}
