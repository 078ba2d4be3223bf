/*
 * Caches the auction targets stored by AuctionsStore in one static list guarded by its own
 * monitor. loadAuctionTargets fills it only when empty, changeAuctionTargets always replaces it
 * from the table, and getAuctionTargets returns a copy.
 */
package jp.co.weltalin.android.toptab.home.provider;

import java.util.ArrayList;
import java.util.List;

public class AuctionsProvider {
    private final static List sAuctionsList = new ArrayList();

    public static List getAuctionTargets() {
        synchronized (sAuctionsList) {
            return new ArrayList(sAuctionsList);
        }
    }

    /**
     * 保存されたデータを読み込む
     */
    public static void loadAuctionTargets() {
        synchronized (sAuctionsList) {
            // Java monitors are reentrant, so the nested lock in changeAuctionTargets does not
            // deadlock; while the table stays empty, each load re-reads it.
            if (sAuctionsList.size() <= 0) {
                changeAuctionTargets();
            }
        }
    }

    /**
     * 最新のお知らせを読み込む
     */
    public static void changeAuctionTargets() {
        List auctions = AuctionsStore.getTargets();
        synchronized (sAuctionsList) {
            sAuctionsList.clear();
            sAuctionsList.addAll(auctions);
        }
    }

    /**
     * お知らせを削除する
     */
    public static void clear() {
        synchronized (sAuctionsList) {
            sAuctionsList.clear();
        }
    }
}
