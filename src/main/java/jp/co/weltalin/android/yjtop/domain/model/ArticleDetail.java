/*
 * Serializable wrapper that keeps one Article from its constructor and returns it as is; a null
 * article is stored and returned as null.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

/**
 * This will be deleted.
 */
@Deprecated
public class ArticleDetail implements Serializable {

    private static final long serialVersionUID = 6136888473931001052L;

    private final Article mArticle;

    public ArticleDetail(Article fwApiArticle) {
        mArticle = fwApiArticle;
    }

    public Article getArticle() {
        return mArticle;
    }
}
