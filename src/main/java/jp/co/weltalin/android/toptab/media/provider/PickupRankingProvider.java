/*
 * Caches pickup ranking items from PickupRankingStore in a final list that is only refilled in
 * place, synchronizing on the list itself; readers get copies.
 */
package jp.co.weltalin.android.toptab.media.provider;

import java.util.ArrayList;
import java.util.List;

public class PickupRankingProvider {

    private static final List sPickupRankingList = new ArrayList();

    /**
     * キャッシュ済みのランキングを返す
     */
    public static List getPickupRankingItems() {
        synchronized (sPickupRankingList) {
            return new ArrayList(sPickupRankingList);
        }
    }

    public static void loadPickupRankingItems() {
        synchronized (sPickupRankingList) {
            if (sPickupRankingList.size() <= 0) {
                changePickupRankingItems();
            }
        }
    }

    /**
     * The store is read before the lock is taken. When this is called from loadPickupRankingItems,
     * the lock is already held and is simply reentered.
     */
    public static void changePickupRankingItems() {
        List list = PickupRankingStore.getItems();
        synchronized (sPickupRankingList) {
            sPickupRankingList.clear();
            sPickupRankingList.addAll(list);
        }
    }

    public static void clear() {
        synchronized (sPickupRankingList) {
            sPickupRankingList.clear();
        }
    }
}
