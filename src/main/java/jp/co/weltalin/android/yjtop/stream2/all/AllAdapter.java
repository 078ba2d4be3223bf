/*
 * Builds, types and binds the rows of a RecyclerView stream, and turns their clicks into click
 * logs and calls on a host. Setters fill local lists (top links, topics headlines, Quriosity
 * articles and digests, top and bottom ads) or hand other parts to the AllAdapterPresenter.
 * refreshItems merges all of them through buildItemList into one flat list kept by that presenter,
 * and only a list that differs from the stored one notifies the adapter and rebuilds the infeed
 * view logs. getContentViewType maps each item to an integer type, onCreateViewHolder builds and
 * wires the holder for it, and onBindViewHolder fills it, asks for the next page when the last row
 * is bound, and reports each bound row. Row clicks log a content click at the item's index and are
 * forwarded to StreamActions, whose Listener sub-interface maps them onto the presenter's own
 * calls.
 */
package jp.co.weltalin.android.yjtop.stream2.all;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.adutil.YdnAdUtils;

import jp.co.weltalin.android.yjtop.adutil.BrandPanelUtils;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.DebugLog;

import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;

import jp.co.weltalin.android.yjtop.stream2.ads.BrandPanelInfeedVideoAdViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.QuriosityVideoViewHolder;

import jp.co.weltalin.android.yjtop.servicelogger.ItemLogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.domain.model.Campaign;
import jp.co.weltalin.android.yjtop.domain.model.CampaignList;
import jp.co.weltalin.android.yjtop.domain.model.FollowStock;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd;
import jp.co.weltalin.android.yjtop.domain.model.Quriosity;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityVideo;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon;
import jp.co.weltalin.android.yjtop.domain.model.StbXreco;
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;
import jp.co.weltalin.android.yjtop.domain.model.TopLink;
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine;
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking;
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.network.api.json.MaxSubscribedException;
import jp.co.weltalin.android.yjtop.stream2.ads.AdItem;
import jp.co.weltalin.android.yjtop.stream2.ads.AdItemListener;
import jp.co.weltalin.android.yjtop.stream2.ads.AdPanelViewHolder;
import jp.co.weltalin.android.yjtop.stream2.ads.SimpleAdViewHolder;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdListener;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnCarouselItem;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder;
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityCombiner;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityDigestViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView;
import jp.co.weltalin.android.yjtop.stream2.topics.TopicsViewHolder;
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder;
import jp.co.weltalin.android.yjtop.stream2.video.AutoPlayVideoYdnViewHolder;
import jp.co.weltalin.android.yjtop.toplink.TopLinkView;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.video.VideoUtil;
import jp.co.weltalin.android.yjtop.video.VideoCallbacks;
import jp.co.weltalin.android.yjtop.video.VideoEventListener;
import jp.co.weltalin.android.yjtop.video.VideoManager;
import jp.co.weltalin.android.yjtop.video.VideoAdData;

import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen;

import jp.co.weltalin.android.yjtop.stream2.ListItem;
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder;
import jp.co.weltalin.android.yjtop.stream2.StreamAdapter;

import jp.co.weltalin.android.yjtop.stream2.topics.TopicsLinkTracker;

import jp.co.weltalin.android.yjtop.stream2.topics.view.AbsTopicsArticleView;

import jp.co.weltalin.android.yjtop.servicelogger.ViewLogEntry;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

/**
 * Implements AllItemListener and AdItemListener so that holders created by the presenter report
 * back here; the constructor passes this adapter to createPresenter for both roles. The item list
 * itself lives in dataStore, not in this class, so every position lookup goes through the
 * presenter.
 */
public class AllAdapter extends StreamAdapter implements AllItemListener, AdItemListener {
    /**
     * Tag shared by both follow-stock error dialogs, in onFollowStockError and
     * onFollowStockRequestError.
     */
    private static String errorDialogTag = "showFollowStockErrorDialog";

    /**
     * Font size and boldness are set together by setFontStyle and pushed into each holder that
     * takes a font size when it is bound, so a change shows only after rows are bound again, for
     * example through onResume.
     */
    private FontSizeType fontSizeType = FontSizeType.DEFAULT;
    private Boolean fontBold = false;
    /**
     * The local content lists are final and never replaced: setters clear them and copy elements
     * in, so the lists passed by callers are not kept. buildItemList reads them on every rebuild.
     */
    private final List<TopLink> topLinks = new ArrayList<TopLink>();
    private final List<TopicsHeadLine.HeadLine> topicsHeadlines = new ArrayList<TopicsHeadLine.HeadLine>();
    private final List<QuriosityArticle> quriosityArticles = new ArrayList<QuriosityArticle>();
    private final List<QuriosityDigest> quriosityDigests = new ArrayList<QuriosityDigest>();
    private final List<AdData> topAds = new ArrayList<AdData>();
    private final List<AdData> bottomAds = new ArrayList<AdData>();
    /**
     * Orders and combines the Quriosity articles inside buildItemList; setQuriosityRecommendOnly
     * chooses between its recommendOnly and order steps.
     */
    private final QuriosityCombiner quriosityCombiner = new QuriosityCombiner();
    private final StreamActions callback;
    /**
     * Logger whose getScreen() gives the AllScreen from which click, event and infeed view logs
     * are built; every log sent by this adapter goes through it or its static send.
     */
    private final ServiceLogger2<AllScreen> presenterHolder;
    /**
     * Module that supplies the presenter, the ad config and placement, the carousel ad checker and
     * the item logger. The two-argument constructor uses DefaultAllAdapterModule.
     */
    private final AllAdapterModule adFactory;
    /**
     * Created by the module with this adapter as both listeners; it holds the built item list and
     * the parts set through it (tab appeal, trend ranking, Stb slots, campaigns, Google ads,
     * follow stock, YDN ads).
     */
    private final AllAdapterPresenter dataStore;

    /**
     * True for one column. It changes the topics spacer, the divider and gap rules and which rows
     * span one cell in isDigestSpacer.
     */
    private boolean singleColumn;
    private boolean topicsLoading;
    private boolean topicsShowThumbnail = true;
    private boolean quriosityLoading;
    /**
     * Timestamp of the last headline set with at least one list; it is passed along with each
     * topics click.
     */
    private long topicsTimeStamp;
    private boolean quriosityRecommendOnly;
    // Marker items for the topics loading row and the spacer after the topics headlines
    private static final Object topicsLoadingItem = new Object();
    private static final Object topicsSpacerItem = new Object();

    /**
     * Uses the default module, so the presenter, ad config and loggers come from
     * DefaultAllAdapterModule.
     */
    AllAdapter(Context context, ServiceLogger2<AllScreen> presenterHolder, StreamActions callback) {
        this(context, presenterHolder, callback, new DefaultAllAdapterModule());
    }

    /**
     * dataStore is created before callback is assigned, so createPresenter must not call back into
     * StreamActions while it runs. The context is used only to create the presenter.
     */
    AllAdapter(Context context, final ServiceLogger2<AllScreen> presenterHolder, StreamActions callback, AllAdapterModule adFactory) {
        super();
        this.adFactory = adFactory;
        this.presenterHolder = presenterHolder;
        this.dataStore = adFactory.createPresenter(this, this, context);
        this.callback = callback;
    }

    /**
     * Article row listener. A long click opens the article menu only; a plain click logs a content
     * click at the article's index, records its content id as pending in the presenter, then
     * forwards the click.
     */
    QuriosityView.ArticleClickListener quriosityListener = new QuriosityView.ArticleClickListener() {
        @Override
        public void onArticleLongClick(QuriosityArticle article) {
            callback.onArticleMenuClick(article);
        }

        @Override
        public void onArticleClick(QuriosityArticle article) {
            removeItem(article);
            // The id is stored before the host handles the click, so the presenter already knows
            // which content was opened by the time the host reacts.
            dataStore.setPendingContentId(article.getContentId());
            callback.onArticleClick(article);
        }
    };

    /**
     * Digest row listener: a long click goes straight to the digest menu; a plain click logs a
     * content click at the digest's index, then forwards it.
     */
    final QuriosityDigestView.DigestListener digestListener = new QuriosityDigestView.DigestListener() {
        @Override
        public void onDigestLongClick(QuriosityDigest digest) {
            callback.onDigestMenuClick(digest);
        }

        @Override
        public void onDigestClick(QuriosityDigest digest) {
            removeItem(digest);
            callback.onDigestClick(digest);
        }
    };
    /**
     * Top link listener: logs a content click at the link's index before forwarding, the same
     * pattern as the other row listeners.
     */
    final TopLinkView.OnTopLinkClickListener topLinkListener = new TopLinkView.OnTopLinkClickListener() {
        @Override
        public void onTopLinkClick(View v, TopLink topLink) {
            removeItem(topLink);
            callback.onTopLinkClick(topLink);
        }
    };
    /**
     * YDN ad listener used by the small, center and wide ad holders, the infeed image holder and
     * the carousel holder.
     */
    final YdnAdListener ydnListener = new YdnAdListener() {
        @Override
        public void onClick(YdnAdData ad) {
            // findAdData searches only topAds and bottomAds. An ad found in neither gives null,
            // its index is then -1 and no content click is logged, but the host still receives the
            // click.
            removeItem(findAdData(ad));
            callback.onAdClick(ad);
        }

        @Override
        public void onMenuClick(YdnAdData ad) {
            callback.onAdMenuClick(ad);
        }
    };
    /**
     * Player listener given to the Quriosity video, auto-play YDN and brand panel video holders in
     * onBindViewHolder. Each event logs a video click with pos, the adapter position passed to
     * setPlayerListener at bind time.
     */
    final VideoCallbacks.Listener trendRankingListener = new VideoCallbacks.Listener() {
        @Override
        public void onPlay(int pos) {
            presenterHolder.logClick(presenterHolder.getScreen().getClickLogs().videoPlay(pos));
        }

        @Override
        public void onPause(int pos) {
            presenterHolder.logClick(presenterHolder.getScreen().getClickLogs().videoPause(pos));
        }

        @Override
        public void onFullScreen(int pos) {
            presenterHolder.logClick(presenterHolder.getScreen().getClickLogs().videoFullScreen(pos));
        }

        @Override
        public void onClick(int pos) {
            presenterHolder.logClick(presenterHolder.getScreen().getClickLogs().content(pos));
        }

        @Override
        public void onComplete(int pos) {
            presenterHolder.logClick(presenterHolder.getScreen().getClickLogs().videoComplete(pos));
        }
    };

    /**
     * Topics headline listener; a click logs at the headline's index and passes topicsTimeStamp
     * from the last setTopicsHeadLine.
     */
    final AbsTopicsArticleView.Listener topicsListener = new AbsTopicsArticleView.Listener() {
        @Override
        public void onMenuClick(TopicsHeadLine.HeadLine headLine) {
            callback.onTopicsMenuClick(headLine);
        }

        @Override
        public void onClick(TopicsHeadLine.HeadLine headLine) {
            removeItem(headLine);
            callback.onTopicsClick(headLine, topicsTimeStamp);
        }
    };

