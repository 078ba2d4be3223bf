/*
 * Caches one recommendation article (title, url, notes and image url) in a static object and
 * rebuilds it from a tab-joined preference string on load. The getter returns that shared
 * instance, so a reload changes what earlier callers see.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.YMarketRecommendArticle;

public class YMarketRecommendProvider {

    private static final String TAG = YMarketRecommendProvider.class.getSimpleName();

    private static final YMarketRecommendArticle sYMRecoArticle = new YMarketRecommendArticle();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
            .getInstance();

    public static final YMarketRecommendArticle getYMarketRecommendArticle() {
        return sYMRecoArticle;
    }

    public static final void loadYMarketRecommendArticle() {

        String ymarketRecomenndData = sPref.getYmarketRecomenndData();

        if (!TextUtils.isEmpty(ymarketRecomenndData)) {
            // Without a limit, split drops trailing empty strings. A record with an empty image
            // url therefore yields 3 parts and is skipped as a whole.
            String[] dataArray = ymarketRecomenndData.split("\t");

            if (dataArray.length == 4) {
                // An empty middle field keeps the value loaded earlier instead of clearing it. For
                // example, "T\t\tN\tI" splits into 4 parts and leaves the previous url in place.
                if (!TextUtils.isEmpty(dataArray[0])) {
                    sYMRecoArticle.title = dataArray[0];
                }
                if (!TextUtils.isEmpty(dataArray[1])) {
                    sYMRecoArticle.url = dataArray[1];
                }
                if (!TextUtils.isEmpty(dataArray[2])) {
                    sYMRecoArticle.notes = dataArray[2];
                }
                if (!TextUtils.isEmpty(dataArray[3])) {
                    sYMRecoArticle.imageUrl = dataArray[3];
                }
            }
        } else {
            // Only an empty or null stored string clears all four fields. A non-empty record with
            // the wrong field count changes nothing.
            sYMRecoArticle.title = null;
            sYMRecoArticle.url = null;
            sYMRecoArticle.notes = null;
            sYMRecoArticle.imageUrl = null;
        }
    }

}
