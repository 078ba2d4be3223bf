/*
 * Builds a fortune article from preference values and publishes it by swapping a static reference.
 */
package jp.co.weltalin.android.yjtop2.provider;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.FortuneArticle;

public class FortuneProvider {

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
            .getInstance();

    private static FortuneArticle sFortuneArticle = new FortuneArticle();

    public static final FortuneArticle getFortuneArticle() {
        return sFortuneArticle;
    }

    /**
     * A new object replaces the old one, so references already handed out keep their old values.
     * When fortuneAc is 0, the point, URL and day keep their default values.
     */
    public static final void loadFortuneArticle() {
        FortuneArticle article = new FortuneArticle();
        article.fortuneAc = sPref.getFortuneAc();
        if (article.fortuneAc != 0) {
            article.fortunePoint = sPref.getFortuneTotalPoint();
            article.fortuneUrl = sPref.getFortuneUrl();
            article.fortuneDay = sPref.getFortuneDay();
        }
        sFortuneArticle = article;
    }

}