    /**
     * Reports made by the rows and the adapter to their host, plus the activity, fragment and
     * VideoManager the holders need while being created and bound.
     */
    public interface StreamActions {
        void onLoadMore();

        void onStbAppClick(String clkUrl, String appName, String packageName);

        void onTopLinkClick(TopLink topLink);

        void onHorizontalListUnbound(long duration);

        void onTopicsMenuClick(TopicsHeadLine.HeadLine headLine);

        void onAdMenuClick(YdnAdData ad);

        void onStbCouponClick(String url);

        void onAdClick(YdnAdData ad);

        void onFollowStockSportsGameClick(FollowStockEntrySportsGameDetail followStockEntrySportsGameDetail);

        Activity getActivity();

        Fragment getFragment();

        VideoManager getVideoManager();

        void onFollowStockArticleMenuClick(FollowStockEntryArticle followStockEntryArticle, int entityIndex);

        void onFollowStockSettingClick();

        void onLinkClick(String url);

        void onStbMoreClick(String url);

        void onArticleClick(QuriosityArticle quriosityArticle);

        void onStbItemClick(String url);

        void onCloseClick();

        void onTitleClick();

        void onTopicsClick(TopicsHeadLine.HeadLine headLine, long timeStamp);

        void onFollowStockMoreClick();

        void onFollowStockArticleClick(FollowStockEntryArticle followStockEntryArticle);

        void onDigestMenuClick(QuriosityDigest quriosityDigest);

        void onStbSubItemClick(String url);

        void onItemBound(View view);

        void onFollowStockRecommendClick(String url);

        void openFollowStockEdit(String url);

        void onDigestUnbound();

        void onFollowStockThemeClick(String themeId);

        void onFollowStockSearchThemeClick();

        void onFollowStockKeywordClick(String word);

        void onCampaignClick(Campaign campaign);

        void onFollowStockFooterClick();

        void onDigestClick(QuriosityDigest quriosityDigest);

        void onStbLinkClick(String url);

        void onFollowStockEditMenuClick(FollowStockEntryEdit followStockEntryEdit, int entityIndex);

        void onArticleMenuClick(QuriosityArticle quriosityArticle);

        boolean isVisibleToUser();

        void onStreamShown();

        void onDislikeMenu(int index, QuriosityItem item);

        void onTrendRankingTabClick(String tabId);

        void onTrendRankingArticleClick(String url, String serviceId, String contentId);

        void onTrendRankingLinkClick(String url);
    }

    /**
     * What the all tab's presenter hears of its list. The list's own reports ({@link StreamActions}) reach it through
     * these: the cross-use slots' links open as its cross-use links, the tab appeal's as its tab appeal, the follow
     * module's as the follow tab.
     */
    public interface Listener extends StreamActions {
        void onFollowStockArticleMenu(FollowStockEntryArticle article, int entityIndex);

        void onSearchThemeClick(String themeId, String searchThemeDetailUrl);

        void onFollowStockLinkClick(String url);

        void onStbXrecoClick(String url);

        void onTabAppealShown();

        void onTabAppealClose();

        void onTopicsHeadLineClick(TopicsHeadLine.HeadLine headLine, long timeStamp);

        void onTopicsMoreClick();

        void onDigestMenu(QuriosityDigest digest);

        void onTopicsShown();

        void onCrossUseClick(String url);

        void onTooltipTarget(View itemView);

        void onTabAppealLinkClick(String url);

        void onCampaignUrlClick(String url);

        void onTopicsTitleClick();

        Fragment hostFragment();

        VideoEventListener videoController();

        void onAdUrlClick(String url);

        void onTabAppealClick();

        void onFollowStockUpdated(long updateTime);

        void onTopicsMenu(TopicsHeadLine.HeadLine headLine);

        void onReloadClick();

        void onFollowStockEditClick();

        void onSportsGameClick(FollowStockEntrySportsGameDetail data);

        void onVideoAdClick(VideoAdData adData);

        void onOptOutClick(String optOutUrl);

        void onLoadNextPage();

        void onFollowStockEditMenu(FollowStockEntryEdit edit, int entityIndex);

        void onGoogleAdOptOutClick(String optOutUrl);

        void onArticleMenu(QuriosityArticle article);

        /**
         * Reaching the last bound position asks the presenter for its next page.
         */
        @Override
        default void onLoadMore() {
            onLoadNextPage();
        }

        @Override
        default void onStbAppClick(String clkUrl, String appName, String packageName) {
            onCrossUseClick(clkUrl);
        }

        /** A list of its own across the screen keeps no shown time of the presenter's. */
        @Override
        default void onHorizontalListUnbound(long duration) {
        }

        @Override
        default void onTopicsMenuClick(TopicsHeadLine.HeadLine headLine) {
            onTopicsMenu(headLine);
        }

        /** An ad's menu opens its information page. */
        @Override
        default void onAdMenuClick(YdnAdData ad) {
            onOptOutClick(ad.getIIconUrl());
        }

        /**
         * A click on an ad without a landing page URL does nothing here.
         */
        @Override
        default void onAdClick(YdnAdData ad) {
            if (ad.getLandingPageUrl() != null) {
                onAdUrlClick(ad.getLandingPageUrl());
            }
        }

        @Override
        default void onFollowStockSportsGameClick(FollowStockEntrySportsGameDetail detail) {
            onSportsGameClick(detail);
        }

        /**
         * Both the activity and the fragment come from hostFragment(), so getActivity() follows
         * the fragment's attachment and can return null when it is detached.
         */
        @Override
        default Activity getActivity() {
            return hostFragment().getActivity();
        }

        @Override
        default Fragment getFragment() {
            return hostFragment();
        }

        @Override
        default void onFollowStockArticleMenuClick(FollowStockEntryArticle article, int entityIndex) {
            onFollowStockArticleMenu(article, entityIndex);
        }

        @Override
        default void onFollowStockSettingClick() {
            onFollowStockEditClick();
        }

        @Override
        default void onLinkClick(String url) {
            onTabAppealLinkClick(url);
        }

        @Override
        default void onStbMoreClick(String url) {
            onCrossUseClick(url);
        }

        @Override
        default void onStbItemClick(String url) {
            onCrossUseClick(url);
        }

        @Override
        default void onCloseClick() {
            onTabAppealClose();
        }

        @Override
        default void onTitleClick() {
            onTabAppealClick();
        }

        @Override
        default void onTopicsClick(TopicsHeadLine.HeadLine headLine, long timeStamp) {
            onTopicsHeadLineClick(headLine, timeStamp);
        }

        @Override
        default void onDigestMenuClick(QuriosityDigest digest) {
            onDigestMenu(digest);
        }

        @Override
        default void onStbSubItemClick(String url) {
            onCrossUseClick(url);
        }

        /** The tutorial's tooltip is placed by the presenter's own target, not on every row. */
        @Override
        default void onItemBound(View view) {
        }

        @Override
        default void onFollowStockRecommendClick(String url) {
            onFollowStockLinkClick(url);
        }

        /**
         * The edit URL from the row is dropped; every edit request opens the presenter's own edit
         * screen.
         */
        @Override
        default void openFollowStockEdit(String url) {
            onFollowStockEditClick();
        }

        /** The digests' tutorial balloon is the presenter's; nothing follows a digest leaving the screen. */
        @Override
        default void onDigestUnbound() {
        }

        /**
         * The theme, search-theme and keyword clicks below all go to onFollowStockMoreClick and
         * drop their arguments.
         */
        @Override
        default void onFollowStockThemeClick(String themeId) {
            onFollowStockMoreClick();
        }

        @Override
        default void onFollowStockSearchThemeClick() {
            onFollowStockMoreClick();
        }

        @Override
        default void onFollowStockKeywordClick(String word) {
            onFollowStockMoreClick();
        }

        @Override
        default void onFollowStockFooterClick() {
            onFollowStockEditClick();
        }

        @Override
        default void onStbLinkClick(String url) {
            onCrossUseClick(url);
        }

        @Override
        default void onFollowStockEditMenuClick(FollowStockEntryEdit edit, int entityIndex) {
            onFollowStockEditMenu(edit, entityIndex);
        }

        @Override
        default void onArticleMenuClick(QuriosityArticle article) {
            onArticleMenu(article);
        }
    }

    /**
     * The numbers are the tab kinds passed to the followStockTab click log: 1 for following, 2 for
     * recommend, 3 for the search-theme link.
     */
    enum FollowStockFollowTabType {
        FOLLOWING(1),
        RECOMMEND(2),
        TO_SEARCH_THEME(3);
        
        private final int mPos;

        private FollowStockFollowTabType(int pos) {
            this.mPos = pos;
        }
    }

    /**
     * Replacing the articles also ends the loading state, so buildItemList goes past the Quriosity
     * step on the next refresh. Null or empty input leaves the list empty. Nothing is shown until
     * refreshItems runs.
     */
    void setQuriosityArticles(List<QuriosityArticle> quriosityArticles) {
        this.quriosityArticles.clear();
        this.quriosityLoading = false;
        if (quriosityArticles != null && !quriosityArticles.isEmpty()) {
            this.quriosityArticles.addAll(quriosityArticles);
        }
    }

    void setQuriosityLoading(boolean quriosityLoading) {
        this.quriosityLoading = quriosityLoading;
    }

    /**
     * Null or empty input clears the digests. Unlike setQuriosityArticles, this leaves
     * quriosityLoading as it is.
     */
    void setQuriosityDigests(List<QuriosityDigest> quriosityDigests) {
        this.quriosityDigests.clear();
        if (quriosityDigests != null && !quriosityDigests.isEmpty()) {
            this.quriosityDigests.addAll(quriosityDigests);
        }
    }

    /**
     * When true, buildItemList orders articles with the combiner's recommendOnly instead of order.
     * clearAll sets it back to false.
     */
    void setQuriosityRecommendOnly(boolean recommendOnly) {
        this.quriosityRecommendOnly = recommendOnly;
    }

    /**
     * Only the first HeadLineList is used. With null input or no lists the headlines are cleared
     * and the old timestamp stays; with a first list that is empty the timestamp is updated but
     * nothing is shown. In every case the topics loading state ends.
     */
    void setTopicsHeadLine(TopicsHeadLine topicsHeadLine) {
        this.topicsHeadlines.clear();
        this.topicsLoading = false;
        if (topicsHeadLine != null && !topicsHeadLine.getHeadLineLists().isEmpty()) {
            this.topicsTimeStamp = topicsHeadLine.getTimeStamp();
            TopicsHeadLine.HeadLineList headLineList = topicsHeadLine.getHeadLineLists().get(0);
            if (!headLineList.getHeadLines().isEmpty()) {
                this.topicsHeadlines.addAll(headLineList.getHeadLines());
                // Runs only after at least one headline was added, which replaceFirstHeadLine
                // needs because it reads index 0.
                replaceFirstHeadLine();
            }
        }
    }

