/*
 * Caches finance quotes read by FinanceStore in a static list, loaded lazily and swapped whole on
 * change, with every access under the class lock.
 */
package jp.co.weltalin.android.toptab.media.provider;

import java.util.ArrayList;
import java.util.List;

public class FinanceProvider {

    private static List sFinanceList = new ArrayList();

    public static List getFinanceQuotes() {
        synchronized (FinanceProvider.class) {
            return sFinanceList;
        }
    }

    public static void loadFinanceQuotes() {
        synchronized (FinanceProvider.class) {
            if (sFinanceList.size() <= 0) {
                changeFinanceQuotes();
            }
        }
    }

    public static void changeFinanceQuotes() {
        List list = FinanceStore.getQuotes();
        synchronized (FinanceProvider.class) {
            sFinanceList = list;
        }
    }

    /**
     * Empties the current list object in place, so a list earlier returned by getFinanceQuotes
     * becomes empty as well.
     */
    public static void clear() {
        synchronized (FinanceProvider.class) {
            sFinanceList.clear();
        }
    }
}
