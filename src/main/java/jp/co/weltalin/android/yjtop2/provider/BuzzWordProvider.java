/*
 * Keeps an in-memory list of buzz-word items parsed from preferences, along with a scroll counter
 * that is stored only in preferences. loadBuzzwordArticles decodes the stored text into BuzzModel
 * objects and swaps them into the shared list under its lock. addAll and clear also change the
 * list under that lock, and getBuzzwordArticles returns a copy.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.BuzzModel;

public class BuzzWordProvider {

    private static final List sBuzzwordArticles = new ArrayList();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private static final String TAG = BuzzWordProvider.class.getSimpleName();


    public static List getBuzzwordArticles() {
        synchronized (sBuzzwordArticles) {
            return new ArrayList(sBuzzwordArticles);
        }
    }

    /**
     * Despite its name, this replaces the cached items rather than appending to them.
     */
    public static void addAll(List list) {
        synchronized (sBuzzwordArticles) {
            sBuzzwordArticles.clear();
            sBuzzwordArticles.addAll(list);
        }
    }

    public static void clear() {
        synchronized (sBuzzwordArticles) {
            sBuzzwordArticles.clear();
        }
    }

    /**
     * The scroll count bypasses the cached list and is read and written straight through
     * preferences.
     */
    public static void incrementBuzzScrollCount() {
        sPref.incrementBuzzScrollCount();
    }

    public static int getBuzzScrollCount() {
        return sPref.getBuzzScrollCount();
    }

    public static void loadBuzzwordArticles() {
        String content = sPref.getBuzzData();
        String buzzUpWord = sPref.getBuzzAscendingData();
        if(!TextUtils.isEmpty(content)){
            List<BuzzModel> list = new ArrayList<BuzzModel>();
            String[] contentArray = content.split("\t");
            int length = contentArray.length;
            for (int i = 0; i < length; i++) {
                String[] contentArray2 = contentArray[i].split("!=!");
                BuzzModel buzzItem = new BuzzModel();
                ArrayList<String> array = new ArrayList<String>();
                int innerLength = contentArray2.length;
                for (int j = 0; j < innerLength; j++) {
                    if (j == 0) {
                        buzzItem.query = contentArray2[0];
                        // Only an exact match with the stored ascending word marks an item as
                        // ascending.
                        if (buzzUpWord.equals(buzzItem.query)) {
                            buzzItem.isAscendingWord = true;
                        } else {
                            buzzItem.isAscendingWord = false;
                        }

                    } else if (j == 1) {
                        buzzItem.url = contentArray2[1];
                    } else {
                        array.add(contentArray2[j]);
                    }
                }
                buzzItem.relatedWords = array;
                list.add(buzzItem);
            }
            // The whole list is built before the lock is taken, so readers see either the old
            // items or the new ones, never a partial list.
            synchronized (sBuzzwordArticles) {
                sBuzzwordArticles.clear();
                sBuzzwordArticles.addAll(list);
            }
        }
    }

}