    /**
     * Precondition: topicsHeadlines is not empty. When thumbnails are shown and the first headline
     * is not wide, it is swapped for a copy made with every other field unchanged. The first
     * headline's image must be non-null, since its URL is read.
     */
    void replaceFirstHeadLine() {
        if (this.topicsShowThumbnail) {
            TopicsHeadLine.HeadLine headLine = this.topicsHeadlines.get(0);
            if (!headLine.isWideImage()) {
                // Re-create the first headline with its own image URL as the wide image
                TopicsHeadLine.HeadLine wideHeadLine = new TopicsHeadLine.HeadLine(headLine.getId(),
                        headLine.getShannonContentId(), headLine.getTitle(), headLine.getImage(), headLine.getSec(),
                        headLine.isNew(), headLine.isLive(), headLine.isOriginal(), headLine.isTrend(),
                        headLine.isPacific(), headLine.getSlk(),
                        headLine.getDateTime(), headLine.getCategory(), headLine.getImage().getUrl(),
                        headLine.getCommentCount(), headLine.getCommentColor(), headLine.getHasCommentatorComments(), headLine.getShare());
                // set keeps the list size and order, so only the first row's content changes.
                this.topicsHeadlines.set(0, wideHeadLine);
            }
        }
    }

    void setTopicsLoading(boolean topicsLoading) {
        this.topicsLoading = topicsLoading;
    }

    /**
     * Null or empty input clears the top links, which buildItemList then leaves out of the head of
     * the list.
     */
    void setTopLinks(List<TopLink> topLinks) {
        this.topLinks.clear();
        if (topLinks != null && !topLinks.isEmpty()) {
            this.topLinks.addAll(topLinks);
        }
    }

    void setTopAds(List<AdData> topAds) {
        this.topAds.clear();
        if (!topAds.isEmpty()) {
            this.topAds.addAll(topAds);
        }
    }

    /**
     * Bottom ads also decide which ads count as recommended in isRecommendedAd and are searched by
     * findAdData.
     */
    void setBottomAds(List<AdData> bottomAds) {
        this.bottomAds.clear();
        if (bottomAds != null && !bottomAds.isEmpty()) {
            this.bottomAds.addAll(bottomAds);
        }
    }

    /**
     * Reads the built list, so this stays true after setters until refreshItems stores a non-empty
     * list.
     */
    boolean isDataEmpty() {
        return this.dataStore.getItems().isEmpty();
    }

    void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    void setTopicsShowThumbnail(boolean topicsShowThumbnail) {
        this.topicsShowThumbnail = topicsShowThumbnail;
    }

    void setTabAppealInfo(TabAppealInfo tabAppealInfo) {
        this.dataStore.setTabAppealInfo(tabAppealInfo);
    }

    void setTrendRanking(TrendRanking trendRanking) {
        this.dataStore.setTrendRanking(trendRanking);
    }

    void setStbCoupon(StbCoupon stbCoupon) {
        this.dataStore.setFirstStbCoupon(stbCoupon);
    }

    void setStbCouponDetail(StbCoupon stbCoupon) {
        this.dataStore.setSecondStbCoupon(stbCoupon);
    }

    void setStbXreco(StbXreco stbXreco) {
        this.dataStore.setFirstStbXreco(stbXreco);
    }

    void setStbXrecoDetail(StbXreco stbXreco) {
        this.dataStore.setSecondStbXreco(stbXreco);
    }

    FontSizeType getFontSizeType() {
        return this.fontSizeType;
    }

    void setFontStyle(FontSizeType fontSizeType, Boolean fontBold) {
        this.fontSizeType = fontSizeType;
        this.fontBold = fontBold;
    }

    void setCampaigns(CampaignList campaigns) {
        this.dataStore.setCampaigns(campaigns);
    }

    void setGoogleAds(List<GoogleAd> googleAds) {
        this.dataStore.setGoogleAds(googleAds);
    }

    void setFollowStock(FollowStock followStock) {
        this.dataStore.setFollowStock(followStock);
    }

    /**
     * True once the presenter holds a follow stock item; setFollowStock(null) and clearAll turn it
     * false.
     */
    boolean isFollowStockEnabled() {
        return this.dataStore.getFollowStockItem() != null;
    }

    void setAdList(List<AdData> adList) {
        this.dataStore.setYdnAds(adList);
    }

    /**
     * Clears every content part, local and presenter-held, without touching layout settings, font
     * style, topicsShowThumbnail or topicsTimeStamp. It does not rebuild the list; reset() follows
     * it with refreshItems.
     */
    void clearAll() {
        this.topLinks.clear();
        this.topicsHeadlines.clear();
        this.topicsLoading = false;
        this.quriosityArticles.clear();
        this.quriosityLoading = false;
        this.quriosityDigests.clear();
        this.topAds.clear();
        this.bottomAds.clear();
        this.dataStore.setTrendRanking(null);
        this.dataStore.setYdnAds(null);
        this.dataStore.setGoogleAds(null);
        this.dataStore.setCampaigns(null);
        this.dataStore.setTabAppealInfo(null);
        this.dataStore.setFirstStbXreco(null);
        this.dataStore.setFirstStbCoupon(null);
        this.dataStore.setSecondStbXreco(null);
        this.dataStore.setSecondStbCoupon(null);
        this.dataStore.setFollowStock(null);
        this.quriosityRecommendOnly = false;
    }

