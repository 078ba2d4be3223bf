/*
 * Feeds a RecyclerView with a theme's paged feed: one row per content, then one state row, plus a
 * footer row only while State is ERROR. Pages enter through the constructor and appendDetail,
 * which update the shared State; binding the state row is what asks the subclass, through
 * onLoadMore, for the next page while State.hasMore holds. Taps from the view holders are routed
 * through the on*Selected and on*Action methods to abstract callbacks, with the item's index in
 * contents as position. Each article bind sends an impression log, and rows bind only while the
 * adapter is attached to a RecyclerView.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail;
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle;
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedContents;
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking;
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults;
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
import jp.co.weltalin.android.yjtop.domain.model.FollowType;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.follow.view.ArticleViewHolder;
import jp.co.weltalin.android.yjtop.follow.view.FooterViewHolder;
import jp.co.weltalin.android.yjtop.follow.view.RankingViewHolder;
import jp.co.weltalin.android.yjtop.follow.view.ResultsViewHolder;
import jp.co.weltalin.android.yjtop.follow.view.ScoreViewHolder;
import jp.co.weltalin.android.yjtop.follow.view.StateViewHolder;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * Base list adapter for theme detail. Its rows are the theme's contents in order, then the state
 * row (the header marker) and, after an error, the footer with its retry button. Subclasses get the
 * rows' taps and the paging through the on* callbacks.
 */
