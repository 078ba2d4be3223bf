/*
 * Drives a RecyclerView that shows one article page: a WebView body, then optional mission and
 * banner-ad rows, a label, linked rows (recommended articles, ads, follow stickers, extra links)
 * and a footer. Public show and set methods change the state field, the article, the flags or the
 * linked list, then call updateList. updateList rebuilds contentItems from those values, rebuilds
 * the matching list of view-log items, and dispatches a DiffUtil result. getItemViewType maps each
 * row object to a numeric view type. onCreateViewHolder and onBindViewHolder switch on that type
 * and wire listeners that log through userActionLogger and forward to the host DetailCallback. Ad
 * rows get measurement started in P1 and finished in Q1, and the body WebView and banner view are
 * released only by explicit destroy calls.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import adplayer.AdPlayer;

import adtype.YdnAdTypes;

import bannerad.BannerAdView;

import component.Components;

import fullscreenad.FullScreenAd;

import listadapter.ViewLogAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.sharedlib.omsdk.YJFriendlyObstructionType;
import jp.co.weltalin.android.yjtop.common.ui.ImageLoaders;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ElementIdMap;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents;
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated;
import jp.co.weltalin.android.yjtop.follow.SearchThemeActivity;
import jp.co.weltalin.android.yjtop.follow.ThemeDetailDialogFragment;
import jp.co.weltalin.android.yjtop.follow.view.FollowStickerViewHolder;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.pacific.DetailFragmentBase;
import jp.co.weltalin.android.yjtop.pacific.MissionAchievementState;
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener;
import jp.co.weltalin.android.yjtop.stream2.ads.ExpandableYdnViewHolder;
import jp.co.weltalin.android.yjtop.stream2.ads.YDNView;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnClickListener;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnClickListenerDefaults;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView;
import jp.co.weltalin.android.yjtop.stream2.video.AutoPlayVideoYdnViewHolder;

import logger.ActionLogSender;
import logger.UserActionLogger;

import obstruction.FriendlyObstruction;

import reactive.ItemStream;

import recommend.RecommendLogParams;
import recommend.RecommendViewLogger;

import referrer.ReferrerProvider;

import screen.DetailScreen;

import viewlog.ClickLogs;
import viewlog.Element;
import viewlog.Item;
import viewlog.LinkEvent;
import viewlog.ViewLogBatch;

import ydn.YdnAd;

public class DetailAdapter extends ViewLogAdapter {
    public interface LinkClickListener {
        void onLinkClick(String url);
    }

    public interface FollowListener {
        void onDataRetry();

        void onSearchSelected(String keyword);

        void onFollowAll();
    }

    /**
     * Marker values stored in contentItems next to model objects, each mapping to one view type.
     * The state field holds ALL_LOADING, ALL_FAILED, HTML_FAILED, LINKED_LOADING or LINKED_FAILED,
     * or null before any show call.
     */
    private enum Data {
        ALL_LOADING,
        ALL_FAILED,
        HTML_FAILED,
        LINKED_LOADING,
        LINKED_FAILED,
        LABEL,
        FOOTER,
        YDN_BANNER_AD,
        MISSION_ACHIEVEMENT
    }

    /**
     * Host-side hooks. The adapter logs clicks itself but leaves navigation, retries and reloads
     * to these methods. getTabIndex feeds the mission log links, getHeaderItem supplies the
     * mission row at bind time, and getFooterItem supplies it in P1.
     */
    public interface DetailCallback {
        void onQuriosityArticleClick(QuriosityArticle quriosityArticle);

        void onThemeSelected(String keyword);

        void onFollowError(Throwable e);

        void onFollowLoadError(Throwable e);

        void onQuriosityArticleView(QuriosityArticle quriosityArticle);

        void openAdLink(String url);

        void openLink(String url);

        void openIntent(Intent intent);

        void openBrowserUrl(String url);

        void openLinkUrl(String url);

        void onRefresh();

        void onRetry();

        void onMoreClick();

        void onHeaderBound(View bidHeaderView);

        int getTabIndex();

        MissionAchievementState getHeaderItem();

        MissionAchievementState getFooterItem();
    }

    private final DetailFragmentBase fragment;
    private final DetailCallback callback;
    private final UserActionLogger<DetailScreen> userActionLogger;
    /**
     * Prefix for video-ad keys, joined with the row position as prefix_position.
     */
    private final String viewKeyPrefix;
    private boolean showMissionAchievement;
    /**
     * When non-null, updateList adds the banner row and onCreateViewHolder can build it; when
     * null, the row is dropped at the next rebuild.
     */
    private String ydnAdUnit;
    /**
     * Content id of the last article passed to setArticle, handed to each newly created banner
     * holder.
     */
    private String contentId;

    /**
     * Passed only to banner holders created in onCreateViewHolder.
     */
    private final FollowListener followListener = new FollowListener() {
        @Override
        public void onDataRetry() {
            // Does nothing when the fragment has no context. Otherwise it clears the ad unit, so
            // the rebuild with a diff drops the banner row.
            if (fragment.getContext() == null) {
                return;
            }
            setYdnAdUnit(null);
            updateList(true);
        }

        @Override
        public void onSearchSelected(String keyword) {
            callback.onThemeSelected(keyword);
            userActionLogger.logClick(getTrackingSession().clickLinks().searchTheme());
        }

        @Override
        public void onFollowAll() {
            if (fragment.getContext() == null) {
                return;
            }
            // Logs the banner view link at once, then calls requestViewLog.
            LinkEvent campaignEvent = LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), getTrackingSession().viewLinks().ydnBanner());
            userActionLogger.logViewNow(campaignEvent);
            requestViewLog();
        }
    };
    /**
     * Handed to every article holder; routes link taps inside the article to callback.openLinkUrl.
     */
    private final LinkClickListener linkListener = new LinkClickListener() {
        @Override
        public void onLinkClick(String url) {
            callback.openLinkUrl(url);
        }
    };
    /**
     * Source list for the linked section. It is kept apart from contentItems so updateList can
     * rebuild the rows from scratch, and follow changes replace entries in it so later rebuilds
     * keep them.
     */
    private final List<Object> linkedItems = new ArrayList<>();
    /**
     * One object per adapter row, in display order: the article, linked objects and Data markers.
     * getItemCount, getItemViewType and every bind index into it.
     */
    private final List<Object> contentItems = new ArrayList<>();
    /**
     * Font settings applied to every FontSizeChangeListener holder at bind time.
     */
    private FontSizeType fontSize = FontSizeType.DEFAULT;
    private boolean compact;
    private PacificArticle article;
    /**
     * Item view of the most recently created article holder, kept so destroyWebView can release
     * it.
     */
    private WebView webView;
    /**
     * Last error passed to a failed-state method, bound into the failed rows. Only showAllLoading
     * clears it.
     */
    private Throwable error;

    private WebViewClient webViewClient;

    private WebChromeClient webChromeClient;

    /**
     * Read only when the footer binds; the setter does not rebuild or refresh any row.
     */
    private boolean highlightEnabled;

    // Resume JavaScript timers whenever the article WebView is touched.
    private static boolean onWebTouch(WebView webView, View v, MotionEvent e) {
        webView.resumeTimers();

        // Returning false leaves the event unconsumed, so the WebView still handles the touch
        // itself.
        return false;
    }

    /**
     * Default wiring that creates its own logger for a fresh DetailScreen.
     */
    public DetailAdapter(DetailFragmentBase fragmentBase, DetailCallback callback, String viewKeyPrefix) {
        this(fragmentBase, callback,
                new UserActionLogger<DetailScreen>(new DetailScreen()), viewKeyPrefix);
    }

    /**
     * Takes an injected logger. When the hosting activity implements ReferrerProvider, its
     * referrer is copied into the logger once, here.
     */
    DetailAdapter(DetailFragmentBase fragmentBase, DetailCallback callback,
                  UserActionLogger<DetailScreen> userActionLogger, String viewKeyPrefix) {
        this.fragment = fragmentBase;
        this.callback = callback;
        this.userActionLogger = userActionLogger;
        this.viewKeyPrefix = viewKeyPrefix;

        if (fragmentBase.getActivity() instanceof ReferrerProvider) {
            userActionLogger.setReferrer(((ReferrerProvider) fragmentBase.getActivity()).getReferrer());
        }

    }

    public DetailScreen getTrackingSession() {
        return userActionLogger.getScreen();
    }

    /**
     * True only while state is LINKED_LOADING, even when linked rows are already shown.
     */
    public boolean isLinkedLoading() {
        return state == Data.LINKED_LOADING;
    }

    @Override
    public int getItemViewType(int position) {
        if (contentItems.size() <= position) {
            return -1;
        }
        Object o = contentItems.get(position);

        if (o == Data.ALL_LOADING) {
            return 0;
        }

        if (o == Data.ALL_FAILED) {
            return 9;
        }

        if (o == Data.HTML_FAILED) {
            return 10;
        }

        if (o instanceof PacificArticle) {
            return 5;
        }

        if (o == Data.LABEL) {
            return 4;
        }

        if (o == Data.FOOTER) {
            return 8;
        }

        if (o instanceof YdnAd) {
            return getAdViewType((YdnAd) o);
        }

        if (o instanceof QuriosityArticle) {
            if (((QuriosityArticle) o).getVideo() != null) {
                return 7;
            }
            return 6;
        }

        if (o == Data.LINKED_LOADING) {
            return 12;
        }

        if (o == Data.LINKED_FAILED) {
            return 11;
        }

        if (o instanceof ThemeArticleRelated) {
            return 13;
        }

        if (o instanceof LinkedContents.Extra) {
            return 14;
        }

        if (o == Data.YDN_BANNER_AD) {
            return 15;
        }

        if (o == Data.MISSION_ACHIEVEMENT) {
            return 17;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                return AllLoadingViewHolder.create(inflater, parent);
            case 9:
                AllFailedViewHolder holder = AllFailedViewHolder.create(inflater, parent);
                holder.retryButton.setOnClickListener(this::onRetryClick);
                return holder;
            case 10:
                FailedViewHolder failedHolder = FailedViewHolder.create(inflater, parent);
                failedHolder.retryButton.setOnClickListener(this::onReloadClick);
                return failedHolder;
            case 4:
                return LabelViewHolder.create(inflater, parent);
            case 8:
                return FooterViewHolder.create(inflater, parent);
            case 12:
                LinkedLoadingViewHolder loading = LinkedLoadingViewHolder.create(inflater, parent);
                return loading;
            case 1:
                RecyclerView.ViewHolder holder1 = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.TOP);
                ((YDNView) holder1.itemView).setYdnClickListener(createYdnListener(holder1.itemView));
                return holder1;
            case 2:
                RecyclerView.ViewHolder holder2 = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.CENTER);
                ((YDNView) holder2.itemView).setYdnClickListener(createYdnListener(holder2.itemView));
                return holder2;
            case 3:
                RecyclerView.ViewHolder holder3 = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.WIDE);
                ((YDNView) holder3.itemView).setYdnClickListener(createYdnListener(holder3.itemView));
                return holder3;
            case 6:
                QuriosityViewHolder quriosityViewHolder = QuriosityViewHolder.create(
                        inflater, parent, QuriosityViewHolder.LayoutType.NORMAL
                );
                quriosityViewHolder.setOnArticleClickListener(createQuriosityListener(quriosityViewHolder.itemView));
                return quriosityViewHolder;
            case 7:
                QuriosityVideoViewHolder videoViewHolder = QuriosityVideoViewHolder.create(inflater, parent);
                videoViewHolder.videoView.setOnArticleClickListener(createVideoListener(videoViewHolder.itemView));
                return videoViewHolder;
            case 11:
                FailedViewHolder linkedFailedHolder = FailedViewHolder.create(inflater, parent);
                linkedFailedHolder.retryButton.setOnClickListener(this::onLinkedRetryClick);
                return linkedFailedHolder;
            case 13:
                return FollowStickerViewHolder.create(inflater, parent, FollowStickerViewHolder.Layout.Pacific);
            case 14:
                return LinkedExtraViewHolder.create(inflater, parent);
            case 5:
                // The article holder needs both clients, so setWebViewClient and
                // setWebChromeClient must be called before the article row is first created.
                if (webViewClient == null || webChromeClient == null) {
                    throw new RuntimeException("WebViewClient/WebChromeClient must not be null.");
                }
                RecyclerView.ViewHolder articleHolder = ArticleViewHolder.create(inflater, parent, webViewClient, webChromeClient, linkListener);
                // Each new article holder replaces the saved WebView; the previously saved one is
                // not destroyed here.
                this.webView = (WebView) articleHolder.itemView;
                return articleHolder;
            case 15:
                // Type 15 needs an ad unit. When the unit is null the switch breaks and the method
                // throws below.
                if (ydnAdUnit != null) {
                    YdnBannerViewHolder banner = YdnBannerViewHolder.create(inflater, parent, ydnAdUnit, followListener, contentId).load();
                    // Only one banner view is kept: the previous one is paused, detached from its
                    // listeners and destroyed before the new one is stored.
                    if (adView != null) {
                        adView.pause();
                        adView.removeListeners();
                        adView.destroy();
                    }
                    adView = banner.getAdView();
                    return banner;
                }
                break;
            case 16:
                ExpandableYdnViewHolder expandableHolder = ExpandableYdnViewHolder.create(parent);
                expandableHolder.setClickListener(new YdnListener(expandableHolder));
                return expandableHolder;

            case 17:
                return MissionAchievementViewHolder.create(inflater, parent);

            case 18:
                AutoPlayVideoYdnViewHolder playerViewHolder = AutoPlayVideoYdnViewHolder.create(inflater, parent,
                        AutoPlayVideoYdnViewHolder.LayoutType.WIDE);
                // Video ad holders take players from the fragment's shared pool. Types 18 and 19
                // differ only in the layout type passed.
                playerViewHolder.setPlayerPool(fragment.getAutoPlayManager().getPlayerPool());
                return playerViewHolder;
            case 19:
                AutoPlayVideoYdnViewHolder playerViewHolder1 = AutoPlayVideoYdnViewHolder.create(inflater, parent,
                        AutoPlayVideoYdnViewHolder.LayoutType.SQUARE);
                playerViewHolder1.setPlayerPool(fragment.getAutoPlayManager().getPlayerPool());
                return playerViewHolder1;
        }

        throw new IllegalArgumentException("Undefined ViewType: " + viewType);
    }

    /**
     * Clicks are logged from the item view captured when the holder was created, then forwarded.
     * View events go straight to the callback without logging.
     */
    private QuriosityVideoView.OnArticleClickListener createVideoListener(View v) {
        return new QuriosityVideoView.OnArticleClickListener() {
            @Override
            public void onArticleView(QuriosityArticle article) {
                callback.onQuriosityArticleView(article);
            }

            @Override
            public void onArticleClick(QuriosityArticle article) {
                userActionLogger.logClick(ClickLogs.fromView(v));
                callback.onQuriosityArticleClick(article);
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            callback.onHeaderBound(holder.itemView);
        }

        if (holder instanceof FontSizeChangeListener) {
            ((FontSizeChangeListener) holder).applyFontSize(fontSize, compact);
        }

        if (holder instanceof ArticleViewHolder) {
            WebView v = (WebView) holder.itemView;
            PacificArticle pacificArticle = (PacificArticle) contentItems.get(position);
            // Timers are resumed and the touch listener set before the createTime check, so a bind
            // that stops early still does both.
            v.resumeTimers();
            v.setOnTouchListener((view, event) -> onWebTouch(v, view, event));

            // Returns early when the holder already shows an article with the same createTime, so
            // repeated binds of that article do not call bind again.
            if (pacificArticle.getCreateTime() == ((ArticleViewHolder) holder).createTime) {
                return;
            }

            ((ArticleViewHolder) holder).bind((PacificArticle) contentItems.get(position));

        } else if (holder instanceof YDNViewHolder) {
            YdnAd contentYdn = (YdnAd) contentItems.get(position);
            ((YDNViewHolder) holder).bind(contentYdn);
        } else if (holder instanceof ExpandableYdnViewHolder) {
            YdnAd wide = (YdnAd) contentItems.get(position);
            ((ExpandableYdnViewHolder) holder).bind(wide, false, false);
        } else if (holder instanceof QuriosityViewHolder) {
            QuriosityArticle quriosityArticle = ((QuriosityArticle) contentItems.get(position));
            ((QuriosityViewHolder) holder).bind(quriosityArticle, ImageLoaders.get());
            // Registers the recommend view log on each bind of this row; see trackRecommendClick.
            trackRecommendClick(((QuriosityViewHolder) holder).getArticleView(), quriosityArticle);
        } else if (holder instanceof QuriosityVideoViewHolder) {
            QuriosityArticle quriosityArticle = (QuriosityArticle) contentItems.get(position);
            ((QuriosityVideoViewHolder) holder).videoView.bind(quriosityArticle, ImageLoaders.get());
            trackRecommendClick(((QuriosityVideoViewHolder) holder).videoView, quriosityArticle);
        } else if (holder instanceof FollowStickerViewHolder) {
            FollowStickerViewHolder stickerViewHolder = (FollowStickerViewHolder) holder;
            ThemeArticleRelated item = (ThemeArticleRelated) contentItems.get(position);

            // Listeners are set on every bind because they close over this row's item and holder.
            stickerViewHolder.setStickerListener(new FollowStickerViewHolder.StickerListener() {
                @Override
                public void onThemeClick(String keyword, int index) {
                    // index is 0-based; the logged position is index + 1.
                    userActionLogger.logClick(getTrackingSession().clickLinks()
                            .followTheme(index + 1, fragment.getPageKey(), keyword));
                }

                @Override
                public void onThemeLongClick(View anchorView, String keyword, int index) {

                }

                @Override
                public void onFollowChanged(FollowStatus status, int index) {
                    // Ignored once the fragment has no activity.
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    String viewKey = fragment.getPageKey();
                    int position = stickerViewHolder.t();
                    logFollowChange(viewKey, index, status);
                    // followStateChange returns a replacement object. It is written into
                    // linkedItems, found by equals, so later rebuilds keep the new state. It is
                    // also written into contentItems, but only when the holder still has a
                    // position.
                    Object changedItem = item.followStateChange(status.getFollowState(), index);
                    int linkedIndex = linkedItems.indexOf(item);
                    if (linkedIndex != -1) {
                        linkedItems.set(linkedIndex, changedItem);
                    }
                    if (position != RecyclerView.NO_POSITION) {
                        contentItems.set(position, changedItem);
                        A1(position);
                    }
                    // When status.isFirst() is true, the theme detail dialog is added under the
                    // tag themedetail.
                    if (status.isFirst()) {
                        ThemeDetailDialogFragment dialogFragment = ThemeDetailDialogFragment.newInstance(viewKey, "st_flw_dl");
                        fragment.getFragmentManager().m().
                                add(dialogFragment, "themedetail")
                                .j();
                    }
                }

                @Override
                public void onLoginRequired(String keyword) {
                    // Login is requested only while the fragment is resumed, with request code
                    // 200.
                    if (fragment.isResumed()) {
                        Components.get().loginNavigator().requestLogin(fragment, 200, null);
                    }
                }

                @Override
                public void onFollowError(Throwable throwable) {
                    callback.onFollowError(throwable);
                }

                @Override
                public void onLoadError(Throwable throwable) {
                    callback.onFollowLoadError(throwable);
                }
            });
            stickerViewHolder.setPromotionListener(new FollowStickerViewHolder.PromotionListener() {
                @Override
                public void onPromotionShown() {
                    LinkEvent campaignEvent = LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(),
                            getTrackingSession().viewLinks().followPromotion(fragment.getPageKey()));
                    userActionLogger.logViewNow(campaignEvent);
                }

                @Override
                public void onPromotionClick() {
                    userActionLogger.logClick(getTrackingSession().clickLinks().followTab(fragment.getPageKey()));
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        HomeActivity.startWithCategory(activity, StreamCategory.Follow.INSTANCE);
                    }
                }
            });
            // Search taps are logged and open the theme search screen through openSearchTheme.
            stickerViewHolder.setOnSearchClickListener(this::openSearchTheme);
            stickerViewHolder.bind(item);
        } else if (holder instanceof LinkedExtraViewHolder) {
            LinkedContents.Extra extra = (LinkedContents.Extra) contentItems.get(position);
            ((LinkedExtraViewHolder) holder).bind(extra,
                    new LinkedExtraViewHolder.OnExtraClickListener() {
                        @Override
                        public void onUrlClick(View view, String url) {
                            userActionLogger.logClick(ClickLogs.fromView(view));
                            callback.openBrowserUrl(url);
                        }

                        @Override
                        public void onIntentClick(View view, Intent intent) {
                            userActionLogger.logClick(ClickLogs.fromView(view));
                            callback.openIntent(intent);
                        }
                    });
        } else if (holder instanceof AutoPlayVideoYdnViewHolder) {
            AutoPlayVideoYdnViewHolder playerHolder = (AutoPlayVideoYdnViewHolder) holder;
            YdnAd ad = (YdnAd) contentItems.get(position);
            // Uses the view-log item at the same index. The name of its first element is passed as
            // videoFull, or an empty name when no item exists there.
            Element videoFullElement = getItemAt(position) != null ? (Element) getItemAt(position).getElements().get(0) : null;
            String videoFull = videoFullElement == null ? "" : videoFullElement.getName();
            // Example: prefix art at position 4 gives art_4. The key is registered with the
            // autoplay manager before the holder binds.
            String viewKey = String.format("%s_%d", viewKeyPrefix, position);
            fragment.getAutoPlayManager().addViewKey(viewKey);
            playerHolder.bind(ad, videoFull,
                    ImageLoaders.get(),
                    viewKey, false, false);
            // mediaListener receives this position so it can find the matching log elements.
            playerHolder.setAreaClickListener(mediaListener, position);
        }

        // Failed rows of both kinds bind the shared error field.
        if (holder instanceof AllFailedViewHolder) {
            ((AllFailedViewHolder) holder).bind(error);
        } else if (holder instanceof FailedViewHolder) {
            ((FailedViewHolder) holder).bind(error);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            // The footer's linked part is visible only when linkedItems is non-empty.
            footer.setLinkedVisible(!linkedItems.isEmpty());
            footer.setHighlighted(highlightEnabled);
        }

        if (holder instanceof MissionAchievementViewHolder) {

            MissionAchievementViewHolder missionHeaderHolder = (MissionAchievementViewHolder) holder;
            // Mission data comes from the host at bind time. When it is null, the holder is not
            // rebound, but its button listener is still set.
            MissionAchievementState headerItem = callback.getHeaderItem();

            if (headerItem != null) {
                missionHeaderHolder.bind(headerItem);

            }
            missionHeaderHolder.setOnButtonClickListener(this::onRefreshClick);
        }
    }

    /**
     * Logs the click from the tapped view, then starts the search screen only if the fragment
     * still has an activity.
     */
    private void openSearchTheme(View view) {
        userActionLogger.logClick(ClickLogs.fromView(view));
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            SearchThemeActivity.start(activity);
        }
    }

    /**
     * Registers the view with the recommend logger. The parameters are the article's content type
     * and id, the area list, and the fragment's space id and page key.
     */
    private void trackRecommendClick(View view, QuriosityArticle article) {
        recommendLogger.register(view,
                new RecommendLogParams(article.getContentType()).contentId(article.getContentId()).area("list")
                        .page(fragment.getSpaceId(), fragment.getPageKey(), "st_excs", ElementIdMap.Option.SECOND_RECOMMEND)
                        .build(), true);
    }

    /**
     * Acts only when the mission row is present in contentItems. If the flag is true but the row
     * is absent, for example while only a loading row shows, the flag stays true.
     */
    public void removeMissionAchievement() {

        int index = contentItems.indexOf(Data.MISSION_ACHIEVEMENT);
        if (index != -1) {
            setMissionAchievement(false);
        }
    }


    // region: Data初期化 event handlers
    private void onRefreshClick(View v) {
        // Mission button: logs the mission link for the host's tab index, then calls onMoreClick.
        userActionLogger.logClick(getTrackingSession().clickLinks().missionAchievement(callback.getTabIndex()));
        callback.onMoreClick();
    }

    /**
     * The full retry and the HTML reload both call onRefresh; only the linked retry uses onRetry.
     */
    private void onRetryClick(View v) {
        callback.onRefresh();
    }

    private void onReloadClick(View v) {
        callback.onRefresh();
    }

    private void onLinkedRetryClick(View v) {
        callback.onRetry();
    }

    /**
     * Clears the error and rebuilds with a diff. With no article yet, only the loading row shows;
     * otherwise only the article shows.
     */
    public void showAllLoading() {
        state = Data.ALL_LOADING;
        error = null;
        updateList(true);
    }

    /**
     * Replaces every row with the single all-failed row.
     */
    public void showAllFailed(Throwable error) {
        state = Data.ALL_FAILED;
        this.error = error;
        updateList(true);
    }

    /**
     * An all-failed state wins: an HTML failure reported after it is ignored.
     */
    public void showHtmlFailed(Throwable error) {
        if (state == Data.ALL_FAILED) {
            return;
        }
        state = Data.HTML_FAILED;
        this.error = error;
        updateList(true);
    }

    /**
     * Ignored while either full failure is showing, so the error row is not replaced by the
     * article layout.
     */
    public void showLinkedLoading() {
        if (state == Data.ALL_FAILED || state == Data.HTML_FAILED) {
            return;
        }
        state = Data.LINKED_LOADING;
        updateList(true);
    }

    /**
     * Copies the given list and rebuilds without a diff, leaving state as is. It then calls G1 or
     * H1 with the size change, and E1 for rows from index 2. Example: 5 rows growing to 8 gives
     * G1(5, 3) then E1(2, 6); 8 shrinking to 5 gives H1(5, 3) then E1(2, 3). While LINKED_LOADING,
     * the loading row is replaced only when the new list is non-empty.
     */
    public void updateLinkedItems(List<Object> linkedItems) {
        this.linkedItems.clear();
        this.linkedItems.addAll(linkedItems);
        int oldSize = contentItems.size();
        updateList(false);
        int newSize = contentItems.size();
        int change = newSize - oldSize;

        if (change > 0) {
            G1(oldSize, change);
        } else if (change < 0) {
            H1(newSize, Math.abs(change));
        }

        if (newSize > 2) {
            E1(2, newSize - 2);
        }
    }

    /**
     * Has the same failure guard. It also clears linkedItems, so the failed row takes their place
     * and the footer hides its linked part.
     */
    public void showLinkedFailed(Throwable error) {
        if (state == Data.ALL_FAILED || state == Data.HTML_FAILED) {
            return;
        }
        state = Data.LINKED_FAILED;
        this.error = error;
        this.linkedItems.clear();
        updateList(true);
    }

    /**
     * article must be non-null. Its content id is stored for the banner before the rebuild.
     */
    public void setArticle(PacificArticle article) {
        this.article = article;
        contentId = article.getContentId();
        updateList(true);
    }

    /**
     * Does not rebuild. The banner row appears or disappears at the next updateList.
     */
    public void setYdnAdUnit(String adUnit) {
        this.ydnAdUnit = adUnit;
    }

    /**
     * Setting the same value is a no-op, which avoids a rebuild.
     */
    public void setMissionAchievement(boolean showMissionAchievement) {

        if (this.showMissionAchievement == showMissionAchievement) {
            return;
        }
        this.showMissionAchievement = showMissionAchievement;

        updateList(true);
    }

    /**
     * Starts null. updateList treats null like a finished linked load, showing label, linked rows
     * and footer.
     */
    private Object state;

    /**
     * Handed to ad measurement and banner holders in P1. The setters replace the whole array
     * rather than editing its entries.
     */
    public FriendlyObstruction[] friendlyObstructions = {};

    /**
     * Rebuilds the rows from article, state, flags and linkedItems, synchronized on the adapter.
     * No article with ALL_LOADING gives [ALL_LOADING]. HTML_FAILED gives [HTML_FAILED].
     * LINKED_LOADING with no linked rows, a banner unit set and the mission hidden gives [article,
     * YDN_BANNER_AD, LABEL, LINKED_LOADING, FOOTER].
     */
    synchronized private void updateList(boolean makeDiff) {
        List<Object> list = new ArrayList<>();
        if (article == null && state == Data.ALL_LOADING) {
            list.add(state);
        } else if (state == Data.ALL_LOADING) {
            list.add(article);
        } else if (state == Data.ALL_FAILED || state == Data.HTML_FAILED) {
            list.add(state);
        } else {
            list.add(article);

            if (showMissionAchievement) {
                list.add(Data.MISSION_ACHIEVEMENT);
            }

            if (ydnAdUnit != null) {
                list.add(Data.YDN_BANNER_AD);
            }

            if (this.linkedItems.isEmpty() && state == Data.LINKED_LOADING) {
                list.add(Data.LABEL);
                list.add(state);
            } else if (state == Data.LINKED_FAILED) {
                list.add(Data.LABEL);
                list.add(state);
            } else {
                list.add(Data.LABEL);
                list.addAll(this.linkedItems);
            }

            list.add(Data.FOOTER);
        }

        DiffUtil.DiffResult diff = null;
        if (makeDiff) {
            // The diff compares a copy of the old rows with the new list, so it must be computed
            // before contentItems is cleared below.
            diff = DiffUtil.calculateDiff(new DiffCallback(new ArrayList<>(contentItems), list));
        }

        contentItems.clear();
        contentItems.addAll(list);

        // items is rebuilt in step with contentItems so index i in both lists refers to the same
        // row; getItemAt, findElement and the video bind rely on this.
        items.clear();
        items.addAll(buildItems());
        if (!items.isEmpty()) {
            requestViewLog();
        }

        // Updates are dispatched only after contentItems holds the new rows, so anything reading
        // the adapter during dispatch sees the new list.
        if (diff != null) {
            diff.dispatchUpdatesTo(this);
        }
    }

    /**
     * Replaces the array with an empty one.
     */
    public void clearFriendlyObstructions() {
        this.friendlyObstructions = new FriendlyObstruction[0];
    }

    /**
     * Wraps each view as NOT_VISIBLE with the same fixed description; no views gives an empty
     * array.
     */
    public void setFriendlyObstructions(View... views) {
        this.friendlyObstructions = new FriendlyObstruction[views.length];
        for (int i = 0; i < views.length; i++) {
            this.friendlyObstructions[i] = new FriendlyObstruction(views[i],
                    YJFriendlyObstructionType.NOT_VISIBLE,
                    "transparent bottomModule FriendlyObstruction");
        }
    }

    /**
     * Uses equals for both checks, so a row counts as the same and unchanged whenever its object
     * equals the old one; Data markers match by identity. e and d return the old and new sizes.
     */
    private class DiffCallback extends DiffUtil.Callback {
        final List<Object> oldItems;
        final List<Object> newItems;

        DiffCallback(List<Object> oldList, List<Object> newList) {
            this.oldItems = oldList;
            this.newItems = newList;
        }

        @Override
        public int e() {
            return oldItems.size();
        }

        @Override
        public int d() {
            return newItems.size();
        }

        @Override
        public boolean a(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }
    }
    // endregion

    // region: 本文 event handlers

    public boolean setFontSize(FontSizeType fontSize, boolean compact) {
        // Returns true only when the size type differs. A change in compact alone returns false
        // but is still stored. A1(0) is called only when row 0 has view type 5, the article.
        boolean changed = this.fontSize != fontSize;
        this.fontSize = fontSize;
        this.compact = compact;

        if (getItemViewType(0) == 5) {
            A1(0);
        }
        return changed;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void refreshItems() {
        // Rebuild the list without a diff and refresh every row after the first two.
        updateList(false);
        // With two rows or fewer, nothing beyond the rebuild happens.
        int numToUpdate = contentItems.size() - 2;
        if (numToUpdate > 0) {
            E1(2, numToUpdate);
        }
    }

    /**
     * Stops loading and clears cache, history and find matches. It then swaps in a blank
     * WebViewClient and a null chrome client so the adapter's clients get no further calls,
     * destroys the view and forgets it. A second call does nothing.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);

            webView.destroy();
            webView = null;
        }
    }
    // endregion


    private FullScreenAd interstitialAd;

    private BannerAdView adView;

    private final RecommendViewLogger recommendLogger = Components.get().recommendViewLogger();


    // region: Item data

    private Item getItemAt(int position) {
        // Returns null when position is past the end of the items list.
        if (getItems().size() > position) {
            return getItems().get(position);
        }
        return null;
    }

    @Override
    protected List<Item> getItems() {
        return items;
    }

    private List<Item> items = new ArrayList<>();

    @Override
    protected void submitItems(List<Item> list) {
        // An empty list is dropped; otherwise every item goes into one page view-log batch.
        if (list.isEmpty()) {
            return;
        }
        ViewLogBatch event = ViewLogBatch.create(
                getTrackingSession().getScreenName(),
                getTrackingSession().getScreenParams(),
                getTrackingSession().viewLinks().page()
        );
        event.addItems(list);
        userActionLogger.logViews(event);
    }

    @Override
    public void onBindHolderItem(RecyclerView.ViewHolder holder, Item item) {
        if (holder instanceof YDNViewHolder
                || holder instanceof ExpandableYdnViewHolder
                || holder instanceof QuriosityViewHolder
                || holder instanceof QuriosityVideoViewHolder
                || holder instanceof LinkedExtraViewHolder
                || holder instanceof MissionAchievementViewHolder) {
            userActionLogger.registerView(
                    LinkEvent.createFromLinks(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(),
                            item.getLinks(), getTrackingSession().viewLinks().page()), holder.itemView);
        } else if (holder instanceof FollowStickerViewHolder) {
            FollowStickerViewHolder followStickerViewHolder = (FollowStickerViewHolder) holder;
            if (followStickerViewHolder.getSearchView() != null) {
                Element followSearch = item.getElement("follow_search");
                userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), followSearch), followStickerViewHolder.getSearchView());
            }

        } else if (holder instanceof YdnBannerViewHolder) {
            userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), getTrackingSession().viewLinks().ydnBanner()), holder.itemView);
        } else if (holder instanceof AutoPlayVideoYdnViewHolder) {
            AutoPlayVideoYdnViewHolder adHolder = (AutoPlayVideoYdnViewHolder) holder;
            if (item.getElement("player") != Element.EMPTY) {
                userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), item.getElement("player")), adHolder.adView.getPlayerAreaView());
            }
            if (item.getElement("text") != Element.EMPTY) {
                userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), item.getElement("text")), adHolder.adView.getTextAreaView());
            }
            if (item.getElement("lp") != Element.EMPTY) {
                userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), item.getElement("lp")), adHolder.adView.getLpAreaView());
            }
            if (item.getElement("imark") != Element.EMPTY) {
                userActionLogger.registerView(LinkEvent.create(getTrackingSession().getScreenName(), getTrackingSession().getScreenParams(), item.getElement("imark")), adHolder.adView.getImarkAreaView());
            }
        }
    }

    /**
     * Filter and mapper used by getAdDataList.
     */
    private static boolean isAd(Object o) {
        return o instanceof YdnAd;
    }

    private static AdData toAdData(Object o) {
        return new AdData((YdnAd) o);
    }

    /**
     * Builds one Item per row in the same order; rows with no log data get Item.empty(). p numbers
     * Quriosity articles from 1 and extra numbers extras from 0. ydn numbers every ad from 1;
     * video ads advance it too but log their row index instead. Example: [article, LABEL, Q, ad,
     * Q, extra, FOOTER] gives Q 1, ad 1, Q 2, extra 0.
     */
    List<Item> buildItems() {
        List<Item> itemList = new ArrayList<>();
        int p = 1;
        int ydn = 1;
        int extra = 0;


        for (int i = 0; i < contentItems.size(); i++) {
            Object data = contentItems.get(i);
            Item item;
            if (data instanceof YdnAd) {
                YdnAd ad = (YdnAd) data;
                // Video ads log the row index i, the video and ad ids, and whether the video is
                // square.
                if (getAdViewType(ad) == 19 || getAdViewType(ad) == 18) {
                    item = getTrackingSession().viewLinks().videoAd(i, ad.getVideoId(), ad.getAdId(),
                            YdnAdTypes.isSquareVideo(ad));
                } else {
                    item = Item.of(getTrackingSession().viewLinks().ydnAd(ydn, ad.getAdId()));
                }
                ydn++;
            } else if (data instanceof QuriosityArticle) {
                item = createQuriosityItem(p++, (QuriosityArticle) data);
            } else if (data instanceof LinkedContents.Extra) {
                item = createLinkedItem(extra++, (LinkedContents.Extra) data);
            } else if (data instanceof ThemeArticleRelated) {
                item = createThemeItem((ThemeArticleRelated) data);
            } else if (data == Data.MISSION_ACHIEVEMENT) {

                item = Item.of(getTrackingSession().viewLinks().missionAchievement(callback.getTabIndex()));
            } else {
                item = Item.empty();
            }
            itemList.add(item);
        }
        return itemList;
    }


    /**
     * Static entry points that let package code reach the private updateList and logFollowChange.
     */
    static void updateListStatic (DetailAdapter adapter,boolean makeDiff){
        adapter.updateList(makeDiff);
    }

    static void logFollowFromHolder (DetailAdapter adapter,String viewKey,int index, FollowStatus status){
        adapter.logFollowChange(viewKey, index, status);
    }

    /**
     * Sends through ActionLogSender rather than userActionLogger. The position is 1-based, the
     * keyword is the status id, and isFollow picks the follow or unfollow log.
     */
    private void logFollowChange(String viewKey, int index, FollowStatus followStatus) {
        int pstn = index + 1;
        String keyword = followStatus.getId();
        ActionLogSender.send(followStatus.isFollow()
                ? DetailScreen.FollowLogs.follow(viewKey, pstn, keyword)
                : DetailScreen.FollowLogs.unfollow(viewKey, pstn, keyword));
    }

    /**
     * Lists every theme id in order and sets the flag when at least one theme is followed.
     * Example: a followed theme a and an unfollowed theme b give [a, b] and true; an empty list
     * gives [] and false.
     */
    Item createThemeItem(ThemeArticleRelated item) {
        List<ThemeArticleRelated.ThemeRelated> themeRelatedList = item.getThemeRelatedList();
        List<String> lxKeywords = new ArrayList<>();
        boolean followKeywordExists = false;
        for (ThemeArticleRelated.ThemeRelated theme : themeRelatedList) {
            lxKeywords.add(theme.getId());
            if (theme.isFollow()) {
                followKeywordExists = true;
            }
        }
        return getTrackingSession().viewLinks().theme(fragment.getPageKey(), lxKeywords, followKeywordExists);
    }

    /**
     * Installation is checked only when a context exists and the application id is non-empty;
     * otherwise false is logged.
     */
    private Item createLinkedItem(int position, LinkedContents.Extra element) {
        boolean appInstalled = false;
        Context context = fragment.getContext();
        if (context != null && !TextUtils.isEmpty(element.getApplicationId())) {
            appInstalled = LinkedExtraViewHolder.isAppInstalled(context, element);
        }
        return Item.of(getTrackingSession().viewLinks().linkedExtra(position, fragment.getPageKey(), element.getApplicationId(), appInstalled, element.getPromotion() != null));
    }

    /**
     * Logs the recommended article's own fields plus the page article's content id, or null before
     * setArticle.
     */
    private Item createQuriosityItem(int position, QuriosityArticle article) {
        return Item.of(
                getTrackingSession().viewLinks().quriosityArticle(position,
                        fragment.getPageKey(),
                        article.getArticleId(),
                        article.isVideo(),
                        article.getRcType(),
                        article.getSource(),
                        article.getScore(),
                        article.getInfo(),
                        article.getCategoryIdAndRatio(),
                        article.getContentId(),
                        article.getServiceId(),
                        this.article == null ? null : this.article.getContentId(),
                        article.getMitInfo()
                ));
    }

    /**
     * Checked in order: expandable gives 16, video gives 19 when square and 18 otherwise. Other
     * ads wider than tall give 3. Example: a 600 by 300 image gives 3. A 300 by 300 image gives 2
     * when a context exists and the center layout applies, otherwise 1.
     */
    private int getAdViewType(YdnAd banner) {
        if (YdnAdTypes.isExpandable(banner)) {
            return 16;
        } else if (YdnAdTypes.isVideo(banner)) {
            return YdnAdTypes.isSquareVideo(banner) ? 19 : 18;
        } else {
            if (banner.getImageWidth() > banner.getImageHeight()) {
                return 3;
            }
            Context context = fragment.getContext();
            if (context != null && YdnAdTypes.isCenterLayout(banner, context)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    // endregion

    // region: YDN
    private YdnClickListener createYdnListener(View v) {
        // Link, button and expand events use YdnClickListenerDefaults. Ad clicks are always logged
        // from the captured view, but the landing URL opens only when it is non-empty. Info URLs
        // likewise open only when non-empty.
        return new YdnClickListener() {
            @Override
            public void onLinkClick(String url) {
                YdnClickListenerDefaults.onLinkClick(this, url);
            }

            @Override
            public void onButtonClick(YdnAd ad, String url) {
                YdnClickListenerDefaults.onButtonClick(this, ad, url);
            }

            @Override
            public void onAdClick(YdnAd ad) {
                userActionLogger.logClick(ClickLogs.fromView(v));
               if (!TextUtils.isEmpty(ad.getLandingUrl())) {
                   callback.openLink(ad.getLandingUrl());
               }
            }

            @Override
            public void onInfoClick(String url) {
                if (!TextUtils.isEmpty(url)) {
                    callback.openAdLink(url);
                }
            }

            @Override
            public void onAdExpand(YdnAd ad) {
                YdnClickListenerDefaults.onAdExpand(this, ad);
            }
        };
    }

    private QuriosityView.OnArticleClickListener createQuriosityListener(View v) {
        return new QuriosityView.OnArticleClickListener() {
            @Override
            public void onArticleView(QuriosityArticle article) {
                callback.onQuriosityArticleView(article);
            }

            @Override
            public void onArticleClick(QuriosityArticle article) {
                userActionLogger.logClick(ClickLogs.fromView(v));
                callback.onQuriosityArticleClick(article);
            }
        };
    }
    // endregion

    // region : Lifecycle
    @Override
    public int getItemCount() {
        // Row count comes from contentItems, not from the items list.
        return contentItems.size();
    }

    @Override
    public void P1(RecyclerView.ViewHolder holder) {
        super.P1(holder);

        YdnAd ad = getAdFromHolder(holder);
        if (ad != null) {
            Components.get().adMeasurement().startMeasurement(new AdData(ad), holder.itemView, friendlyObstructions);
        }

        if (holder instanceof YdnBannerViewHolder) {
            YdnBannerViewHolder adViewHolder = (YdnBannerViewHolder) holder;
            adViewHolder.setFriendlyObstructions(friendlyObstructions);
        } else if (holder instanceof MissionAchievementViewHolder) {

            MissionAchievementState headerItem = callback.getFooterItem();

            if (headerItem != null) {
                MissionAchievementViewHolder missionAchievementHolder = (MissionAchievementViewHolder) holder;
                missionAchievementHolder.bind(headerItem);

            }

        }
    }

    @Override
    public void Q1(RecyclerView.ViewHolder holder) {
        super.Q1(holder);

        YdnAd ad = getAdFromHolder(holder);
        if (ad != null) {
            AdData adData = new AdData(ad);
            Components.get().adMeasurement().finishMeasurement(adData, holder.itemView.getContext());
            Components.get().adMeasurement().release(adData);
        }
        if (holder instanceof YdnBannerViewHolder) {
            YdnBannerViewHolder adViewHolder = (YdnBannerViewHolder) holder;
            adViewHolder.removeFriendlyObstructions();
            adViewHolder.pause();
        }
    }

    /**
     * Only the three ad holder types qualify. The position from t() must fall inside contentItems
     * and point at a YdnAd; otherwise the result is null.
     */
    private YdnAd getAdFromHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof YDNViewHolder || holder instanceof ExpandableYdnViewHolder
                || holder instanceof AutoPlayVideoYdnViewHolder) {
            int pos = holder.t();
            if (pos >= 0 && contentItems.size() > pos) {
                Object obj = contentItems.get(pos);
                if (obj instanceof YdnAd) {
                    return (YdnAd) obj;
                }
            }
        }
        return null;
    }

    public void destroyAds() {
        com.google.android.gms.ads.a_2 fullScreenAd = interstitialAd;
        if (fullScreenAd != null) {
            fullScreenAd.a();
        }
        // Pauses, detaches and destroys the current banner view; the field still holds the
        // reference afterwards.
        if (adView != null) {
            adView.pause();
            adView.removeListeners();
            adView.destroy();
        }
    }

    /**
     * Collects every YdnAd row, in row order, as a new AdData.
     */
    public List<AdData> getAdDataList() {
        return ItemStream.fromIterable(contentItems).filter(DetailAdapter::isAd).map(DetailAdapter::toAdData).toList().blockingGet();
    }

    /**
     * Listener for expandable ads. Ad clicks are logged from the holder's ad view, and landing and
     * info URLs are forwarded as given. Other events use the defaults.
     */
    private class YdnListener implements YdnClickListener {

        private final ExpandableYdnViewHolder holder;

        private YdnListener(ExpandableYdnViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAdClick(YdnAd ad) {
            userActionLogger.logClick(ClickLogs.fromView(holder.getAdView()));
            callback.openLink(ad.getLandingUrl());
        }

        @Override
        public void onInfoClick(String url) {
            callback.openAdLink(url);
        }

        @Override
        public void onLinkClick(String url) {
            YdnClickListenerDefaults.onLinkClick(this, url);
        }

        @Override
        public void onButtonClick(YdnAd ad, String url) {
            YdnClickListenerDefaults.onButtonClick(this, ad, url);
        }

        @Override
        public void onAdExpand(YdnAd ad) {
            YdnClickListenerDefaults.onAdExpand(this, ad);
        }
    }
    // endregion

    final AdPlayer.AreaClickListener mediaListener = new AdPlayer.AreaClickListener() {
        // Each named area looks up its element in the row's log item and logs a video ad area
        // click only when that element is found.
        @Override
        public void onPlayerAreaClick(int position) {
            Element targetElement = findElement(position, "player");
            if (targetElement != null) {
                userActionLogger.logClick(getTrackingSession().clickLinks().videoAdArea(targetElement));
            }
        }

        @Override
        public void onTextAreaClick(int position) {
            Element targetElement = findElement(position, "text");
            if (targetElement != null) {
                userActionLogger.logClick(getTrackingSession().clickLinks().videoAdArea(targetElement));
            }
        }

        @Override
        public void onImarkAreaClick(int position) {
            Element targetElementImark = findElement(position, "imark");
            if (targetElementImark != null) {
                userActionLogger.logClick(getTrackingSession().clickLinks().videoAdArea(targetElementImark));
            }
        }

        // Clicks outside the named areas are not logged.
        @Override
        public void onOtherAreaClick(int position) {

        }

        @Override
        public void onLpAreaClick(int position) {
            Element targetElement = findElement(position, "lp");
            if (targetElement != null) {
                userActionLogger.logClick(getTrackingSession().clickLinks().videoAdArea(targetElement));
            }
        }

        // Returns null when position is past the items list or the item has no element under the
        // key; the found map value is cast to Element.
        private Element findElement(int position, String elementId) {
            if (getItems().size() > position) {
                if (getItems().get(position).getElementMap().containsKey(elementId)) {
                    return (Element) getItems().get(position).getElementMap().get(elementId);
                }
            }
            return null;
        }
    };


}