    /**
     * Each view type number picks a holder and the listener it needs. Types 12 and 13 build the
     * same SMALL digest layout but stay separate types, so a recycled holder comes back under the
     * number it was created for.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                QuriosityViewHolder holderNormal = QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.NORMAL);
                holderNormal.setOnArticleClickListener(quriosityListener);
                return holderNormal;
            case 1:
                QuriosityViewHolder holder1 = QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.WIDE);
                holder1.setOnArticleClickListener(quriosityListener);
                return holder1;
            case 10:
                QuriosityDigestViewHolder digestViewHolderLarge = QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.LARGE);
                digestViewHolderLarge.setOnDigestClickListener(digestListener);
                return digestViewHolderLarge;
            case 11:
                QuriosityDigestViewHolder digestViewHolderNormal = QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.MIDDLE);
                digestViewHolderNormal.setOnDigestClickListener(digestListener);
                return digestViewHolderNormal;
            case 12:
                QuriosityDigestViewHolder digestViewHolderSmall = QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.SMALL);
                digestViewHolderSmall.setOnDigestClickListener(digestListener);
                return digestViewHolderSmall;
            case 13:
                QuriosityDigestViewHolder digestViewHolderFirstSmall = QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.SMALL);
                digestViewHolderFirstSmall.setOnDigestClickListener(digestListener);
                return digestViewHolderFirstSmall;
            case 20:
                TopLink2ndViewHolder topLink2ndViewHolderText = TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT);
                topLink2ndViewHolderText.setClickListener(topLinkListener);
                return topLink2ndViewHolderText;
            case 21:
                TopLink2ndViewHolder topLink2ndViewHolderImageS = TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_S);
                topLink2ndViewHolderImageS.setClickListener(topLinkListener);
                return topLink2ndViewHolderImageS;
            case 22:
                TopLink2ndViewHolder topLink2ndViewHolderImageL = TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L);
                topLink2ndViewHolderImageL.setClickListener(topLinkListener);
                return topLink2ndViewHolderImageL;
            case 30:
                YdnViewHolder ydnViewHolderTop = YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.TOP);
                ydnViewHolderTop.setListener(ydnListener);
                return ydnViewHolderTop;
            case 31:
                YdnViewHolder ydnViewHolder = YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.CENTER);
                ydnViewHolder.setListener(ydnListener);
                return ydnViewHolder;
            case 32:
                YdnViewHolder ydnViewHolder2 = YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.WIDE);
                ydnViewHolder2.setListener(ydnListener);
                return ydnViewHolder2;
            case 40:
                TopicsViewHolder topicsViewHolderNormal = TopicsViewHolder.create(inflater, parent, TopicsViewHolder.LayoutType.NORMAL);
                topicsViewHolderNormal.setListener(topicsListener);
                return topicsViewHolderNormal;
            case 41:
                TopicsViewHolder topicsViewHolderWide = TopicsViewHolder.create(inflater, parent, TopicsViewHolder.LayoutType.WIDE);
                topicsViewHolderWide.setListener(topicsListener);
                return topicsViewHolderWide;
            case 42:
                return TopicsLoadingViewHolder.create(inflater, parent);
            case 43:
                return TopicsSpacerViewHolder.create(inflater, parent);
            case 50:
            case 51:
            case 52:
            case 70:
            case 71:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 100:
            case 110:
            case 200:
            case 210:
            case 220:
            case 240:
            case 231:
            case 111:
            case 112:
            case 241:
            case 250:
            case 260:
            case 299:
                // This group of types is built by the presenter. getViewLifecycleOwner is only
                // allowed by the Fragment API while the fragment has a view, so these rows can be
                // created only then.
                return this.dataStore.createViewHolder(parent, viewType, getFragment().getViewLifecycleOwner(), getFragment());
            case 60:
                // Video holders share the one player from the host's VideoManager, handed over at
                // creation; the ad video holders below do the same.
                QuriosityVideoViewHolder brandPanelInfeedVideoViewHolder = QuriosityVideoViewHolder.create(inflater, parent);
                brandPanelInfeedVideoViewHolder.setPlayer(this.callback.getVideoManager().getPlayer());
                brandPanelInfeedVideoViewHolder.setOnArticleClickListener(quriosityListener);
                brandPanelInfeedVideoViewHolder.setOnDigestClickListener(digestListener);
                return brandPanelInfeedVideoViewHolder;
            case 61:
                AutoPlayVideoYdnViewHolder autoPlayVideoYdnViewHolderWide = AutoPlayVideoYdnViewHolder.create(inflater, parent, AutoPlayVideoYdnViewHolder.LayoutType.WIDE);
                autoPlayVideoYdnViewHolderWide.setPlayer(this.callback.getVideoManager().getPlayer());
                return autoPlayVideoYdnViewHolderWide;
            case 62:
                AutoPlayVideoYdnViewHolder autoPlayVideoYdnViewHolderSquare = AutoPlayVideoYdnViewHolder.create(inflater, parent, AutoPlayVideoYdnViewHolder.LayoutType.SQUARE);
                autoPlayVideoYdnViewHolderSquare.setPlayer(this.callback.getVideoManager().getPlayer());
                return autoPlayVideoYdnViewHolderSquare;
            case 91:
                BrandPanelInfeedImageAdViewHolder infeedImageAdViewHolder = BrandPanelInfeedImageAdViewHolder.create(parent);
                infeedImageAdViewHolder.setListener(this.ydnListener);
                return infeedImageAdViewHolder;
            case 92:
                BrandPanelInfeedVideoAdViewHolder infeedVideoAdViewHolder = BrandPanelInfeedVideoAdViewHolder.create(inflater, parent);
                infeedVideoAdViewHolder.setPlayer(this.callback.getVideoManager().getPlayer());
                return infeedVideoAdViewHolder;
            case 230:
                AdPanelViewHolder carouselAdViewHolder = AdPanelViewHolder.create(parent);
                carouselAdViewHolder.setListener(this.ydnListener);
                return carouselAdViewHolder;
            // Types not handled here go to StreamAdapter's own holders.
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * super binds first, then the first matching branch below wins, so the order of the instanceof
     * checks decides how a holder that matches several types is bound. After the branches, the
     * last position can trigger a page load, and every row is reported to the host.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String trackSection;
        if (holder instanceof QuriosityViewHolder) {
            QuriosityViewHolder quriosityViewHolder = (QuriosityViewHolder) holder;
            QuriosityArticle article = (QuriosityArticle) getContentItem(position);
            quriosityViewHolder.bindArticle(article, VisitedList.getInstance());
            // The border is hidden on the first row and right under a top link row.
            quriosityViewHolder.hideBorder(position == 0 || isAfterTopLink(position));
            quriosityViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
            quriosityViewHolder.setDislikeVisible(this.dataStore.canDislikeItem(article));
            // The dislike listener reads getBindingAdapterPosition() when tapped, not the position
            // at bind time, so the index sent reflects moves since binding.
            quriosityViewHolder.setStreamDislikeListener(item -> this.callback.onDislikeMenu(quriosityViewHolder.getBindingAdapterPosition(), item));
            sendItemTrack(quriosityViewHolder.itemView, article.getContentType(), article.getContentId(), "article");
        } else if (holder instanceof QuriosityDigestViewHolder) {
            QuriosityDigestViewHolder digestViewHolder = (QuriosityDigestViewHolder) holder;
            QuriosityDigest digest = (QuriosityDigest) getContentItem(position);
            digestViewHolder.bindDigest(digest, VisitedList.getInstance(), false);
            // Only middle digests (type 11) set the border: it is shown when the row above is also
            // a middle digest, so a run of middle digests is split by borders after the first one.
            if (getItemViewType(position) == 11) {
                boolean isPrevMiddle;
                if (getItemViewType(position - 1) == 11) {
                    isPrevMiddle = true;
                } else {
                    isPrevMiddle = false;
                }
                digestViewHolder.setMiddleBorderVisibility(isPrevMiddle);
            }
            // The index is the digest's place in quriosityDigests, or -1 if it isn't there. onViewRecycled
            // compares it against 1, meaning the second digest.
            digestViewHolder.setIndex(this.quriosityDigests.indexOf(digest));
            digestViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
            digestViewHolder.applyDislikeVisibility(this.dataStore.canDislikeItem(digest), false);
            digestViewHolder.setStreamDislikeListener(item -> this.callback.onDislikeMenu(digestViewHolder.getBindingAdapterPosition(), item));
            sendItemTrack(digestViewHolder.itemView, digest.getContentType(), digest.getContentId(), "digest");
        } else if (holder instanceof TopLink2ndViewHolder) {
            TopLink2ndViewHolder topLinkViewHolder = (TopLink2ndViewHolder) holder;
            TopLink topLink = (TopLink) getContentItem(position);
            topLinkViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
            topLinkViewHolder.bindLink(topLink, false);
            topLinkViewHolder.setEdgeFlags(isFirstOfGroup(position), isLastOfGroup(position));
        } else if (holder instanceof YdnViewHolder && getContentItem(position) instanceof AdData) {
            YdnViewHolder ydnViewHolder = (YdnViewHolder) holder;
            // Login state is read from DomainRegistry at each bind, so a bound ad reflects the
            // state at that moment.
            ydnViewHolder.bind(((AdData) getContentItem(position)).getData(), VisitedList.getInstance(), false, DomainRegistry.getInstance().getLoginService().isLoggedIn());
            ydnViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
            // The bottom border is hidden when the next row is a middle digest, which brings its
            // own border.
            ydnViewHolder.setBottomBorderVisible(!isMiddleDigestAt(position + 1));
        } else if (holder instanceof AdPanelViewHolder) {
            ((AdPanelViewHolder) holder).bind(((AdData) getContentItem(position)).getData());
        } else if (holder instanceof TopicsViewHolder) {
            TopicsViewHolder topicsViewHolder = (TopicsViewHolder) holder;
            TopicsHeadLine.HeadLine headLine = (TopicsHeadLine.HeadLine) getContentItem(position);
            topicsViewHolder.bind(headLine, VisitedList.getInstance(), false, false);
            // Top margin when the row is in the first row, directly after a top link or a type 71
            // row, or second in a two-column row after one; the last flag is true when thumbnails
            // are hidden.
            topicsViewHolder.updateMargins(isFirstRow(position) || hasTopLinkDivider(position) || hasTopDivider(position), hasBottomGap(position), isSecondWideRow(position), !this.topicsShowThumbnail);
            topicsViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
            new TopicsLinkTracker().track(topicsViewHolder.itemView, headLine, "list-all", "tpto", "title");
        } else if (holder instanceof BaseFeedViewHolder) {
            // Presenter-made rows are bound by the presenter; those that also take a font size get
            // it here.
            this.dataStore.bindItem((BaseFeedViewHolder) holder, position);
            if (holder instanceof jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener) {
                ((jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener) holder).applyFontSize(this.fontSizeType, this.fontBold);
            }
        } else {
            // Video and brand panel holders. Their log position comes from the first param of the
            // infeed entry at this position, or "" when no entry exists yet.
            LinkLog viewLogParam = null;
            String pos;
            if (holder instanceof QuriosityVideoViewHolder) {
                Object data = getContentItem(position);
                if (data instanceof QuriosityItem) {
                    QuriosityItem item = (QuriosityItem) data;
                    QuriosityVideo quriosityVideo = item.getVideo();
                    if (item.isVideo() && quriosityVideo != null) {
                        boolean isAutoPlayVideo = false;
                        QuriosityVideoViewHolder brandPanelInfeedVideoViewHolder = (QuriosityVideoViewHolder) holder;
                        ViewLogEntry infeedEntry = getInfeedItemAt(position);
                        if (infeedEntry != null) {
                            viewLogParam = infeedEntry.getParams().get(0);
                        }
                        if (viewLogParam != null) {
                            pos = viewLogParam.getPos();
                        } else {
                            pos = "";
                        }
                        boolean autoPlay = quriosityVideo.isAutoPlay();
                        // Articles get no labels and play by their own auto-play flag. Digests get
                        // labels, the first only when pos is "1", and play automatically only
                        // while the home tab is not visible. Other QuriosityItems play by their
                        // own flag.
                        if (data instanceof QuriosityArticle) {
                            brandPanelInfeedVideoViewHolder.setLabels(false, false);
                            isAutoPlayVideo = autoPlay;
                            trackSection = "article";
                        } else if (data instanceof QuriosityDigest) {
                            brandPanelInfeedVideoViewHolder.setLabels("1".equals(pos), true);
                            if (!isHomeTabVisible()) {
                                isAutoPlayVideo = autoPlay;
                            }
                            trackSection = "digest";
                        } else {
                            isAutoPlayVideo = autoPlay;
                            trackSection = "article";
                        }
                        // mpos and slk come from the same log param; both are "" when there is no
                        // param.
                        brandPanelInfeedVideoViewHolder.bind(item, StreamCategory.All.INSTANCE.tag, "top", isAutoPlayVideo, pos, viewLogParam != null ? viewLogParam.getParams().get("mpos") : "", viewLogParam != null ? viewLogParam.getSlk() : "");
                        brandPanelInfeedVideoViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
                        brandPanelInfeedVideoViewHolder.setPlayerListener(this.trendRankingListener, position);
                        sendItemTrack(brandPanelInfeedVideoViewHolder.videoView, item.getContentType(), item.getContentId(), trackSection);
                    } else {
                        // Type 60 is chosen from isVideo() alone, so an item that reports being a
                        // video but has no QuriosityVideo ends here with an exception.
                        throw new IllegalStateException("not a video content");
                    }
                } else {
                    throw new IllegalStateException("not a QuriosityItem");
                }
            } else if (holder instanceof AutoPlayVideoYdnViewHolder) {
                AutoPlayVideoYdnViewHolder autoPlayVideoYdnViewHolder = (AutoPlayVideoYdnViewHolder) holder;
                AdData ydnAdData = (AdData) getContentItem(position);
                ViewLogEntry infeedEntry = getInfeedItemAt(position);
                if (infeedEntry != null) {
                    viewLogParam = infeedEntry.getParams().get(0);
                }
                if (viewLogParam != null) {
                    pos = viewLogParam.getPos();
                } else {
                    pos = "";
                }
                // The key is the category tag followed by the position, so it changes when the row
                // moves; it is registered with the VideoManager on each bind before the holder
                // gets it.
                String tpsKey = StreamCategory.All.INSTANCE.tag + position;
                this.callback.getVideoManager().register(tpsKey);
                autoPlayVideoYdnViewHolder.bind(ydnAdData.getData(), pos, VisitedList.getInstance(), tpsKey, false, false, false);
                autoPlayVideoYdnViewHolder.applyFontSize(this.fontSizeType, this.fontBold);
                autoPlayVideoYdnViewHolder.setPlayerListener(this.trendRankingListener, position);
                autoPlayVideoYdnViewHolder.setBottomBorderVisible(!isMiddleDigestAt(position + 1));
            } else if (holder instanceof BrandPanelInfeedImageAdViewHolder) {
                DebugLog.d("BP/INFEED: onBindViewHolder(BrandPanelInfeedImageAdViewHolder)");
                BrandPanelInfeedImageAdViewHolder infeedAdViewHolder = (BrandPanelInfeedImageAdViewHolder) holder;
                infeedAdViewHolder.bind((AdData) getContentItem(position));
                // Tells the ad whether a middle digest comes next, the same condition the YDN
                // branches use for their borders.
                infeedAdViewHolder.setNextMiddleDigest(isMiddleDigestAt(position + 1));
            } else if (holder instanceof BrandPanelInfeedVideoAdViewHolder) {
                DebugLog.d("BP/INFEED: onBindViewHolder(BrandPanelInfeedVideoAdViewHolder)");
                BrandPanelInfeedVideoAdViewHolder brandPanelInfeedVideoAdViewHolder = (BrandPanelInfeedVideoAdViewHolder) holder;
                AdData ydnAdData = (AdData) getContentItem(position);
                String tpsKey = StreamCategory.All.INSTANCE.tag + position;
                this.callback.getVideoManager().register(tpsKey);
                brandPanelInfeedVideoAdViewHolder.bind(ydnAdData, tpsKey);
                brandPanelInfeedVideoAdViewHolder.setPlayerListener(this.trendRankingListener, position);
                brandPanelInfeedVideoAdViewHolder.setNextMiddleDigest(isMiddleDigestAt(position + 1));
            } else if (holder instanceof TopicsLoadingViewHolder) {
                ((TopicsLoadingViewHolder) holder).applyFontSize(this.fontSizeType, this.fontBold);
            }
        }
        // Each bind of the last position sets loadingMore and requests more, whatever loadingMore
        // already is; the flag is cleared by stopLoading or setQuriosityUpdated(true).
        if (this.dataStore.isLastPosition(position)) {
            this.loadingMore = true;
            this.callback.onLoadMore();
        }
        this.callback.onItemBound(holder.itemView);
    }

    /**
     * Only the digest with index 1, the second in quriosityDigests, reports leaving; a horizontal
     * list reports how long it was shown.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof QuriosityDigestViewHolder) {
            if (((QuriosityDigestViewHolder) holder).getIndex() == 1) {
                this.callback.onDigestUnbound();
            }
        } else if (holder instanceof HorizontalListViewHolder) {
            this.callback.onHorizontalListUnbound(((HorizontalListViewHolder) holder).getDisplayDuration());
        }
    }

    /**
     * Counts the built list, so positions here are indexes into dataStore's items.
     */
    @Override
    public int getContentCount() {
        return this.dataStore.getCount();
    }

