/*
 * Serializable page of followed-theme feed items with paging counts, a following flag,
 * interruption groups and an appeal string. duplicateArticle combines this page with the next one:
 * it keeps both pages' interruptions, keeps only those next-page items whose ids are not already
 * here, and takes its paging values from the next page. newInstance swaps the item list and keeps
 * everything else.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowFeed implements Serializable {

    private static final long serialVersionUID = -9019779783258856923L;

    private final int mTotalResultsAvailable;
    private final int mFirstResultPosition;
    private final int mTotalResultsReturned;
    private final boolean mIsFollowing;
    /**
     * Typed as Object, but createArticleKeys and filterArticles cast each element to
     * FollowFeedContents, so any item passed through them must be of that type or a
     * ClassCastException follows.
     */
    private final List<Object> mAllArticles;
    private final List<ThemeArticleRelated> mInterruptions;
    private final String mAppeal;

    /**
     * Page size used by getPages.
     */
    private static final int ARTICLE_COUNT = 20;

    public FollowFeed(
            int totalResultsAvailable,
            int firstResultPosition,
            int totalResultsReturned,
            boolean isFollowing,
            List<ThemeArticleRelated> interruptions,
            List<Object> updates,
            String appeal) {

        mTotalResultsAvailable = totalResultsAvailable;
        mFirstResultPosition = firstResultPosition;
        mTotalResultsReturned = totalResultsReturned;
        mIsFollowing = isFollowing;
        // Both lists are kept as given rather than copied; the getters below return copies
        // instead.
        mInterruptions = interruptions;
        mAllArticles = updates;
        mAppeal = appeal;
    }

    /**
     * Builds the set of item ids; null or empty input gives an empty set.
     */
    private static Set<String> createArticleKeys(List<Object> articles) {

        Set<String> articleKeys = new HashSet<>();
        if (articles == null || articles.isEmpty()) {
            return articleKeys;
        }
        // The list cast is unchecked, so each element is cast only as the loop reads it.
        for (FollowFeedContents content : (List<FollowFeedContents>)(List<?>)articles) {
            articleKeys.add(content.getId());
        }

        return articleKeys;
    }

    public static FollowFeed empty() {

        return new FollowFeed(
                0,
                0,
                0,
                false,
                Collections.<ThemeArticleRelated>emptyList(),
                Collections.emptyList(),
                "");
    }

    /**
     * Returns a new list, in the original order, of the articles whose id is not in articleKeys;
     * null articles give an empty list, and with no keys every article is copied without any cast.
     */
    private static List<Object> filterArticles(List<Object> articles, Set<String> articleKeys) {

        List<Object> updates = new ArrayList<>();
        if (articles == null) {
            return updates;
        }
        if (articleKeys == null || articleKeys.isEmpty()) {
            updates.addAll(articles);
            return updates;
        }

        for (Object article : articles) {
            if (articleKeys.contains(((FollowFeedContents) article).getId())) {
                continue;
            }
            updates.add(article);
        }

        return updates;
    }

    public FollowFeed duplicateArticle(FollowFeed feed) {

        List<ThemeArticleRelated> interruptions = new ArrayList<>();
        interruptions.addAll(getInterruptions());
        interruptions.addAll(feed.getInterruptions());

        // For example, if this page holds ids a and b and feed holds b and c, only c survives, and
        // the result does not contain a or b.
        Set<String> articleKeys = createArticleKeys(mAllArticles);
        List<Object> filteredArticles = filterArticles(feed.getAllArticles(), articleKeys);

        List<Object> updates = new ArrayList<>(filteredArticles);

        // Paging counts, the following flag and the appeal come from the newer feed, so
        // hasNextPage and getPages reflect that feed.
        return new FollowFeed(
                feed.getTotalResultsAvailable(),
                feed.getFirstResultPosition(),
                feed.getTotalResultsReturned(),
                feed.isFollowing(),
                interruptions,
                updates,
                feed.getAppeal());
    }

    public List<Object> getAllArticles() {

        return new ArrayList<>(mAllArticles);
    }

    public String getAppeal() {
        return mAppeal;
    }

    public int getFirstResultPosition() {

        return mFirstResultPosition;
    }

    public List<ThemeArticleRelated> getInterruptions() {
        return new ArrayList<>(mInterruptions);
    }

    public int getPages() {

        // Integer division: position 0 gives page 1, 19 gives 1, 20 gives 2 and 45 gives 3.
        return getFirstResultPosition() / ARTICLE_COUNT + 1;
    }

    public int getTotalResultsAvailable() {
        return mTotalResultsAvailable;
    }

    public int getTotalResultsReturned() {

        return mTotalResultsReturned;
    }

    public boolean hasNextPage() {

        // Position 20, returned 20 and available 45 gives 40 < 45, true; position 40 with returned
        // 5 gives 45 < 45, false.
        return getFirstResultPosition() + getTotalResultsReturned() < getTotalResultsAvailable();
    }

    public boolean isEmpty() {

        return mAllArticles.isEmpty();
    }

    public boolean isFollowing() {
        return mIsFollowing;
    }

    /**
     * The interruption list is passed on as the same reference, while the article list is
     * replaced.
     */
    FollowFeed newInstance(List<Object> mergedArticle) {

        return new FollowFeed(
                mTotalResultsAvailable,
                mFirstResultPosition,
                mTotalResultsReturned,
                mIsFollowing,
                mInterruptions,
                mergedArticle,
                mAppeal);
    }
}