public abstract class ThemeDetailBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Identity sentinels compared with == in getItemViewType, so no content object can ever be
     * mistaken for them.
     */
    static final Object headerMarker = new Object();
    static final Object footerMarker = new Object();

    /**
     * Shared paging state: read by getItemCount, hasMore and the state row's holder, written by
     * the constructor, appendDetail, markEnd, markError and onRetry.
     */
    final State state = new State();
    /**
     * Set only while attached; onBindViewHolder needs it for the state row's background and the
     * ranking row's width.
     */
    private RecyclerView recyclerView;
    private FollowDetail detail;

    /**
     * A null detail (the first page failed) starts with no contents.
     */
    ThemeDetailBaseAdapter(FollowDetail detail) {
        // Kept as given; later pages are merged into this same object by appendDetail.
        this.detail = detail;
        if (detail != null) {
            state.update(detail);
        }
    }

    FollowDetail currentDetail() {
        return detail;
    }

    /**
     * Adds a later page's contents (or, when no page had come yet, takes it as the first).
     */
    void appendDetail(FollowDetail next) {
        // The first page to arrive is taken whole, related themes and theme included; later pages
        // only contribute their articles.
        if (detail == null) {
            detail = next;
        } else {
            detail.addArticles(next.getAllArticles());
        }
        // Only the new page goes to State, which adds its article count to the running total; next
        // must not be null, as update dereferences it.
        state.update(next);
        notifyDataSetChanged();
    }

    boolean hasMore() {
        return state.hasMore();
    }

    List<String> getRelatedThemeIdList() {
        // Ids come in the related list's order; with no detail yet the list is empty rather than
        // null.
        final List<String> ids = new ArrayList<>();
        if (detail != null) {
            for (FollowType theme : detail.getRelatedThemes().getThemeRelatedList()) {
                ids.add(theme.getId());
            }
        }
        return ids;
    }

    /**
     * The rows hold no related-theme block (see the view types), so none is shown at the top or the
     * bottom.
     */
    boolean hasRelatedTopics() {
        return false;
    }

    boolean hasRelatedBottoms() {
        return false;
    }

    /**
     * Takes a changed follow state of the theme shown.
     */
    void updateStatus(FollowStatus status) {
        // Statuses for other themes, or arriving before any page, are ignored; status itself must
        // not be null.
        if (detail == null || !detail.getTheme().getFollowInfo().getId().equals(status.getId())) {
            return;
        }
        // Rebuilds the detail around a copy of the theme with the new follow flag; counts, related
        // themes and articles are carried over unchanged.
        detail = new FollowDetail(detail.getTotalResultsAvailable(), detail.getFirstResultPosition(),
                detail.getTotalResultsReturned(), detail.getTheme().changeFollowStatus(status.isFollow()),
                detail.getRelatedThemes(), detail.getAllArticles());
        notifyDataSetChanged();
    }

    /**
     * A fresh empty list when no page has arrived yet, so callers can size and search it without
     * null checks; indexOf then gives -1.
     */
    private List<FollowFeedContents> contents() {
        return detail == null ? new ArrayList<>() : detail.getAllArticles();
    }

    /**
     * Paging state for the list's tail, shared with the state row's view holder through getType
     * and getShortList.
     */
    public static class State {

        public enum Type {
            LOADING, ERROR, NO_ARTICLES, END
        }

        /**
         * Whether the last page received said another follows; only update sets it.
         */
        private boolean hasNext;
        /**
         * Set once a final non-empty page arrives and the running total is at most three.
         */
        private boolean shortList;
        /**
         * Running total of articles over all non-empty pages; it never resets.
         */
        private int loadedCount;
        private Type type = Type.LOADING;

        boolean hasMore() {
            // An error stops paging until onRetry moves the type back to LOADING; END alone does
            // not clear hasNext.
            return hasNext && type != Type.ERROR;
        }

        void markEnd() {
            type = Type.END;
        }

        void markError() {
            type = Type.ERROR;
        }

        void markLoading() {
            type = Type.LOADING;
        }

        public Type getType() {
            return type;
        }

        public void update(FollowDetail followDetail) {
            // Taken from each page even when it is empty, so an empty page can still report a next
            // page while its type is NO_ARTICLES.
            hasNext = followDetail.hasNextPage();

            if (followDetail.getAllArticles().isEmpty()) {
                // An empty page sets NO_ARTICLES even after earlier pages brought articles, and
                // leaves loadedCount unchanged.
                type = Type.NO_ARTICLES;
            } else {
                loadedCount += followDetail.getAllArticles().size();

                if (followDetail.hasNextPage()) {
                    type = Type.LOADING;
                } else {
                    type = Type.END;
                    // Example: pages of 2 and then 1 articles, the second without a next page,
                    // give loadedCount 3 and shortList true; a total of 4 gives false.
                    shortList = loadedCount <= 3;
                }
            }
        }

        static boolean getShortList(State state) {
            return state.shortList;
        }
    }

    private boolean isSponaviType(int position) {
        // Guards the first row's lookup of position - 1, which would otherwise ask getItem for
        // index -1 of the contents list.
        if (position < 0) {
            return false;
        }

        final int itemViewType = getItemViewType(position);
        // Types 3, 4 and 5 are score, results and ranking in the view-type table above
        // getItemViewType.
        return itemViewType == 5 || itemViewType == 4 || itemViewType == 3;
    }

    int indexOf(FollowFeedContents contents) {
        // Uses the list's equals-based search; an item no longer in contents gives -1.
        return contents().indexOf(contents);
    }

    int getLastPosition() {
        // Index of the last content row, not of the state or footer row; -1 with no contents.
        return contents().size() - 1;
    }

    void markEnd() {
        // Does not notify the list, so the state row shows END only at its next bind.
        this.state.markEnd();
    }

    void markError() {
        // With ERROR set, hasMore turns false, so rebinding the state row starts no load, and
        // getItemCount grows by the footer row.
        this.state.markError();
        showError();

        notifyDataSetChanged();
    }

    /**
     * The error shows in the state row and the footer's retry button.
     */
    protected void showError() {
    }

    protected Object getItem(int position) {
        final List<FollowFeedContents> contents = contents();
        // Example with 5 contents: positions 0 to 4 are contents, 5 is the state row, and 6,
        // present only in ERROR, is the footer.
        if (position < contents.size()) {
            return contents.get(position);
        }
        return position == contents.size() ? headerMarker : footerMarker;
    }

    @Override
    public int getItemCount() {
        // One extra row for the state row, two in ERROR to add the footer.
        return contents().size() + (state.getType() == State.Type.ERROR ? 2 : 1);
    }

    protected void onArticleSelected(FollowFeedArticle article) {
        // Position is looked up in contents when tapped, so it stays right after later pages are
        // appended.
        onArticleClick(article, indexOf(article));
    }

    protected void onArticleAction(FollowFeedArticle article, int position) {
        // The position is not used; an article's action and sub-action both open the article's
        // menu.
        onArticleMenuRequested(article);
    }

    protected void onScoreSelected(FollowFeedSponaviScore score) {
        onScoreClick(score, indexOf(score));
    }

    protected void onScoreAction(FollowFeedSponaviScore score, int position) {
        // Score, ranking and results actions lead to the same click callback as a plain tap, with
        // the position given by the holder's listener.
        onScoreClick(score, position);
    }

    protected void onRankingSelected(FollowFeedSponaviRanking ranking) {
        onRankingClick(ranking, indexOf(ranking));
    }

    protected void onRankingAction(FollowFeedSponaviRanking ranking, int position) {
        onRankingClick(ranking, position);
    }

    protected void onResultsSelected(FollowFeedSponaviResults results) {
        onResultsClick(results, indexOf(results));
    }

    protected void onResultsAction(FollowFeedSponaviResults results, int position) {
        onResultsClick(results, position);
    }

    /**
     * The footer's retry asks for the failed page again.
     */
    protected void onRetry() {
        // Leaving ERROR first drops the footer row from getItemCount and shows loading in the
        // state row before the request starts.
        state.markLoading();
        notifyDataSetChanged();
        onLoadMore();
    }

    protected void loadNextPage() {
        // Both paging and retry go through onLoadMore; appendDetail and markError are the
        // adapter's entry points for the outcome of such a load.
        onLoadMore();
    }

    /**
     * Callbacks a subclass implements; within this adapter only the click, menu and onLoadMore
     * callbacks are called.
     */
    public abstract void onThemeShown(FollowType follow, int pos);
    public abstract void onThemeTap(FollowType follow, int pos);
    public abstract void onThemeClick(FollowType follow, int pos);
    public abstract void onRelatedTopClick();
    public abstract void onRelatedBottomClick();
    public abstract void onScoreShown(FollowFeedSponaviScore item);
    public abstract void onScoreClick(FollowFeedSponaviScore item, int pos);
    public abstract void onResultsShown(FollowFeedSponaviResults item);
    public abstract void onResultsClick(FollowFeedSponaviResults item, int pos);
    public abstract void onRankingShown(FollowFeedSponaviRanking item);
    public abstract void onRankingClick(FollowFeedSponaviRanking item, int pos);
    public abstract void onMoreClick();
    public abstract void onLoadMore();
    public abstract void onLoadError(Throwable throwable);
    public abstract void onArticleMenuRequested(FollowFeedArticle article);
    public abstract void onArticleClick(FollowFeedArticle article, int pos);
    public abstract void onFollowTracked(FollowType follow, int pos, boolean isFollow);
    public abstract void onUnfollowTracked(FollowType follow, int pos, boolean isFollow);
    public abstract void onFollowChanged(String themeID, boolean isFollow);
    public abstract void onLoginRequested(View view, String themeID);
    public abstract void onFollowStatusUpdated(FollowStatus response);
    public abstract void onFollowError(Throwable throwable);

    // View types: 0 header (state), 1 article, 2 video article, 3 score, 4 results, 5 ranking, 6 footer
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        // Sponavi types are checked before FollowFeedArticle, so each item takes the first
        // matching branch.
        if (item instanceof FollowFeedSponaviScore) {
            return 3;
        } else if (item instanceof FollowFeedSponaviRanking) {
            return 5;
        } else if (item instanceof FollowFeedSponaviResults) {
            return 4;
        } else if (item instanceof FollowFeedArticle) {
            // Video media takes the video layout (type 2); any other media type takes the normal
            // one (type 1).
            if (((FollowFeedArticle) item).getMedia().getMediaType() == FollowFeedArticle.Media.MediaType.VIDEO) {
                return 2;
            } else {
                return 1;
            }
        } else if (item == footerMarker) {
            return 6;
        } else if (item == headerMarker) {
            return 0;
        }

        // -1 marks an item none of the branches above knows.
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private CustomEvent createArticleLogMap(ShannonContentType contentType, String contentId, String articleId) {
        return new UserActionLogBuilder(DomainRegistry.getInstance()).contentType(contentType.getValue()).contentId(contentId).layout("list").link("detail-theme", "tm_dtl", "article", null).build();
    }

    private CustomEvent buildArticleLogMap(String contentId, String articleId) {
        return new UserActionLogBuilder(DomainRegistry.getInstance()).contentId(contentId).layout("list").link("detail-theme", "tm_dtl", "article", null).build();
    }

    private void trackImpression(View itemView, CustomEvent params) {
        DomainRegistry.getInstance().getUserActionLogger().send(params);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped until the adapter is attached, since the state and ranking rows need
        // the RecyclerView.
        if (recyclerView == null) {
            return;
        }

        int type = getItemViewType(position);

        switch (type) {
            case 0: {
                StateViewHolder stateHolder = (StateViewHolder) holder;

                // The state row follows the last content, so binding it means the list has
                // scrolled to its end; this is what starts the next page load.
                if (state.hasMore()) {
                    loadNextPage();
                }

                // A finished list of at most three articles gets the contents-section background
                // on the whole RecyclerView, any other state the base one.
                recyclerView.setBackgroundResource(State.getShortList(state) ? R.color.thm_theme_detail_contents_section_bg : R.color.thm_base_bg);
                stateHolder.bind(state);
                break;
            }
            case 1:
            case 2: {
                FollowFeedArticle article = (FollowFeedArticle) getItem(position);
                ArticleViewHolder articleHolder = (ArticleViewHolder) holder;

                // No divider under a score, results or ranking row above, nor on the last content
                // row.
                if (isSponaviType(position - 1)) {
                    articleHolder.hideDivider();
                } else if (position == getLastPosition()) {
                    articleHolder.hideDivider();
                } else {
                    articleHolder.showDivider();
                }

                articleHolder.bind(article, false);

                // Articles with a shannon parameter log its content type and content id; the rest
                // log their own id as the content id.
                if (FollowArticleChecker.hasShannonParam(article)) {
                    FollowFeedArticle.ShannonParam shannonParam = article.getShannonParam();
                    // Sent on every bind, so a row scrolled back into view logs its impression
                    // again.
                    trackImpression(articleHolder.itemView, createArticleLogMap(shannonParam.contentType, shannonParam.contentId, article.getId()));
                } else {
                    trackImpression(articleHolder.itemView, buildArticleLogMap(article.getId(), article.getId()));
                }
                break;
            }
            case 3: {
                FollowFeedSponaviScore score = (FollowFeedSponaviScore) getItem(position);
                ScoreViewHolder scoreHolder = (ScoreViewHolder) holder;

                scoreHolder.bind(score, false);
                break;
            }
            case 5: {
                RankingViewHolder rankingHolder = (RankingViewHolder) holder;
                FollowFeedSponaviRanking ranking = (FollowFeedSponaviRanking) getItem(position);

                // The ranking layout is sized from the RecyclerView's current width.
                rankingHolder.bind(ranking, recyclerView.getWidth(), false);
                break;
            }
            case 4: {
                ResultsViewHolder resultsHolder = (ResultsViewHolder) holder;
                FollowFeedSponaviResults results = (FollowFeedSponaviResults) getItem(position);

                resultsHolder.bind(results, false);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                return StateViewHolder.create(inflater, parent);
            case 1: {
                ArticleViewHolder holder = ArticleViewHolder.create(inflater, parent, ArticleViewHolder.LayoutType.NORMAL);

                // Listeners hand back the item, not a position; indexOf finds its row at tap time,
                // so recycled holders need no rebinding of listeners.
                holder.setListener(new ArticleViewHolder.Listener() {
                    @Override
                    public void onClick(FollowFeedArticle item) {
                        onArticleSelected(item);
                    }

                    @Override
                    public void onActionClick(FollowFeedArticle item) {
                        onArticleAction(item, indexOf(item));
                    }

                    @Override
                    public void onSubActionClick(FollowFeedArticle item) {
                        onArticleAction(item, indexOf(item));
                    }
                });

                return holder;
            }
            case 2: {
                ArticleViewHolder holder = ArticleViewHolder.create(inflater, parent, ArticleViewHolder.LayoutType.VIDEO);

                holder.setListener(new ArticleViewHolder.Listener() {
                    @Override
                    public void onClick(FollowFeedArticle item) {
                        onArticleSelected(item);
                    }

                    @Override
                    public void onActionClick(FollowFeedArticle item) {
                        onArticleAction(item, indexOf(item));
                    }

                    @Override
                    public void onSubActionClick(FollowFeedArticle item) {
                        onArticleAction(item, indexOf(item));
                    }
                });

                return holder;
            }
            case 3: {
                ScoreViewHolder holder = ScoreViewHolder.create(inflater, parent);

                holder.setListener(new ScoreViewHolder.Listener() {
                    @Override
                    public void onClick(FollowFeedSponaviScore item) {
                        onScoreSelected(item);
                    }

                    @Override
                    public void onActionClick(FollowFeedSponaviScore item) {
                        onScoreAction(item, indexOf(item));
                    }
                });

                return holder;
            }
            case 5: {
                RankingViewHolder holder = RankingViewHolder.create(inflater, parent);

                holder.setListener(new RankingViewHolder.Listener() {
                    @Override
                    public void onClick(FollowFeedSponaviRanking item) {
                        onRankingSelected(item);
                    }

                    @Override
                    public void onActionClick(FollowFeedSponaviRanking item) {
                        onRankingAction(item, indexOf(item));
                    }
                });

                return holder;
            }
            case 4: {
                ResultsViewHolder holder = ResultsViewHolder.create(inflater, parent);
                holder.setListener(new ResultsViewHolder.Listener() {
                    @Override
                    public void onActionClick(FollowFeedSponaviResults item) {
                        onResultsAction(item, indexOf(item));
                    }

                    @Override
                    public void onClick(FollowFeedSponaviResults item) {
                        onResultsSelected(item);
                    }
                });

                return holder;
            }
            case 6: {
                FooterViewHolder holder = FooterViewHolder.create(inflater, parent);
                // The footer only exists in ERROR, so its retry always starts from the error
                // state.
                holder.setOnRetryListener(this::onRetry);
                return holder;
            }
        }

        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Cleared so the adapter holds no reference to a detached list; binding stops until it is
        // attached again.
        this.recyclerView = null;
    }
}
