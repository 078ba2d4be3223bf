/*
 * Holds one final PointBalance, locked on itself; loadPointBalance copies the stored point into it
 * in place, so anyone already holding the reference sees the new value.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import jp.co.weltalin.android.toptab.pim.model.PointBalance;

public class PointProvider {

    private static final PointBalance sPointBalance = new PointBalance();

    public static PointBalance getPointBalance() {
        synchronized (sPointBalance) {
            return sPointBalance;
        }
    }

    public static void loadPointBalance() {

        synchronized (sPointBalance) {
            PointBalance pointBalance = PointStore.getPointBalance();
            sPointBalance.point = pointBalance.point;
        }
    }
}
