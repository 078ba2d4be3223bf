/*
 * Caches the shopping events stored by ShoppingStore in one static list guarded by its own
 * monitor; loadShoppingEvents fills it only when empty, changeShoppingEvents always replaces it,
 * and getShoppingEvents returns a copy.
 */
package jp.co.weltalin.android.toptab.home.provider;

import java.util.ArrayList;
import java.util.List;

public class ShoppingProvider {
    private final static List sShoppingList = new ArrayList();

    public static List getShoppingEvents() {
        synchronized (sShoppingList) {
            return new ArrayList(sShoppingList);
        }
    }

    /**
     * 保存されたデータを読み込む
     */
    public static void loadShoppingEvents() {
        synchronized (sShoppingList) {
            if (sShoppingList.size() <= 0) {
                changeShoppingEvents();
            }
        }
    }

    /**
     * 最新のキャンペーンを読み込む
     */
    public static void changeShoppingEvents() {
        // The database read runs before the lock is taken, so readers wait only for the clear and
        // copy; an empty result from a failed read empties the cache.
        List events = ShoppingStore.getEvents();
        synchronized (sShoppingList) {
            sShoppingList.clear();
            sShoppingList.addAll(events);
        }
    }

    /**
     * キャンペーンを削除する
     */
    public static void clear() {
        synchronized (sShoppingList) {
            sShoppingList.clear();
        }
    }
}
