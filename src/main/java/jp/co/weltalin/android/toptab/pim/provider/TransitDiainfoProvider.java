/*
 * Caches the line status list from TransitDiainfoStore in one list that also serves as the lock.
 * getDiainfo returns a copy so readers iterate without holding it, loadDiainfo reads only when the
 * cache is empty, and changeDiainfo always reloads.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import java.util.ArrayList;
import java.util.List;

public class TransitDiainfoProvider {

    private static final List sDiainfoList = new ArrayList();

    public static List getDiainfo() {
        synchronized (sDiainfoList) {
            return new ArrayList(sDiainfoList);
        }
    }

    public static void clear() {
        synchronized (sDiainfoList) {
            sDiainfoList.clear();
        }
    }

    public static void loadDiainfo() {

        if (sDiainfoList.size() <= 0) { // Providerにデータが存在しない場合のみ読み出す。
            changeDiainfo();
        }
    }

    public static void changeDiainfo() {

        // The database read runs outside the lock; an empty result, which the store also returns
        // on any read error, empties the cache.
        List list = TransitDiainfoStore.getDiainfo();
        synchronized (sDiainfoList) {
            sDiainfoList.clear();
            sDiainfoList.addAll(list);
        }
    }
}
