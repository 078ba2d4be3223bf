package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;

/** Puts the recommendation stream's articles in the order the list shows them. */
public final class QuriosityCombiner {

    /** Only the articles the recommendation chose (those with a recommendation type). */
    public List<QuriosityArticle> recommendOnly(List<QuriosityArticle> articles) {
        List<QuriosityArticle> recommended = new ArrayList<>();
        for (QuriosityArticle article : articles) {
            if (!TextUtils.isEmpty(article.getRcType())) {
                recommended.add(article);
            }
        }
        return recommended;
    }

    /** The answer's order; ads at fixed positions are placed by the list, so it stays as well. */
    public List<QuriosityArticle> order(List<QuriosityArticle> articles, boolean fixedAdPosition) {
        return new ArrayList<>(articles);
    }

    /** The articles followed by the extra ones. */
    public List<QuriosityArticle> combine(List<QuriosityArticle> articles, List<QuriosityArticle> extras) {
        List<QuriosityArticle> combined = new ArrayList<>(articles);
        combined.addAll(extras);
        return combined;
    }
}
