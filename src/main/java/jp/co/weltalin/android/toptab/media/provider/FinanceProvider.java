package jp.co.weltalin.android.toptab.media.provider;

import java.util.ArrayList;
import java.util.List;

public class FinanceProvider {

    private static List sFinanceList = new ArrayList();

    /**
     * returns the cached list itself, not a copy; clear() empties it in place, so a list handed
     * out earlier empties too
     */
    public static List getFinanceQuotes() {
        synchronized (sFinanceList) {
            return sFinanceList;
        }
    }

    public static void loadFinanceQuotes() {
        synchronized (sFinanceList) {
            if (sFinanceList.size() <= 0) {
                changeFinanceQuotes();
            }
        }
    }

    /**
     * the store is read outside the lock, then only the reference is swapped
     */
    public static void changeFinanceQuotes() {
        List list = FinanceStore.getQuotes();
        synchronized (sFinanceList) {
            sFinanceList = list;
        }
    }

    public static void clear() {
        synchronized (sFinanceList) {
            sFinanceList.clear();
        }
    }
}