    /**
     * Classes are checked in a fixed order and ListItem comes last, so domain types are typed here
     * before any ListItem's own viewType(). An item matching nothing throws.
     */
    @Override
    public int getContentViewType(int position) {
        Object data = getContentItem(position);
        if (data instanceof QuriosityArticle) {
            return quriosityViewType((QuriosityArticle) data);
        }
        if (data instanceof QuriosityDigest) {
            return digestViewType(position, (QuriosityDigest) data);
        }
        if (data instanceof TopLink) {
            return topLinkViewType((TopLink) data);
        }
        if (data instanceof AdData) {
            return adViewType((AdData) data);
        }
        if (data instanceof TopicsHeadLine.HeadLine) {
            return topicsViewType((TopicsHeadLine.HeadLine) data);
        }
        if (data instanceof TrendRanking) {
            // Trend ranking uses type 110, which onCreateViewHolder hands to the presenter.
            return 110;
        }
        if (data == topicsLoadingItem) {
            return 42;
        }
        if (data == topicsSpacerItem) {
            return 43;
        }
        if (data instanceof ListItem) {
            return ((ListItem<?>) data).viewType();
        }
        throw new IllegalStateException("Unexpected data" + data);
    }

    @Override
    protected Object getContentItem(int position) {
        return this.dataStore.getItems().get(position);
    }

    @Override
    protected List<ViewLogEntry> getViewLogEntries() {
        return this.presenterHolder.getScreen().getInfeedLogs().getEntries();
    }

    /**
     * Null when the infeed logs are shorter than the position, for example before applyItems has
     * built them for the current list.
     */
    private ViewLogEntry getInfeedItemAt(int position) {
        List<ViewLogEntry> infeedItems = this.presenterHolder.getScreen().getInfeedLogs().getEntries();
        if (infeedItems.size() > position) {
            return infeedItems.get(position);
        }
        return null;
    }

    @Override
    public ServiceLogger2<?> getLogger() {
        return this.presenterHolder;
    }

    void refreshItems(boolean singleColumn) {
        // buildItemList reads the current fields and presenter parts; nothing is stored until the
        // comparison below fails.
        List<Object> newItems = buildItemList();
        // When the rebuilt list equals the current one, the store, notifyDataSetChanged and the infeed view logs are
        // all left untouched. Data changes that don't alter item equality therefore don't refresh
        // anything.
        if (!isSameDataSet(newItems)) {
            // The new list is stored before notifyDataSetChanged and applyItems so that both work on the rebuilt
            // items.
            this.dataStore.setItems(newItems);
            notifyDataSetChanged();
            applyItems(singleColumn);
        }
    }

