/*
 * Caches top link items from TopLinkStore in a final list that is refilled in place under the
 * list's own lock, and gives readers copies. setAlreadyRead flags the first item whose URL matches
 * and passes the persisting call to YJABackgroundHandler.execute.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.TopLinkItem;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class TopLinkProvider {

    private static final List sTopLinkList = new ArrayList();

    public static List getTopLinkItems() {
        synchronized (sTopLinkList) {
            // The copy is shallow and the items are shared, so a flag set later by setAlreadyRead
            // also shows in lists returned earlier.
            return new ArrayList(sTopLinkList);
        }
    }

    public static void loadTopLinkItems() {
        synchronized (sTopLinkList) {
            // Only an empty cache triggers a read; changeTopLinkItems reenters the lock already
            // held here.
            if (sTopLinkList.size() <= 0) {
                changeTopLinkItems();
            }
        }
    }

    public static void changeTopLinkItems() {
        List list = TopLinkStore.getItems();
        synchronized (sTopLinkList) {
            sTopLinkList.clear();
            sTopLinkList.addAll(list);
        }
    }

    public static void clear() {
        synchronized (sTopLinkList) {
            sTopLinkList.clear();
        }
    }

    public static void setAlreadyRead(String url) {
        synchronized (sTopLinkList) {
            final Iterator iterator = sTopLinkList.iterator();
            while (iterator.hasNext()) {
                final TopLinkItem item = (TopLinkItem) iterator.next();
                // TextUtils.equals also matches two nulls, and the break limits the change to the
                // first match.
                if (TextUtils.equals(item.topLinkUrl, url)) {
                    item.isAlreadyRead = true;
                    YJABackgroundHandler.execute(new Runnable() {
                        @Override
                        public void run() {
                            YJADataArticleStore.setAlreadyRead(item.topLinkUrl);
                        }
                    });
                    break;
                }
            }
        }
    }

}
