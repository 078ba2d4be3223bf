/*
 * Serializable group of PacificArticle entries that can be searched by topics id; the list passed
 * in is stored as it is, not copied.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * トピックス記事データ（群）
 */
public class PacificTopicsDetail implements Serializable {

    private static final long serialVersionUID = 3359859808338524969L;

    @NonNull
    private final List<PacificArticle> mArticles;

    public PacificTopicsDetail(@NonNull List<PacificArticle> articles) {
        this.mArticles = articles;
    }

    @Nullable
    public PacificArticle getArticle(@Nullable String topicsId) {
        if (topicsId == null) {
            return null;
        }

        // Linear scan that returns the first match in list order; "" matches any article whose
        // topics id was left "", such as those from the text-link and video constructors.
        for (PacificArticle article : mArticles) {
            if (TextUtils.equals(article.getTopicsId(), topicsId)) {
                return article;
            }
        }
        return null;
    }
}
