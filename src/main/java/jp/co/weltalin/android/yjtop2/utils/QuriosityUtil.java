package jp.co.weltalin.android.yjtop2.utils;

import java.util.List;

import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle;

/**
 * The recommendation module's view and click logs, sent with the cookie through the count service:
 * the space id and the shown articles' ids with their recommendation types, or the tapped position.
 */
public final class QuriosityUtil {

    private static final String LOG_URL = "https://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/quriosity/";
    private static final String LOG_SUFFIX = "/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

    private QuriosityUtil() {
    }

    public static void sendViewLog(int spaceId, List articles) {
        StringBuilder ids = new StringBuilder();
        for (Object o : articles) {
            QuriosityArticle article = (QuriosityArticle) o;
            ids.append(ids.length() == 0 ? "" : ",").append(article.articleId).append(':').append(article.rctype);
        }
        YJASrdService.sendRdWithCookie(LOG_URL + "view/" + spaceId + "/" + ids + LOG_SUFFIX);
    }

    public static void sendClickLog(int spaceId, int position) {
        YJASrdService.sendRdWithCookie(LOG_URL + "click/" + spaceId + "/" + (position + 1) + LOG_SUFFIX);
    }
}