    /**
     * Compares sizes first, then each item with equals in order, stopping at the first difference.
     * For example 10 stored items against 11 new ones give false from the size alone; equal sizes
     * with a different third item give false at index 2.
     */
    private boolean isSameDataSet(List<Object> newItems) {
        int size = newItems.size();
        if (size != this.dataStore.getCount()) {
            DebugLog.d("BP/INFEED: equalDataSet() = false(item数。" + this.dataStore.getCount() + " -> " + size + ")");
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!this.dataStore.getItems().get(i).equals(newItems.get(i))) {
                DebugLog.d("BP/INFEED: equalDataSet() = false(" + i + "番目のitem内容)");
                return false;
            }
        }
        DebugLog.d("BP/INFEED: equalDataSet() = true");
        return true;
    }

    /**
     * Rebuilds the infeed view log entries for the stored items, one builder per kind; each
     * builder returns null for items of other kinds. It reads the stored list, so it must run
     * after setItems, as refreshItems does, for positions to match.
     */
    public void applyItems(boolean singleColumn) {
        // Whether auto-play is enabled for the activity, passed into the video log entries as
        // isFirstPortrait.
        boolean isFirstPortrait = VideoUtil.isAutoPlayEnabled(this.callback.getActivity());
        AllScreen presenter = this.presenterHolder.getScreen();
        presenter.getInfeedLogs().update(this.dataStore.getItems(),
                (data, position) -> buildQuriosityArticleInfo(presenter, data, position),
                (data, position, playtime) -> buildQuriosityVideoInfo(presenter, isFirstPortrait, data, position, playtime),
                (data, position) -> buildQuriosityDigestInfo(presenter, data, position),
                (data, position, imagenum) -> buildQuriosityDigestVideoInfo(presenter, isFirstPortrait, data, position, imagenum),
                (content, position) -> buildTopLinkInfo(presenter, content, position),
                content -> buildStbInfo(presenter, content),
                content -> buildBrandPanelInfo(presenter, content),
                (data, position) -> buildAdInfo(presenter, data, position),
                (data, position) -> buildCarouselInfo(presenter, data, position),
                (data, position) -> buildTopicsInfo(presenter, data, position),
                content -> buildCampaignInfo(presenter, content),
                content -> buildPromoInfo(presenter, content),
                content -> buildFollowStockInfo(presenter, content),
                (data, position) -> buildGoogleAdInfo(presenter, data, position));
        updateViewLogs(singleColumn);
    }

    /**
     * Video articles return null here and are logged by the video builder. A non-video article
     * whose video has an image of non-zero width gets the with-video entry; any other gets the
     * plain entry. The image number is null when there is no selection image.
     */
    private static ViewLogEntry buildQuriosityArticleInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof QuriosityArticle) {
            QuriosityArticle article = (QuriosityArticle) data;
            QuriosityVideo video = article.getVideo();
            if (article.isVideo()) {
                return null;
            }
            if (video != null && video.getImage() != null && video.getImage().getWidth() != 0) {
                return presenter.articleWithVideoInfo(position, article.getRcType(), article.getSource(), article.getArticleId(), article.getScore(), article.getInfo(), article.getSelectionImage() != null ? Integer.valueOf(article.getSelectionImage().getImgNum()) : null, article.isPacific(), article.getCategoryIdAndRatio(), article.getContentId(), article.getServiceId());
            }
            return presenter.articleInfo(position, article.getRcType(), article.getSource(), article.getArticleId(), article.getScore(), article.getInfo(), article.getSelectionImage() != null ? Integer.valueOf(article.getSelectionImage().getImgNum()) : null, article.isPacific(), article.getCategoryIdAndRatio(), article.getContentId(), article.getServiceId());
        }
        return null;
    }

    /**
     * Only a video article with a QuriosityVideo gets an entry; it adds the video's contents id,
     * the auto-play flag and the play time given by the caller.
     */
    private static ViewLogEntry buildQuriosityVideoInfo(AllScreen presenter, boolean isFirstPortrait, Object data, Integer position, Integer playtime) {
        if (data instanceof QuriosityArticle) {
            QuriosityArticle article = (QuriosityArticle) data;
            QuriosityVideo video = article.getVideo();
            if (article.isVideo() && video != null) {
                return presenter.articleVideoInfo(position, article.getRcType(), article.getSource(), article.getArticleId(), article.getScore(), article.getInfo(), article.getSelectionImage() != null ? Integer.valueOf(article.getSelectionImage().getImgNum()) : null, article.isPacific(), article.getCategoryIdAndRatio(), article.getContentId(), article.getServiceId(), video.getContentsId(), isFirstPortrait, playtime);
            }
        }
        return null;
    }

    /**
     * Non-video digests only; video digests go to the digest video builder below.
     */
    private static ViewLogEntry buildQuriosityDigestInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof QuriosityDigest) {
            QuriosityDigest digest = (QuriosityDigest) data;
            if (digest.isVideo()) {
                return null;
            }
            return presenter.digestInfo(position, digest.getRcType(), digest.getSource(), digest.getArticleId(), digest.getScore(), digest.getInfo(), digest.getSelectionImage() != null ? Integer.valueOf(digest.getSelectionImage().getImgNum()) : null, digest.isPacific(), digest.getCategoryIdAndRatio(), digest.getContentId(), digest.getServiceId());
        }
        return null;
    }

    /**
     * Only a video digest with a QuriosityVideo gets an entry; it adds the video's contents id,
     * the auto-play flag and the image number given by the caller.
     */
    private static ViewLogEntry buildQuriosityDigestVideoInfo(AllScreen presenter, boolean isFirstPortrait, Object data, Integer position, Integer imagenum) {
        if (data instanceof QuriosityDigest) {
            QuriosityDigest digest = (QuriosityDigest) data;
            QuriosityVideo video = digest.getVideo();
            if (digest.isVideo() && video != null) {
                return presenter.digestVideoInfo(position, digest.getRcType(), digest.getSource(), digest.getArticleId(), digest.getScore(), digest.getInfo(), digest.getSelectionImage() != null ? Integer.valueOf(digest.getSelectionImage().getImgNum()) : null, digest.isPacific(), digest.getCategoryIdAndRatio(), digest.getContentId(), digest.getServiceId(), video.getContentsId(), isFirstPortrait, imagenum);
            }
        }
        return null;
    }

    private static ViewLogEntry buildTopLinkInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof TopLink) {
            TopLink link = (TopLink) data;
            // The last argument tells whether the link has a non-empty URL.
            return presenter.topLinkInfo(position, link.getId(), link.getLevel().value, !TextUtils.isEmpty(link.getUrl()));
        }
        return null;
    }

    /**
     * For a FollowStockItem, the presenter gives the entry's position and count; the next flag is
     * true when nothing is followed, and the last tells whether more followed entities exist.
     */
    private ViewLogEntry buildStbInfo(AllScreen presenter, Object data) {
        if (data instanceof FollowStockItem) {
            FollowStockItem stbData = (FollowStockItem) data;
            return presenter.stbInfo(this.dataStore.getEntryPosition(stbData), this.dataStore.getEntryCount(stbData), !stbData.getFollowStock().hasFollow(), stbData.getFollowStock().getExistMoreFollowedEntity());
        }
        return null;
    }

    /**
     * Brand panel entries carry no position; only AdItems whose ad data is a brand panel qualify.
     */
    private static ViewLogEntry buildBrandPanelInfo(AllScreen presenter, Object data) {
        if ((data instanceof AdItem) && BrandPanelUtils.isBrandPanel(((AdItem) data).getAdData())) {
            return presenter.brandPanelInfo();
        }
        return null;
    }

    /**
     * Four kinds: video or not, recommended or not. Recommended means the ad is one of bottomAds,
     * and recommended entries are logged without a position; for example a non-video bottom ad
     * gives recommendAdInfo, while the same ad from elsewhere gives adInfo at its position.
     */
    private ViewLogEntry buildAdInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof AdData) {
            AdData ydnAdData = (AdData) data;
            YdnAdData ad = ydnAdData.getData();
            if (YdnAdUtils.isVideo(ad)) {
                if (isRecommendedAd(ydnAdData.getData()).booleanValue()) {
                    return presenter.recommendVideoAdInfo(ad.getAdId(), ad.getCreativeId(), YdnAdUtils.isSquareVideo(ad));
                }
                return presenter.videoAdInfo(position, ad.getAdId(), ad.getCreativeId(), YdnAdUtils.isSquareVideo(ad));
            } else if (isRecommendedAd(ydnAdData.getData()).booleanValue()) {
                return presenter.recommendAdInfo(ad.getAdId(), ad.getCreativeId());
            } else {
                return presenter.adInfo(position, ad.getAdId(), ad.getCreativeId());
            }
        }
        return null;
    }

    /**
     * The entry records how many carousel items the ad holds.
     */
    private static ViewLogEntry buildCarouselInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof YdnCarouselItem) {
            AdData ydnAdData = ((YdnCarouselItem) data).getAdData();
            return presenter.carouselAdInfo(position, ydnAdData.getData().getAdId(), ydnAdData.getData().getCreativeId(), ydnAdData.getData().getCarouselItems().size());
        }
        return null;
    }

    private static ViewLogEntry buildTopicsInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof TopicsHeadLine.HeadLine) {
            TopicsHeadLine.HeadLine headLine = (TopicsHeadLine.HeadLine) data;
            // The comment count is logged along with the headline's wide-image flag.
            return presenter.topicsInfo(position, headLine.getId(), headLine.isPacific(), headLine.isWideImage(), headLine.getCommentCount());
        }
        return null;
    }

    private static ViewLogEntry buildCampaignInfo(AllScreen presenter, Object data) {
        if (data instanceof CampaignItem) {
            Campaign campaign = ((CampaignItem) data).getCampaign();
            // The campaign's own position is logged, not the adapter position.
            return presenter.campaignInfo(campaign.getPosition(), campaign.getScenarioId(), campaign.getOfferId(), campaign.getAggregateId(), campaign.getKaleidoId());
        }
        return null;
    }

    private static ViewLogEntry buildPromoInfo(AllScreen presenter, Object data) {
        if (data instanceof TabAppealItem) {
            return presenter.promoInfo(((TabAppealItem) data).getInfo().getPromoId());
        }
        return null;
    }

    private static ViewLogEntry buildGoogleAdInfo(AllScreen presenter, Object data, Integer position) {
        if (data instanceof GoogleAdItem) {
            GoogleAd ad = ((GoogleAdItem) data).getGoogleAd();
            return presenter.googleAdInfo(position, ad.getAdUnitId());
        }
        return null;
    }

    private ViewLogEntry buildFollowStockInfo(AllScreen presenter, Object data) {
        if (data instanceof FollowStockItem) {
            // The position logged is the follow module's tab position from the presenter.
            return presenter.followStockInfo(this.dataStore.getTabPosition((FollowStockItem) data));
        }
        return null;
    }

    /**
     * Only InnerItemViewHolder children are logged; the param is looked up by the outer position
     * and the child's item key, and LinkLog.EMPTY means there is nothing to send.
     */
    @Override
    public void sendChildViewLog(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof InnerItemViewHolder) {
            InnerItemViewHolder streamInfeedViewHolder = (InnerItemViewHolder) viewHolder;
            LinkLog track = this.presenterHolder.getScreen().getInfeedLogs().childParam(position, streamInfeedViewHolder.getItemKey());
            if (track != LinkLog.EMPTY) {
                sendViewTrack(streamInfeedViewHolder.getLogView(), track);
            }
        }
    }

    @Override
    public void logViewHolder(RecyclerView.ViewHolder holder, ViewLogEntry data) {
        // Stb, tab appeal, campaign and follow stock holders send nothing from here.
        if (!(holder instanceof StbViewHolder) && !(holder instanceof TabAppealViewHolder) && !(holder instanceof CampaignViewHolder) && !(holder instanceof FollowStockViewHolder)) {
            if (holder instanceof AutoPlayVideoYdnViewHolder) {
                AutoPlayVideoYdnViewHolder autoPlayVideoYdnViewHolder = (AutoPlayVideoYdnViewHolder) holder;
                // Each area of the video ad is logged only when its param is present. A missing
                // key is expected to return LinkLog.EMPTY.
                if (data.getParam("player") != LinkLog.EMPTY) {
                    sendViewTrack(autoPlayVideoYdnViewHolder.view.getPlayerAreaView(), data.getParam("player"));
                }
                if (data.getParam("text") != LinkLog.EMPTY) {
                    sendViewTrack(autoPlayVideoYdnViewHolder.view.getTextAreaView(), data.getParam("text"));
                }
                if (data.getParam("lp") != LinkLog.EMPTY) {
                    sendViewTrack(autoPlayVideoYdnViewHolder.view.getLpAreaView(), data.getParam("lp"));
                }
                if (data.getParam("imark") != LinkLog.EMPTY) {
                    sendViewTrack(autoPlayVideoYdnViewHolder.view.getImarkAreaView(), data.getParam("imark"));
                }
            } else if (holder instanceof SimpleAdViewHolder) {
                // Simple ads log the param stored under the key "1".
                sendViewTrack(holder.itemView, data.getParam("1"));
            } else if (holder instanceof HorizontalListViewHolder) {
                // A horizontal list logs its visible children rather than itself.
                bindInnerViews((HorizontalListViewHolder) holder);
            } else if (holder instanceof TrendRankingViewHolder) {
                ((TrendRankingViewHolder) holder).sendImpression();
            } else if (holder instanceof QuriosityDigestViewHolder || holder instanceof TopicsViewHolder || holder instanceof BaseFeedViewHolder || holder instanceof QuriosityVideoViewHolder || holder instanceof BrandPanelInfeedImageAdViewHolder || holder instanceof BrandPanelInfeedVideoAdViewHolder || holder instanceof AdPanelViewHolder) {
                // The remaining listed holders log their entry's main param on the whole row.
                sendViewTrack(holder.itemView, data.getMainParam());
            }
        }
    }

    /**
     * Every visible child of the inner list is logged with the same position, taken from the outer
     * holder's getBindingAdapterPosition(). Children that are not InnerItemViewHolder are skipped in sendChildViewLog.
     */
    private void bindInnerViews(HorizontalListViewHolder trendRankingViewHolder) {
        RecyclerView view = trendRankingViewHolder.getRecyclerView();
        // getChildCount covers only children currently attached to the inner RecyclerView, so
        // items scrolled out of it are not logged.
        for (int i = 0; i < view.getChildCount(); i++) {
            sendChildViewLog(view.getChildViewHolder(view.getChildAt(i)), trendRankingViewHolder.getBindingAdapterPosition());
        }
    }

    @Override
    public void onFollowStockEditClick(final FollowStockEntryEdit entry) {
        this.callback.openFollowStockEdit(entry.getUrl());
    }

    @Override
    public void onFollowStockEditMenuClick(FollowStockEntryEdit entry, int position) {
        this.callback.onFollowStockEditMenuClick(entry, position);
    }

    /**
     * A MaxSubscribedException gets a title and its own message; any other error gets one generic
     * message. Both dialogs share the positive button and errorDialogTag.
     */
    @Override
    public void onFollowStockError(Throwable error) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getFragment()).positiveButton(2131821347).tag(errorDialogTag);
        if (error instanceof MaxSubscribedException) {
            builder.message(2131821046).title(2131821047);
        } else {
            builder.message(2131821048);
        }
        builder.show(NoCallbackAlertDialogFragment.class);
    }

    @Override
    public void onFollowStockRequestError() {
        // The request error dialog has no title and uses the same button and tag as
        // onFollowStockError.
        new AlertDialogBuilder(getFragment()).message(2131821049).positiveButton(2131821347).tag(errorDialogTag).show(NoCallbackAlertDialogFragment.class);
    }

    @Override
    public void onFollowStockArticleMenuClick(FollowStockEntryArticle entry, int position) {
        this.callback.onFollowStockArticleMenuClick(entry, position);
    }

    @Override
    public void onFollowStockRecommendTabClick(int position) {
        // The tab kind comes from the enum's mPos, here 2 for recommend.
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockTab(position, FollowStockFollowTabType.RECOMMEND.mPos));
    }

    @Override
    public void onFollowStockFollowingTabClick(int position) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockTab(position, FollowStockFollowTabType.FOLLOWING.mPos));
    }

    @Override
    public void onFollowStockFooterClick(int position) {
        // The click is logged before the host opens its screen, so the log is sent even if the
        // host leaves the screen.
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockFooter(position));
        this.callback.onFollowStockFooterClick();
    }

    @Override
    public void onFollowStockMoreClick(int position) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockMore(position));
        this.callback.onFollowStockMoreClick();
    }

    @Override
    public void onFollowStockSearchThemeClick(int position) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockTab(position, FollowStockFollowTabType.TO_SEARCH_THEME.mPos));
        this.callback.onFollowStockSearchThemeClick();
    }

    @Override
    public void onFollowStockThemeClick(String contentId, int position, int cursor) {
        // followStockTheme takes the cursor first and the position second.
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockTheme(cursor, position));
        this.callback.onFollowStockThemeClick(contentId);
    }

    @Override
    public void onFollowStockRecommendClick(String contentId, int index) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockRecommend(index));
        this.callback.onFollowStockRecommendClick(contentId);
    }

    @Override
    public void onFollowStockArticleClick(FollowStockEntryArticle followStockEntryArticle, int id, int serviceId, int index) {
        // The entry log takes the index, then the service id, then the id, unlike the order of
        // this method's parameters.
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockEntry(index, serviceId, id));
        this.callback.onFollowStockArticleClick(followStockEntryArticle);
    }

    @Override
    public void onFollowStockSportsGameClick(FollowStockEntrySportsGameDetail followStockEntrySportsGameDetail, int id, int serviceId, int index) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockEntry(index, serviceId, id));
        this.callback.onFollowStockSportsGameClick(followStockEntrySportsGameDetail);
    }

    @Override
    public void onStbLinkClick(String contentId, LinkLog track) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().param(track));
        this.callback.onStbLinkClick(contentId);
    }

    @Override
    public void onStbItemClick(String contentId, StbPositionType type, int position) {
        // Each slot has its own log; a type matching neither case logs nothing, but the click is
        // still forwarded.
        switch (type) {
            case STB1:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb1Item(position));
                break;
            case STB2:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb2Item(position));
                break;
        }
        this.callback.onStbItemClick(contentId);
    }

    @Override
    public void onStbMoreClick(String contentId, StbPositionType type, int position) {
        switch (type) {
            case STB1:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb1More(position));
                break;
            case STB2:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb2More(position));
                break;
        }
        this.callback.onStbMoreClick(contentId);
    }

    @Override
    public void onStbSubItemClick(String contentId, StbPositionType type, int position, int stbSubScript) {
        switch (type) {
            case STB1:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb1SubItem(position, stbSubScript));
                break;
            case STB2:
                this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().stb2SubItem(position, stbSubScript));
                break;
        }
        this.callback.onStbSubItemClick(contentId);
    }

    @Override
    public void onCampaignClick(final Campaign campaign, final int index) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().content(index));
        this.callback.onCampaignClick(campaign);
    }

    @Override
    public void onStbAppClick(String clkUrl, String appName, String packageName, LinkLog track) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().param(track));
        this.callback.onStbAppClick(clkUrl, appName, packageName);
    }

    @Override
    public void onStbCouponClick(String contentId, LinkLog track) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().param(track));
        this.callback.onStbCouponClick(contentId);
    }

    /**
     * Logs a content click at the item's index before forwarding the ad's data.
     */
    @Override
    public void onAdClick(AdItem model) {
        removeItem(model);
        this.callback.onAdClick(model.getAdData().getData());
    }

    @Override
    public void onAdMenuClick(AdItem model) {
        this.callback.onAdMenuClick(model.getAdData().getData());
    }

    @Override
    public void onFollowStockKeywordClick(int position, int id, String word) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockKeyword(position, id));
        this.callback.onFollowStockKeywordClick(word);
    }

    @Override
    public void onFollowStockSettingClick(int position) {
        this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().followStockSetting(position));
        this.callback.onFollowStockSettingClick();
    }

    @Override
    public void onFollowStockCheckChanged(String string, boolean checkFlg, int pos) {
        // Event logs go through the static ServiceLogger2 sender instead of presenterHolder.
        ServiceLogger2.Companion.send(this.presenterHolder.getScreen().getEventLogs().followStockCheck(string, checkFlg, pos));
    }

    @Override
    public void onImpressions(final List<LinkLog> impressions) {
        // The infeed logs turn the impressions into entries, each logged as a view.
        this.presenterHolder.getScreen().getInfeedLogs().impressions(impressions).forEach(this.presenterHolder::logView);
    }

    @Override
    public void onLinkClick(String encryptValue) {
        this.callback.onLinkClick(encryptValue);
    }

    @Override
    public void onTitleClick() {
        this.callback.onTitleClick();
    }

    @Override
    public void onImpression(View impressionView, LinkLog track) {
        sendViewTrack(impressionView, track);
    }

    @Override
    public void onCloseClick() {
        this.callback.onCloseClick();
    }

    /**
     * Item logs name the content type and id, the area "list" and a link under "list-all" and
     * "st_all" with the given section; the logger comes from the module.
     */
    private void sendItemTrack(View view, ShannonContentType contentType, String contentId, String trackSection) {
        this.adFactory.getItemLogger().log(view, new ItemLogBuilder(contentType).contentId(contentId).area("list").link("list-all", "st_all", trackSection, null).build());
    }

    /**
     * The track param is logged as a view through presenterHolder.
     */
    private void sendViewTrack(View view, LinkLog trackParam) {
        AllScreen presenter = this.presenterHolder.getScreen();
        this.presenterHolder.logView(trackParam);
    }

    /**
     * Head of the list in order: top links, the tab appeal, then topics headlines with a spacer
     * for the wide layout, or the loading marker when topics load but Quriosity does not, then the
     * first Stb holder if it is a coupon. While Quriosity is loading the list stops there;
     * otherwise ordered and combined articles are merged with digests, ads, ranking, campaigns,
     * tab appeal, follow stock and bottom ads, and the presenter inserts its own items.
     */
    private List<Object> buildItemList() {
        List<Object> items = new ArrayList();
        if (!this.topLinks.isEmpty()) {
            items.addAll(this.topLinks);
        }
        TabAppealItem campaignAd = this.dataStore.getTabAppeal();
        if (campaignAd != null) {
            items.add(campaignAd);
        }
        if (!this.topicsHeadlines.isEmpty()) {
            items.addAll(this.topicsHeadlines);
            if (isWideHeadlineLayout()) {
                items.add(topicsSpacerItem);
            }
        } else if (this.topicsLoading && !this.quriosityLoading) {
            // When both topics and Quriosity are loading, no topics marker is added.
            items.add(topicsLoadingItem);
        }
        StbItem<?> stCouponAd = this.dataStore.getFirstStbHolder();
        // Only the coupon kind of Stb item is placed here; other kinds are left out at this point.
        if (stCouponAd != null && stCouponAd instanceof StbItem.Coupon) {
            items.add(stCouponAd);
        }
        if (this.quriosityLoading) {
            return items;
        }
        boolean isFixedFacebookAdPosition = this.adFactory.getAdConfig().isFixedPosition();
        List<QuriosityArticle> orderedArticles = this.quriosityRecommendOnly ? this.quriosityCombiner.recommendOnly(this.quriosityArticles) : this.quriosityCombiner.order(this.quriosityArticles, isFixedFacebookAdPosition);
        List<QuriosityArticle> combinedArticles = this.quriosityCombiner.combine(orderedArticles, Collections.emptyList());
        // The merge order and the spots used for ads come from the module's placement and config.
        List<Object> mergedArticles = ItemMerger.INSTANCE.merge(combinedArticles, this.quriosityDigests, this.topAds, this.dataStore.getTrendRankingItem(), this.dataStore.getAdItems(), this.dataStore.getGoogleAds(), this.dataStore.getCampaignItems(), this.dataStore.getTabAppeal(), this.dataStore.getFollowStockItem(), this.bottomAds, this.adFactory.getAdPlacement(), this.adFactory.getAdConfig());
        List<Object> insertAds = this.dataStore.insertItems(mergedArticles);
        if (!insertAds.isEmpty()) {
            items.addAll(insertAds);
        }
        return items;
    }

    /**
     * The spacer is needed only in two columns, with a wide first headline and an even count: for
     * example 4 headlines give a spacer, 5 do not, and single column never does.
     */
    private boolean isWideHeadlineLayout() {
        if (this.singleColumn || !this.topicsHeadlines.get(0).isWideImage() || this.topicsHeadlines.size() % 2 != 0) {
            return false;
        }
        return true;
    }

    /**
     * True for a middle digest, for the spacer marker, and for a normal topics headline in two
     * columns. isSingleSpan uses it to keep those rows to one cell; an empty list or a position
     * past the end gives false.
     */
    boolean isDigestSpacer(int position) {
        if (getContentCount() == 0 || position >= getContentCount()) {
            return false;
        }
        Object item = getContentItem(position);
        if (item instanceof QuriosityDigest) {
            if (digestViewType(position, (QuriosityDigest) item) == 11) {
                return true;
            }
            return false;
        } else if (item == topicsSpacerItem) {
            return true;
        } else {
            if (!(item instanceof TopicsHeadLine.HeadLine) || topicsViewType((TopicsHeadLine.HeadLine) item) != 40 || this.singleColumn) {
                return false;
            }
            return true;
        }
    }

    /**
     * Goes through the host, so the fragment is whatever the host returns at each call.
     */
    @Override
    public Fragment getFragment() {
        return this.callback.getFragment();
    }

    /**
     * Top ads are searched before bottom ads; the first whose data equals the ad wins.
     */
    private AdData findAdData(YdnAdData ad) {
        for (AdData adData : this.topAds) {
            if (ad.equals(adData.getData())) {
                return adData;
            }
        }
        for (AdData adData2 : this.bottomAds) {
            if (ad.equals(adData2.getData())) {
                return adData2;
            }
        }
        return null;
    }

    /**
     * Only logs a content click at the item's index; the list is not changed here, and an item not
     * in the list logs nothing.
     */
    private void removeItem(Object data) {
        int index = this.dataStore.getItems().indexOf(data);
        if (index >= 0) {
            this.presenterHolder.logClick(this.presenterHolder.getScreen().getClickLogs().content(index));
        }
    }

    /**
     * Video articles use 60; no selection image, or one no wider than tall, uses 0; a wider image
     * uses 1. For example 300x200 gives 1, while 200x200 gives 0.
     */
    private int quriosityViewType(QuriosityArticle article) {
        if (article.isVideo()) {
            return 60;
        }
        Quriosity.Image image = article.getSelectionImage();
        if (image == null || image.getWidth() <= image.getHeight()) {
            return 0;
        }
        return 1;
    }

    /**
     * A small digest followed directly by a middle digest gets 13 instead of 12, so its type
     * depends on the next item; a change to that item changes this row's type. Layout types not
     * listed give 12.
     */
    private int digestViewType(int position, QuriosityDigest digest) {
        if (digest.isVideo()) {
            return 60;
        }
        switch (digest.getLayoutType()) {
            case LARGE:
                return 10;
            case MIDDLE:
                return 11;
            case SMALL:
                int next = position + 1;
                if (next < this.dataStore.getCount()) {
                    Object behind = getContentItem(next);
                    if ((behind instanceof QuriosityDigest) && ((QuriosityDigest) behind).getLayoutType() == QuriosityDigest.LayoutType.MIDDLE) {
                        return 13;
                    }
                }
                return 12;
            default:
                return 12;
        }
    }

    private int topLinkViewType(TopLink topLink) {
        // Small-image links use 21, both large-image kinds use 22, and any other type uses the
        // text layout 20.
        switch (topLink.getType()) {
            case TEXT_AND_SMALL_IMAGE:
                return 21;
            case TEXT_AND_LARGE_IMAGE:
            case LARGE_IMAGE:
                return 22;
            default:
                return 20;
        }
    }

    /**
     * Checks run in a fixed order: carousel, video (square 62, otherwise 61), small image (center
     * 31, otherwise 30), infeed image 91, infeed video 92, then wider-than-tall 32, else center 31
     * or 30. For example a 600x300 ad that is none of the earlier kinds gives 32.
     */
    private int adViewType(AdData adData) {
        YdnAdData ad = adData.getData();
        if (this.adFactory.getCarouselAdChecker().isCarouselAd(ad)) {
            return 230;
        }
        if (YdnAdUtils.isVideo(ad)) {
            if (YdnAdUtils.isSquareVideo(ad)) {
                return 62;
            }
            return 61;
        } else if (YdnAdUtils.isSmallImage(ad)) {
            if (YdnAdUtils.isCenterLayout(ad, this.callback.getActivity())) {
                return 31;
            }
            return 30;
        } else if (YdnAdUtils.isInfeedImage(ad)) {
            return 91;
        } else {
            if (YdnAdUtils.isInfeedVideo(ad)) {
                return 92;
            }
            if (ad.getWidth() > ad.getHeight()) {
                return 32;
            }
            if (YdnAdUtils.isCenterLayout(ad, this.callback.getActivity())) {
                return 31;
            }
            return 30;
        }
    }

    private int topicsViewType(TopicsHeadLine.HeadLine headLine) {
        if (headLine.isWideImage()) {
            return 41;
        }
        return 40;
    }

    /**
     * A top link row begins a group unless the row above is also a top link (types 20 to 22).
     */
    private boolean isFirstOfGroup(int position) {
        if (position == 0) {
            return true;
        }
        int prevViewType = getItemViewType(position - 1);
        if (prevViewType == 20 || prevViewType == 21 || prevViewType == 22) {
            return false;
        }
        return true;
    }

    /**
     * A top link row ends a group at the last position or when the next row is not a top link.
     */
    private boolean isLastOfGroup(int position) {
        if (isLastPosition(position)) {
            return true;
        }
        int nextViewType = getItemViewType(position + 1);
        if (nextViewType == 20 || nextViewType == 21 || nextViewType == 22) {
            return false;
        }
        return true;
    }

    private boolean isAfterTopLink(int position) {
        if (position == 0) {
            return false;
        }
        int prevViewType = getItemViewType(position - 1);
        if (prevViewType == 20 || prevViewType == 21 || prevViewType == 22) {
            return true;
        }
        return false;
    }

    /**
     * Type 71 is a presenter-made row; headlines right after it get a top divider.
     */
    private boolean isAfterBanner(int position) {
        if (position == 0) {
            return false;
        }
        if (getItemViewType(position - 1) == 71) {
            return true;
        }
        return false;
    }

    /**
     * Bounds-checked, so callers can pass position + 1 from the last row and get false.
     */
    private boolean isMiddleDigestAt(int position) {
        if (this.dataStore.getCount() <= position) {
            return false;
        }
        Object data = getContentItem(position);
        if ((data instanceof QuriosityDigest) && ((QuriosityDigest) data).getLayoutType() == QuriosityDigest.LayoutType.MIDDLE) {
            return true;
        }
        return false;
    }

    /**
     * Any activity other than HomeActivity counts as not showing the home tab, so digest videos
     * then play by their own flag.
     */
    private boolean isHomeTabVisible() {
        Activity activity = this.callback.getActivity();
        if (activity instanceof HomeActivity) {
            return ((HomeActivity) activity).isHomeTabVisible();
        }
        return false;
    }

    /**
     * Returns a boxed Boolean; callers unbox it with booleanValue().
     */
    private Boolean isRecommendedAd(YdnAdData data) {
        for (AdData recAd : this.bottomAds) {
            if (data.equals(recAd.getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True right after a wide headline (41), or in two columns when the row two back is wide. For
     * example with rows [41, 40, 40] in two columns, positions 1 and 2 are both true.
     */
    private boolean isSecondWideRow(int position) {
        if (position > 0 && getItemViewType(position - 1) == 41) {
            return true;
        }
        if (this.singleColumn || position <= 1 || getItemViewType(position - 2) != 41) {
            return false;
        }
        return true;
    }

    /**
     * True right after a type 71 row; in two columns also for the second cell after one, unless
     * the row above is a wide headline.
     */
    private boolean hasTopDivider(int position) {
        if (position <= 0) {
            return false;
        }
        if (isAfterBanner(position)) {
            return true;
        }
        if (this.singleColumn) {
            return false;
        }
        if (getItemViewType(position - 1) == 41) {
            return false;
        }
        if (position <= 1 || !isAfterBanner(position - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as hasTopDivider, but for top link rows instead of type 71.
     */
    private boolean hasTopLinkDivider(int position) {
        if (position <= 0) {
            return false;
        }
        if (isAfterTopLink(position)) {
            return true;
        }
        if (this.singleColumn) {
            return false;
        }
        if (getItemViewType(position - 1) == 41) {
            return false;
        }
        if (position <= 1 || !isAfterTopLink(position - 1)) {
            return false;
        }
        return true;
    }

    /**
     * A gap follows unless the next row is a normal headline (40). In two columns the gap also
     * stays when there is no second normal headline after that; for example rows [40, 40, 40] in
     * two columns give false at position 0 and true at position 1.
     */
    private boolean hasBottomGap(int position) {
        int nextPosition = position + 1;
        if (isLastPosition(position) || getItemViewType(nextPosition) != 40) {
            return true;
        }
        if (this.singleColumn) {
            return false;
        }
        if (!isLastPosition(nextPosition) && getItemViewType(position + 2) == 40) {
            return false;
        }
        return true;
    }

    // What the all tab's fragment asks of its list.

    private boolean compactLayout = true;
    /**
     * Set when the last row is bound; cleared by stopLoading or by setQuriosityUpdated(true).
     */
    private boolean loadingMore;
    private boolean loadError;
    private boolean refreshError;
    private boolean bannerShown;
    private int footerViewType;
    private boolean autoPlay;

    void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    /** A half-width row on a wide screen of two columns. */
    boolean isSingleSpan(int position) {
        return !this.compactLayout && isDigestSpacer(position);
    }

    FontSizeType getFontSize() {
        return getFontSizeType();
    }

    void updateFontSize(FontSizeType size, boolean isTablet) {
        setFontStyle(size, isTablet);
    }

    /** The list's players stop while the tab is away; the rows set them up again when they are bound. */
    void onPause() {
        this.callback.getVideoManager().reset();
    }

    /**
     * Rebinds every row, which also reapplies font style and re-registers video keys.
     */
    void onResume() {
        notifyDataSetChanged();
    }

    void setBannerShown(boolean bannerShown) {
        this.bannerShown = bannerShown;
    }

    void setFooterViewType(int footerViewType) {
        this.footerViewType = footerViewType;
    }

    void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    void setRefreshError(boolean refreshError) {
        this.refreshError = refreshError;
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    boolean isEmpty() {
        return isDataEmpty();
    }

    boolean hasItems() {
        return !isDataEmpty();
    }

    boolean isLoadingMore() {
        return this.loadingMore;
    }

    /**
     * Clears the flag only; it does not rebuild the list.
     */
    void stopLoading() {
        this.loadingMore = false;
    }

    boolean hasFollowModule() {
        return isFollowStockEnabled();
    }

    /** The stream is emptied (a new one comes). */
    void reset() {
        clearAll();
        refreshItems(this.singleColumn);
    }

    void reload() {
        // Rebuilds from the current parts; an unchanged list leaves the view and the logs as they
        // are.
        refreshItems(this.singleColumn);
    }

    /** The parts set since the last layout are laid out; a shown stream is told to the presenter. */
    void setQuriosityUpdated(boolean isUpdatedQuriosity) {
        // The loading flag is cleared only for an update; the rebuild and the shown check run
        // either way.
        if (isUpdatedQuriosity) {
            this.loadingMore = false;
        }
        refreshItems(this.singleColumn);
        onVisibilityChanged();
    }

    void onVisibilityChanged() {
        // The host hears about the stream only while it is visible and the built list has items.
        if (this.callback.isVisibleToUser() && !isDataEmpty()) {
            this.callback.onStreamShown();
        }
    }

    void setYdnAds(List<AdData> ydnAds) {
        setAdList(ydnAds);
    }

    void setTopicsAds(List<AdData> topicsAds) {
        // These ad lists go straight to the presenter and show on the next refreshItems.
        this.dataStore.setTopicsAdList(topicsAds);
    }

    void setStb1Ads(List<AdData> stb1Ads) {
        this.dataStore.setSponsoredAd(stb1Ads);
    }

    void setUserVariationAds(List<AdData> userVariationAds) {
        this.dataStore.setSlotVariationAds(userVariationAds);
    }

    void setSwipeBackAds(List<AdData> swipeBackAds) {
        this.dataStore.setSwipeBackAd(swipeBackAds);
    }

    void setStb1Coupon(StbCoupon stbCoupon) {
        setStbCoupon(stbCoupon);
    }

    void setStb1Xreco(StbXreco stbXreco) {
        setStbXreco(stbXreco);
    }

    void setStb2Coupon(StbCoupon stbCoupon) {
        setStbCouponDetail(stbCoupon);
    }

    void setStb2Xreco(StbXreco stbXreco) {
        setStbXrecoDetail(stbXreco);
    }

    void setTabAppeal(TabAppealInfo tabAppealInfo) {
        setTabAppealInfo(tabAppealInfo);
    }

    /** A content the presenter took out (read or gone) leaves the list. */
    void removeItem(String contentId) {
        // Works on a copy of the built list and stores it only when at least one QuriosityItem
        // with this id was removed; quriosityArticles and quriosityDigests are not changed here.
        List<Object> items = new ArrayList<>(this.dataStore.getItems());
        if (items.removeIf(item -> item instanceof QuriosityItem && ((QuriosityItem) item).getContentId().equals(contentId))) {
            this.dataStore.setItems(items);
            notifyDataSetChanged();
        }
    }

    /** A muted ad video's rows leave the list. */
    void muteItem(VideoAdData data, String muteText) {
        List<Object> items = new ArrayList<>(this.dataStore.getItems());
        // Every AdData row whose landing page URL matches the video's landing URL is removed;
        // TextUtils.equals counts two nulls as equal.
        if (items.removeIf(item -> item instanceof AdData && TextUtils.equals(((AdData) item).getData().getLandingPageUrl(), data.landingUrl()))) {
            this.dataStore.setItems(items);
            notifyDataSetChanged();
        }
    }

    /** Contents marked "not interested" (their placeholders too) go. */
    void removeDislikedContents() {
        // Unlike removeItem(String), this trims the source lists and then rebuilds, so the removal
        // holds across later refreshes.
        List<String> disliked = DomainRegistry.getInstance().getPreferenceRepositories().dislike().dislikedContentIds();
        this.quriosityArticles.removeIf(article -> disliked.contains(article.getContentId()));
        this.quriosityDigests.removeIf(digest -> disliked.contains(digest.getContentId()));
        refreshItems(this.singleColumn);
    }

    /** "Not interested" (a stream item) or its undo (its placeholder): the row presenter swaps them. */
    @Override
    public void onDislike(Object item) {
        // The presenter handles the swap; this adapter only passes the item on.
        this.dataStore.onDislike(item);
    }

    @Override
    public void refreshItems() {
        refreshItems(this.singleColumn);
    }

    /** The trend ranking row's links: a stream tab, an article, a page. */
    @Override
    public void openTab(String tabId, LinkLog link) {
        // The three trend ranking links forward only their targets; the LinkLog arguments are not
        // passed to the host.
        this.callback.onTrendRankingTabClick(tabId);
    }

    @Override
    public void openService(String url, String serviceId, String contentId, LinkLog link) {
        this.callback.onTrendRankingArticleClick(url, serviceId, contentId);
    }

    @Override
    public void openBrowser(String url, LinkLog link) {
        this.callback.onTrendRankingLinkClick(url);
    }

    /**
     * Position 0 is the first row; in two columns, position 1 is too when the row before it is a
     * normal headline sharing that row.
     */
    private boolean isFirstRow(int position) {
        int prevPosition = position - 1;
        if (position == 0) {
            return true;
        }
        if (this.singleColumn) {
            return false;
        }
        if (position != 1 || getItemViewType(prevPosition) != 40) {
            return false;
        }
        return true;
    }
}
