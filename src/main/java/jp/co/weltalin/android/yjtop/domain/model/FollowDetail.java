/*
 * Serializable page of a followed theme's detail: paging counts, the theme, related themes and a
 * growing list of feed items. addArticles appends later items in place, newInstance builds a copy
 * with a replaced list, and getDisplayArticles reduces the items to at most DISPLAY_COUNT
 * articles.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowDetail implements Serializable {

    private static final long serialVersionUID = 2327186269251368973L;

    /**
     * Upper bound on the number of items returned by getDisplayArticles.
     */
    private static final int DISPLAY_COUNT = 10;

    private final int mTotalResultsAvailable;
    private final int mFirstResultPosition;
    private final int mTotalResultsReturned;
    private final FollowThemeDetail mTheme;
    private final ThemeArticleRelated mRelatedThemes;
    private final List<FollowFeedContents> mAllArticles;

    public FollowDetail(
            int totalResultsAvailable,
            int firstResultPosition,
            int totalResultsReturned,
            FollowThemeDetail theme,
            ThemeArticleRelated relatedThemes,
            List<FollowFeedContents> updates) {

        mTotalResultsAvailable = totalResultsAvailable;
        mFirstResultPosition = firstResultPosition;
        mTotalResultsReturned = totalResultsReturned;
        mTheme = theme;
        mRelatedThemes = relatedThemes;
        // Copied so that the caller's list and this one change independently; addArticles then
        // mutates only this copy.
        mAllArticles = new ArrayList<>(updates);
    }

    public void addArticles(List<FollowFeedContents> updates) {

        mAllArticles.addAll(updates);
    }

    public List<FollowFeedContents> getAllArticles() {

        return new ArrayList<>(mAllArticles);
    }

    public int getArticlePosition(FollowFeedContents contents) {

        // Matches by the equals of FollowFeedContents and its subclasses, so an equal but distinct
        // instance is found too; returns -1 when there is no match.
        return mAllArticles.indexOf(contents);
    }

    public List<FollowFeedArticle> getDisplayArticles() {
        List<FollowFeedArticle> articles = new ArrayList<>();
        // Only FollowFeedArticle instances pass; other contents are dropped before the cap is
        // applied.
        for (FollowFeedContents content : mAllArticles) {
            if (content instanceof FollowFeedArticle) {
                articles.add((FollowFeedArticle) content);
            }
        }

        // With 14 articles this returns the first 10 as a subList view of the fresh local list;
        // with 7 it returns all 7.
        return DISPLAY_COUNT < articles.size() ? articles.subList(0, DISPLAY_COUNT) : articles;
    }

    public int getFirstResultPosition() {
        return mFirstResultPosition;
    }

    public ThemeArticleRelated getRelatedThemes() {
        return mRelatedThemes;
    }

    public FollowThemeDetail getTheme() {
        return mTheme;
    }

    public int getTotalResultsAvailable() {
        return mTotalResultsAvailable;
    }

    public int getTotalResultsReturned() {
        return mTotalResultsReturned;
    }

    public boolean hasNextPage() {

        // Strict less-than: first 0, returned 10 and available 10 gives false, while available 11
        // gives true.
        return getFirstResultPosition() + getTotalResultsReturned() < getTotalResultsAvailable();
    }

    /**
     * Keeps every paging value, the theme and the related themes, and replaces only the items,
     * which the constructor copies.
     */
    FollowDetail newInstance(List<FollowFeedContents> mergedArticle) {

        return new FollowDetail(
                mTotalResultsAvailable,
                mFirstResultPosition,
                mTotalResultsReturned,
                mTheme,
                mRelatedThemes,
                mergedArticle);
    }
}
