/*
 * Presents a detail page in a RecyclerView as one list: a main article rendered in a WebView, an
 * optional banner ad row, a label, linked items and a footer, plus loading and error rows. Public
 * state setters change the load state, article, ad unit or linked items, and then call
 * rebuildItems, which rebuilds the row list and, when asked, diffs it against the old one.
 * getItemViewType maps each row to a number, onCreateViewHolder builds the matching holder from
 * that number, and onBindViewHolder fills it and wires its listeners. A parallel list of
 * ParamsBundle decorations, one per row, feeds the exposure logging done through the
 * ScreenPresenter.
 */
package jp.co.weltalin.android.yjtop.shannon.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.c;
import jp.co.weltalin.android.yjtop.advertisement.AdPlacementChecker;
import jp.co.weltalin.android.yjtop.common.ui.AnalyticsTracker;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ActionLogEvent;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ElementIdMap;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents;
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle;
import jp.co.weltalin.android.yjtop.domain.model.Quriosity;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated;
import jp.co.weltalin.android.yjtop.follow.SearchThemeActivity;
import jp.co.weltalin.android.yjtop.follow.ThemeDetailDialogFragment;
import jp.co.weltalin.android.yjtop.follow.view.FollowStickerViewHolder;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.pacific.view.AllFailedViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.AllLoadingViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.ErrorViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.FooterViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.LabelViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.LinkedLoadingViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.PacificWebViewHolder;
import jp.co.weltalin.android.yjtop.pacific.view.YDNViewHolder;
import jp.co.weltalin.android.yjtop.shannon.DetailFragmentBase;
import jp.co.weltalin.android.yjtop.smartsensor.TrackingRecyclerAdapter;
import jp.co.weltalin.android.yjtop.smartsensor.event.ActionEvent;
import jp.co.weltalin.android.yjtop.smartsensor.event.ExposureBatch;
import jp.co.weltalin.android.yjtop.smartsensor.event.ExposureEvent;
import jp.co.weltalin.android.yjtop.smartsensor.event.ParamsBundle;
import jp.co.weltalin.android.yjtop.smartsensor.event.SensorElement;
import jp.co.weltalin.android.yjtop.smartsensor.presenter.EventLogger;
import jp.co.weltalin.android.yjtop.smartsensor.presenter.ScreenPresenter;
import jp.co.weltalin.android.yjtop.smartsensor.screen.ScreenModuleProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.module.SensorData;
import jp.co.weltalin.android.yjtop.stream2.ads.YDNView;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView;

/**
 * Subclasses supply navigation, error display, retry and click handling through the abstract
 * methods at the end, while this class owns the row list and its logging.
 */
public abstract class ItemAdapter extends TrackingRecyclerAdapter {

    /**
     * Callback passed to the banner holder built for view type 15; the adapter's own instance
     * reacts to the load result.
     */
    public interface AdListener {
        void onAdFailedToLoad();

        void onAdLoaded();
    }

    /**
     * Each constant serves both as a loadState value and as a marker row in items, and both uses
     * compare by identity with ==. Loading and error rows are the loadState object itself added to
     * the list.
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
    }

    private final DetailFragmentBase fragment;
    private final UserActionLogger logger;
    private final ScreenPresenter<SensorData> sensor;

    /**
     * Both callbacks return early when the fragment has no context, so a load result that arrives
     * after the fragment is detached changes nothing.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad() {
            if (fragment.getContext() == null) {
                return;
            }
            // Clearing adUnitId makes the next rebuild leave out the YDN_BANNER_AD row, and the
            // diff then takes that row out of the list.
            setAdUnitId(null);
            rebuildItems(true);
        }

        @Override
        public void onAdLoaded() {
            if (fragment.getContext() == null) {
                return;
            }
            // Logs one exposure for the banner element once the ad has loaded, then calls p().
            ExposureEvent event = ExposureEvent.create(
                    getSensorData().getPageType(),
                    getSensorData().getPageParams(),
                    getSensorData().getItemFactory().createYdnBannerElement());
            sensor.logView(event);
            p();
        }
    };

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private WebView webView;
    private String adUnitId;
    private String adKey;
    private com.google.android.gms.ads.t.e_2 adView;
    private c adLoader;

    /**
     * Holds a Data constant or null. It starts as null, which rebuildItems treats like a normal
     * loaded state.
     */
    private Object loadState;

    private Throwable loadError;

    private PacificArticle pacificArticle;

    /**
     * Rows set through setLinkedItems; they may hold ads, Quriosity articles, theme stickers or
     * LinkedContents.Extra entries, and each type gets its own view type and decoration.
     */
    private final List<Object> linkedItems = new ArrayList<>();
    /**
     * The rows the RecyclerView shows. Only rebuildItems replaces its contents, apart from the
     * single in-place swap made when a follow state changes.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Kept index-aligned with items: entry i describes row i, and it is rebuilt right after items
     * in every rebuild.
     */
    private List<ParamsBundle> decorations = new ArrayList<>();

    /**
     * Read only when the footer is bound, so a change shows up on the footer's next bind, not at
     * once.
     */
    private boolean hasMoreItems;
    /**
     * Set once any normal Quriosity row is bound and never reset here; video rows do not set it.
     */
    private boolean quriosityBound;

    /**
     * Uses a fresh SensorData, so logging data starts empty for each adapter.
     */
    public ItemAdapter(DetailFragmentBase fragment) {
        this(fragment, new ScreenPresenter<>(new SensorData()));
    }

    /**
     * This constructor takes the presenter directly, so a caller in the same package can supply
     * its own.
     */
    ItemAdapter(DetailFragmentBase fragment, ScreenPresenter<SensorData> sensor) {
        this.logger = DomainRegistry.getInstance().getUserActionLogger();
        this.fragment = fragment;
        this.sensor = sensor;
        // The screen module is attached only when the fragment's activity provides one; otherwise
        // the presenter keeps its default.
        if (fragment.getActivity() instanceof ScreenModuleProvider) {
            this.sensor.setScreenModule(((ScreenModuleProvider) fragment.getActivity()).getScreenModule());
        }
    }

    /**
     * Each listener captures the holder's root view so the click is logged against that view
     * before the subclass handles the article.
     */
    private QuriosityView.OnArticleClickListener quriosityClickListener(View v) {
        return article -> {
            sensor.logClick(ActionEvent.from(v));
            onQuriosityClicked(article);
        };
    }

    private QuriosityVideoView.OnArticleClickListener quriosityVideoClickListener(View v) {
        return article -> {
            sensor.logClick(ActionEvent.from(v));
            onQuriosityClicked(article);
        };
    }

    /**
     * A click is logged and then passed to onAdClicked; a close is passed on without any click
     * logging.
     */
    private YDNView.OnYdnClickListener ydnClickListener(View v) {
        return new YDNView.OnYdnClickListener() {
            @Override
            public void onClick(jp.co.weltalin.android.ads.n.a ad) {
                sensor.logClick(ActionEvent.from(v));
                onAdClicked(ad);
            }

            @Override
            public void onClose(jp.co.weltalin.android.ads.n.a ad) {
                onAdClosed(ad);
            }
        };
    }


    // OPERATIONS

    /**
     * リンク記事を読み込み中にする
     */
    public void showLinkedLoading() {
        // A whole-page error takes priority, so a later linked-content state cannot replace the
        // error row.
        if (loadState == Data.ALL_FAILED || loadState == Data.HTML_FAILED) {
            return;
        }
        loadState = Data.LINKED_LOADING;
        rebuildItems(true);
    }

    /**
     * 一覧を再構築し、3要素目以降の更新を通知する。
     */
    public void trimLinkedItems() {
        // Rebuilds without a diff, then calls b for every row after the first two. For example, 6
        // rows give b(2, 4); with 2 rows or fewer nothing is called.
        rebuildItems(false);
        int updateCount = items.size() - 2;
        if (updateCount > 0) {
            b(2, updateCount);
        }
    }

    /**
     * リンク記事をすべて追加する
     *
     * @param extras リンク記事
     */
    public void setLinkedItems(List<Object> extras) {
        // The new rows fully replace the old ones, so passing an empty list removes all linked
        // rows.
        linkedItems.clear();
        linkedItems.addAll(extras);
        // The old count is taken before the rebuild because the calls that follow depend on how
        // much the list grew or shrank.
        int oldItemCount = items.size();
        rebuildItems(false);
        int newItemCount = items.size();

        // Example: going from 5 to 6 rows calls c(5, 1) and then b(2, 4); going from 6 to 4 calls
        // d(4, 2) and then b(2, 2).
        int insertCount = newItemCount - oldItemCount;
        if (insertCount > 0) {
            c(oldItemCount, insertCount);
        } else if (insertCount < 0) {
            d(newItemCount, Math.abs(insertCount));
        }

        int updateCount = newItemCount - 2;
        if (updateCount > 0) {
            b(2, updateCount);
        }
    }

    /**
     * リンク記事取得エラーにする
     */
    public void setLinkedError(Throwable error) {
        // Ignored during a whole-page error, like showLinkedLoading. Otherwise the linked rows are
        // dropped, so rebuildItems shows the label and the error row in their place.
        if (loadState == Data.ALL_FAILED || loadState == Data.HTML_FAILED) {
            return;
        }
        loadState = Data.LINKED_FAILED;
        loadError = error;
        linkedItems.clear();
        rebuildItems(true);
    }

    /**
     * コンテンツ取得エラーにする
     *
     * @param error エラー
     */
    public void setAllFailed(Throwable error) {
        // Applied unconditionally; it replaces any earlier state and is the only state that
        // setHtmlFailed cannot override.
        loadState = Data.ALL_FAILED;
        loadError = error;
        rebuildItems(true);
    }

    /**
     * HTML解析エラーにする
     */
    public void setHtmlFailed(Throwable error) {
        // An ALL_FAILED state stays in place, so the parsing error does not replace the fetch
        // error.
        if (loadState == Data.ALL_FAILED) {
            return;
        }
        loadState = Data.HTML_FAILED;
        loadError = error;
        rebuildItems(true);
    }

    /**
     * @param article 本文
     */
    public void setPacificArticle(PacificArticle article) {
        // Does not change loadState; while loading, a non-null article is shown alone in place of
        // the loading row.
        pacificArticle = article;
        rebuildItems(true);
    }

    /**
     * 広告の表示形式に応じた ItemViewType を返す
     *
     * @param ad 広告データ
     * @return ItemViewType
     */
    private int getAdViewType(jp.co.weltalin.android.ads.n.a ad) {
        // Returns 3 when I() is greater than G(); otherwise returns 2 or 1 depending on
        // AdPlacementChecker. Without a context it always returns 1.
        if (ad.I() > ad.G()) {
            return 3;
        }
        Context context = fragment.getContext();
        return (context != null && AdPlacementChecker.shouldUseCenterLayout(ad, context))
                ? 2
                : 1;
    }

    /**
     * @param client クライアント
     */
    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
    }

    /**
     * @param adUnitId 広告ID
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Passed to the banner holder together with adUnitId when view type 15 is created.
     */
    public void setAdKey(String value) {
        this.adKey = value;
    }

    /**
     * @param client クライアント
     */
    public void setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
    }

    // VIEW

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the list yield -1, and onCreateViewHolder rejects -1 with an exception.
        if (items.size() <= position) {
            return -1;
        }

        // Data markers are matched by identity and model rows by type; the number returned here
        // must match a case in onCreateViewHolder.
        Object item = items.get(position);

        if (item == Data.ALL_LOADING) {
            return 0;
        }

        if (item == Data.ALL_FAILED) {
            return 9;
        }

        if (item == Data.HTML_FAILED) {
            return 10;
        }

        if (item instanceof PacificArticle) {
            return 5;
        }

        if (item == Data.LABEL) {
            return 4;
        }

        if (item == Data.FOOTER) {
            return 8;
        }

        // Ad rows choose among 1, 2 and 3 through getAdViewType, and each maps to a different YDN
        // layout.
        if (item instanceof jp.co.weltalin.android.ads.n.a) {
            return getAdViewType((jp.co.weltalin.android.ads.n.a) item);
        }

        // A Quriosity article that has a video gets type 7 and the video holder; any other gets
        // type 6.
        if (item instanceof QuriosityArticle) {
            if (((QuriosityArticle) item).getVideo() != null) {
                return 7;
            }
            return 6;
        }

        if (item == Data.LINKED_LOADING) {
            return 12;
        }

        if (item == Data.LINKED_FAILED) {
            return 11;
        }

        if (item instanceof ThemeArticleRelated) {
            return 13;
        }

        if (item instanceof LinkedContents.Extra) {
            return 14;
        }

        if (item == Data.YDN_BANNER_AD) {
            return 15;
        }

        // An unrecognised row, including a null one, falls through to -1.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                return AllLoadingViewHolder.create(inflater, parent);
            }
            // The three ad layouts differ only in LayoutType; each gets a click listener bound to
            // its own root view.
            case 1: {
                RecyclerView.ViewHolder holder = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.TOP);
                ((YDNView) holder.itemView).setOnYdnClickListener(ydnClickListener(holder.itemView));
                return holder;
            }
            case 2: {
                RecyclerView.ViewHolder holder = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.CENTER);
                ((YDNView) holder.itemView).setOnYdnClickListener(ydnClickListener(holder.itemView));
                return holder;
            }
            case 3: {
                RecyclerView.ViewHolder holder = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.WIDE);
                ((YDNView) holder.itemView).setOnYdnClickListener(ydnClickListener(holder.itemView));
                return holder;
            }
            case 4: {
                return LabelViewHolder.create(inflater, parent);
            }
            case 5: {
                // Both clients must be set before the article row is created, or creation fails at
                // once.
                if (this.webViewClient == null || this.webChromeClient == null) {
                    throw new RuntimeException("WebViewClient/WebChromeClient must not be null.");
                }
                RecyclerView.ViewHolder holder = PacificWebViewHolder.create(inflater, parent, this.webViewClient, this.webChromeClient);
                // Keeps the last article WebView created so destroyWebView can release it later.
                webView = (WebView) holder.itemView;
                return holder;
            }
            case 6: {
                QuriosityViewHolder holder = QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.NORMAL);
                holder.quriosityView.setOnArticleClickListener(quriosityClickListener(holder.itemView));
                return holder;
            }
            case 7: {
                QuriosityVideoViewHolder holder = QuriosityVideoViewHolder.create(inflater, parent);
                holder.videoView.setOnArticleClickListener(quriosityVideoClickListener(holder.itemView));
                return holder;
            }
            case 8: {
                return FooterViewHolder.create(inflater, parent);
            }
            case 9: {
                AllFailedViewHolder holder = AllFailedViewHolder.create(inflater, parent);
                // The ALL_FAILED and HTML_FAILED rows both retry the whole page, while type 11
                // retries only the linked content.
                holder.retryButton.setOnClickListener(v -> onRetryAll());
                return holder;
            }
            case 10: {
                ErrorViewHolder holder = ErrorViewHolder.create(inflater, parent);
                holder.retryButton.setOnClickListener(v -> onRetryAll());
                return holder;
            }
            case 11: {
                ErrorViewHolder holder = ErrorViewHolder.create(inflater, parent);
                holder.retryButton.setOnClickListener(v -> onRetryLinked());
                return holder;
            }
            case 12: {
                return LinkedLoadingViewHolder.create(inflater, parent);
            }
            case 13: {
                return FollowStickerViewHolder.create(inflater, parent, FollowStickerViewHolder.Layout.Pacific);
            }
            case 14: {
                return LinkedContentsViewHolder.create(inflater, parent);
            }
            // The banner holder loads its ad as soon as it is created, and its loader is kept for
            // releaseAds. When adUnitId is null this case falls through to the exception below.
            case 15: {
                if (adUnitId != null) {
                    YdnBannerViewHolder holder = YdnBannerViewHolder.create(inflater, parent, adUnitId, adListener, adKey);
                    holder.loadAd();
                    adLoader = holder.getAdLoader();
                    return holder;
                }
            }
        }
        throw new IllegalArgumentException("Undefined ViewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // trackView runs only when position 0 is bound, which is the first row: the article, a
        // loading row or an error row.
        if (position == 0) {
            trackView(holder.itemView);
        }

        if (holder instanceof PacificWebViewHolder) {
            WebView webView = (WebView) holder.itemView;

            PacificArticle article = (PacificArticle) items.get(position);
            // Timers resume on every bind and again on every touch. The touch listener returns
            // false, so the WebView still handles the touch itself.
            webView.resumeTimers();
            webView.setOnTouchListener((v, event) -> {
                webView.resumeTimers();
                return false;
            });

            // If the holder already shows an article with the same create time, binding stops
            // here, which avoids reloading the same content into the WebView.
            if (article.getCreateTime() == ((PacificWebViewHolder) holder).createTime) {
                return;
            }

            ((PacificWebViewHolder) holder).bind(article);
        } else if (holder instanceof YDNViewHolder) {
            jp.co.weltalin.android.ads.n.a ad = (jp.co.weltalin.android.ads.n.a) items.get(position);
            ((YDNViewHolder) holder).bind(ad);
        } else if (holder instanceof QuriosityViewHolder) {
            quriosityBound = true;
            QuriosityView view = ((QuriosityViewHolder) holder).quriosityView;
            QuriosityArticle article = (QuriosityArticle) items.get(position);
            view.bind(article, AnalyticsTracker.getInstance());
            // The action log event is registered on the view when it is bound, with the article's
            // content type and id.
            logQuriosityClick(view, article);

        } else if (holder instanceof QuriosityVideoViewHolder) {
            QuriosityVideoView view = ((QuriosityVideoViewHolder) holder).videoView;
            QuriosityArticle article = (QuriosityArticle) items.get(position);
            view.bind(article, AnalyticsTracker.getInstance());
            logQuriosityClick(view, article);
        } else if (holder instanceof FollowStickerViewHolder) {
            FollowStickerViewHolder followStickerViewHolder = (FollowStickerViewHolder) holder;

            // The captured related object is the version present at bind time; onFollowChanged
            // derives the updated row from it.
            ThemeArticleRelated related = (ThemeArticleRelated) items.get(position);
            followStickerViewHolder.setFollowListener(new FollowStickerViewHolder.FollowSearchListener() {
                @Override
                public void onKeywordClick(String keyword, int pos) {
                    // pos is zero-based, so the logged order is pos + 1; for example, the first
                    // keyword is logged as 1.
                    sensor.logClick(getSensorData().getClickFactory().createKeywordClick(pos + 1, fragment.getSectionId(), keyword));
                }

                @Override
                public void onFollowFailed(Throwable e) {
                    onFollowError(e);
                }

                @Override
                public void onFollowChanged(FollowStatus followStatus, int pos) {
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    String sectionId = fragment.getSectionId();
                    // The holder's current index from i() is compared with NO_POSITION, so the row
                    // is only replaced while that index is still valid.
                    int adapterPosition = followStickerViewHolder.i();
                    logFollowChange(sectionId, pos, followStatus);

                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        items.set(adapterPosition, related.followStateChange(followStatus.getFollowState(), pos));
                        e(adapterPosition);
                    }

                    // On the first follow, a theme detail dialog is added. The local variable here
                    // hides the fragment field, which is why the transaction is taken from
                    // ItemAdapter.this.fragment.
                    if (followStatus.isFirst()) {
                        ThemeDetailDialogFragment fragment = ThemeDetailDialogFragment.newInstance(sectionId, "st_flw_dl");

                        FragmentTransaction transaction = ItemAdapter.this.fragment.getFragmentManager().beginTransaction();
                        transaction.add(fragment, "themedetail");
                        transaction.b();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }

                @Override
                public void onLoginRequired(String id) {
                    // A login is started only while the fragment is resumed, with request code
                    // 200.
                    if (fragment.isResumed()) {
                        DomainRegistry.getInstance().getLoginService().login(fragment, 200, null);
                    }
                }

                @Override
                public void onKeywordView(View v, String word, int order) {

                }
            });
            // Module exposure and the "more" click are logged for the fragment's section id; the
            // click then opens the Follow category on the home screen if the activity is still
            // attached.
            followStickerViewHolder.setThemeListener(new FollowStickerViewHolder.FollowThemeListener() {
                @Override
                public void onModuleShown() {
                    String sectionId = fragment.getSectionId();
                    ExposureEvent e = ExposureEvent.create(getSensorData().getPageType(), getSensorData().getPageParams(), getSensorData().getItemFactory().createFollowModuleElement(sectionId));
                    sensor.logView(e);
                }

                @Override
                public void onMoreClick() {
                    ActionEvent event = getSensorData().getClickFactory().createFollowModuleClick(fragment.getSectionId());
                    sensor.logClick(event);
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        HomeActivity.startWithCategory(activity, StreamCategory.Follow.INSTANCE);
                    }
                }
            });
            followStickerViewHolder.setOnSearchClickListener(v -> {
                sensor.logClick(ActionEvent.from(v));
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    SearchThemeActivity.start(activity);
                }
            });
            followStickerViewHolder.bind(related);
        } else if (holder instanceof LinkedContentsViewHolder) {
            // Both intent and URL clicks are logged against the clicked view before the subclass
            // opens the target.
            LinkedContents.Extra extra = (LinkedContents.Extra) items.get(position);
            ((LinkedContentsViewHolder) holder).bind(extra, new LinkedContentsViewHolder.LinkedContentsListener() {
                @Override
                public void onIntentClick(View v, Intent intent) {
                    sensor.logClick(ActionEvent.from(v));
                    openIntent(intent);
                }

                @Override
                public void onUrlClick(View v, String url) {
                    sensor.logClick(ActionEvent.from(v));
                    openUrl(url);
                }
            });
        } else if (holder instanceof AllFailedViewHolder) {
            ((AllFailedViewHolder) holder).bind(loadError);
        } else if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).bind(loadError);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setBorderVisible(!linkedItems.isEmpty());
            ((FooterViewHolder) holder).setExpanded(hasMoreItems);
        }
    }

    /**
     * After the base call, an ad row is reported to the ad tracker with its view, and a banner
     * holder gets onDetached.
     */
    @Override
    public void b(RecyclerView.ViewHolder holder) {
        super.b(holder);
        jp.co.weltalin.android.ads.n.a ad = getYdnAd(holder);
        if (ad != null) {
            DomainRegistry.getInstance().getAdTracker()
                    .reportView(new AdData(ad), holder.itemView);
        }
        if (holder instanceof YdnBannerViewHolder) {
            ((YdnBannerViewHolder) holder).onDetached();
        }
    }

    /**
     * Same pattern as b(holder), but the ad tracker's report receives the view's context, and a
     * banner holder gets onRecycled.
     */
    @Override
    public void c(RecyclerView.ViewHolder holder) {
        super.c(holder);
        jp.co.weltalin.android.ads.n.a ad = getYdnAd(holder);
        if (ad != null) {
            DomainRegistry.getInstance().getAdTracker()
                    .report(new AdData(ad), holder.itemView.getContext());
        }
        if (holder instanceof YdnBannerViewHolder) {
            ((YdnBannerViewHolder) holder).onRecycled();
        }
    }

    /**
     * Returns null for any holder other than YDNViewHolder, for an index from i() outside the
     * list, and for a row that is not an n.a instance, so callers only need a null check.
     */
    jp.co.weltalin.android.ads.n.a getYdnAd(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof YDNViewHolder)) {
            return null;
        }
        int position = holder.i();
        if (position >= 0 && items.size() > position) {
            Object object = items.get(position);
            return (object instanceof jp.co.weltalin.android.ads.n.a)
                    ? (jp.co.weltalin.android.ads.n.a) object
                    : null;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * a() returns the new size and b() the old size. Both pair checks use equals, so a row counts
     * as unchanged only if it is equal to the old one.
     */
    private class ItemDiffCallback extends DiffUtil.Callback {
        final List<Object> oldItems;
        final List<Object> newItems;

        ItemDiffCallback(List<Object> oldItems, List<Object> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int a() {
            return newItems.size();
        }

        @Override
        public int b() {
            return oldItems.size();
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

    /**
     * Synchronized so that two rebuilds cannot interleave while clearing and refilling items and
     * decorations.
     */
    private synchronized void rebuildItems(boolean diff) {
        List<Object> all = new ArrayList<>();

        // A loading state with no article shows only the loading row. Once an article is set, the
        // article alone is shown until another state arrives.
        if (pacificArticle == null && loadState == Data.ALL_LOADING) {
            all.add(loadState);
        } else if (loadState == Data.ALL_LOADING) {
            all.add(pacificArticle);
        } else if (loadState == Data.ALL_FAILED || loadState == Data.HTML_FAILED) {
            all.add(loadState);
        } else {
            all.add(pacificArticle);

            // Example: with adUnitId set, LINKED_LOADING and no linked rows, the list is article,
            // banner, label, loading row, footer: 5 rows.
            if (adUnitId != null) {
                all.add(Data.YDN_BANNER_AD);
            }

            // LINKED_LOADING only shows the loading row while no linked rows exist; once rows
            // arrive they are listed even if loadState has not changed.
            if (linkedItems.isEmpty() && loadState == Data.LINKED_LOADING) {
                all.add(Data.LABEL);
                all.add(loadState);
            } else if (loadState == Data.LINKED_FAILED) {
                all.add(Data.LABEL);
                all.add(loadState);
            } else {
                all.add(Data.LABEL);
                all.addAll(linkedItems);
            }

            // The footer always ends the non-error list. With null loadState, no ad and 3 linked
            // rows, the list is article, label, 3 rows, footer: 6 rows.
            all.add(Data.FOOTER);

        }

        //---- Diff ----//
        DiffUtil.DiffResult result = null;
        if (diff) {
            // The diff reads a copy because items is cleared and refilled below before the diff
            // result is applied.
            List<Object> oldItemsCopy = new ArrayList<>(items);
            final ItemDiffCallback callback = new ItemDiffCallback(oldItemsCopy, all);

            result = DiffUtil.calculateDiff(callback);
        }
        //---- Update ----//
        items.clear();
        // Decorations are rebuilt only after items is refilled, since buildDecorations reads items
        // and must stay index-aligned with it.
        items.addAll(all);
        decorations.clear();
        decorations.addAll(buildDecorations());
        // buildDecorations adds one entry per row, so p() runs whenever the new list has at least
        // one row.
        if (!decorations.isEmpty()) {
            p();
        }
        // The diff is applied after the new rows are in place, so holders bound by it read the new
        // list.
        if (result != null) {
            result.dispatchUpdatesTo(this);
        }
    }

    /**
     * Ad and Quriosity counters start at 1 and the linked counter at 0. For example, article,
     * label, Extra, Extra, footer gives empty, empty, linked 0, linked 1, empty.
     */
    List<ParamsBundle> buildDecorations() {
        List<ParamsBundle> ads = new ArrayList<>();

        int adIndex = 1;
        int linkedIndex = 0;
        int quriosityIndex = 1;

        for (int i = 0; i < items.size(); i++) {
            ParamsBundle decoratedItem;
            Object item = items.get(i);
            if (item instanceof jp.co.weltalin.android.ads.n.a) {
                decoratedItem = buildDecoratedAdItem(adIndex++, ((jp.co.weltalin.android.ads.n.a) item));
            } else if (item instanceof QuriosityArticle) {
                decoratedItem = buildQuriosityItem(quriosityIndex++, ((QuriosityArticle) item));
            } else if (item instanceof LinkedContents.Extra) {
                decoratedItem = buildLinkedItem(linkedIndex++, ((LinkedContents.Extra) item));
            } else if (item instanceof ThemeArticleRelated) {
                decoratedItem = buildThemeItem((ThemeArticleRelated) item);
            } else {
                decoratedItem = ParamsBundle.empty();
            }
            // Every row adds exactly one entry, including an empty bundle, so index i always
            // matches row i.
            ads.add(decoratedItem);
        }

        return ads;
    }

    /**
     * The ad's E() value is passed as the second argument to createAdItem.
     */
    private ParamsBundle buildDecoratedAdItem(int adIndex, jp.co.weltalin.android.ads.n.a item) {
        return ParamsBundle.of(getSensorData().getItemFactory().createAdItem(adIndex, item.E()));
    }

    /**
     * Builds the Quriosity exposure item. Status and resize ratio are null when the article has no
     * selection image, and the article uuid is null until an article is set.
     */
    private ParamsBundle buildQuriosityItem(int position, QuriosityArticle content) {
        Quriosity.CroppingImage image = content.getSelectionImage();
        SensorData.SensorItemFactory factory = getSensorData().getItemFactory();
        String id = fragment.getSectionId();
        String uuid = content.getArticleId();
        boolean isVideo = content.isVideo();
        String rcType = content.getRcType();
        String provider = content.getSource();
        String score = content.getScore();
        String newsPickType = content.getInfo();
        String id_ratio = content.getCategoryIdAndRatio();
        String status = image == null
                ? null
                : Integer.toString(image.getStatus());
        String resizeRatio = image == null
                ? null
                : image.getResizeRatio();
        String adId = content.getContentId();
        String adSpaceId = content.getServiceId();
        String articleUuid = pacificArticle == null ? null : pacificArticle.getContentId();
        String mit = content.getMitInfo();
        return ParamsBundle.of(factory.createQuriosityItem(position, id, uuid, isVideo, rcType, provider, score, newsPickType, id_ratio, status, resizeRatio, adId, adSpaceId, articleUuid, mit));
    }

    /**
     * Uses the adapter's shared logger with list layout, the "st_excs" link and the
     * SECOND_RECOMMEND option for the current page and section.
     */
    private void logQuriosityClick(View v, QuriosityArticle item) {
        UserActionLogger logger = this.logger;
        ActionLogEvent event = new ActionLogEvent(item.getContentType());
        event.setContentId(item.getContentId());
        event.setLayoutType("list");
        event.setLink(fragment.getPageId(), fragment.getSectionId(), "st_excs", ElementIdMap.Option.SECOND_RECOMMEND);
        logger.register(v, event.build(), true);
    }

    /**
     * showMarket is true only with a context, a non-empty application id and a positive
     * shouldShowMarket check; hasPromotion is true when a promotion is present.
     */
    private ParamsBundle buildLinkedItem(int position, LinkedContents.Extra content) {
        Context context = fragment.getContext();
        boolean showMarket = context != null && !TextUtils.isEmpty(content.getApplicationId()) && LinkedContentsViewHolder.shouldShowMarket(context, content);
        String id = fragment.getSectionId();
        String appId = content.getApplicationId();
        boolean hasPromotion = content.getPromotion() != null;
        return ParamsBundle.of(getSensorData().getItemFactory().createLinkedContentsItem(position, id, appId, showMarket, hasPromotion));
    }

    /**
     * Collects the theme ids in list order and marks the item as following if any one theme is
     * followed; an empty list gives no ids and false.
     */
    ParamsBundle buildThemeItem(ThemeArticleRelated content) {
        List<ThemeArticleRelated.ThemeRelated> list = content.getThemeRelatedList();

        List<String> ids = new ArrayList<>();
        boolean isFollowing = false;
        for (ThemeArticleRelated.ThemeRelated related : list) {
            ids.add(related.getId());
            if (related.isFollow()) {
                isFollowing = true;
            }
        }
        String id = fragment.getSectionId();
        return getSensorData().getItemFactory().createThemeItem(id, ids, isFollowing);
    }

    /**
     * The order is logged one-based, and the follow flag picks between a follow event and an
     * unfollow event for the same keyword id.
     */
    private void logFollowChange(String id, int order, FollowStatus followStatus) {
        int position = order + 1;
        String keyword = followStatus.getId();
        boolean isFollow = followStatus.isFollow();
        EventLogger.log(isFollow
                ? SensorData.SensorFollowFactory.createFollow(id, position, keyword)
                : SensorData.SensorFollowFactory.createUnfollow(id, position, keyword));
    }

    /**
     * Empty input is skipped; otherwise all items go out in one batch for the page and module.
     */
    @Override
    protected void trackItems(List<ParamsBundle> items) {
        if (items.isEmpty()) {
            return;
        }
        ExposureBatch batch = ExposureBatch.create(
                getSensorData().getPageType(),
                getSensorData().getPageParams(),
                getSensorData().getItemFactory().getModule());
        batch.addItems(items);
        sensor.logViews(batch);
    }

    @Override
    protected List<ParamsBundle> getDecorations() {
        return decorations;
    }

    /**
     * Ad, Quriosity and linked rows log a viewable exposure against their whole view using the
     * item's element. The sticker logs only its search view, and only when that view exists.
     */
    @Override
    public void trackBoundItem(RecyclerView.ViewHolder holder, ParamsBundle item) {
        if (holder instanceof YDNViewHolder
                || holder instanceof QuriosityViewHolder
                || holder instanceof QuriosityVideoViewHolder
                || holder instanceof LinkedContentsViewHolder) {
            ExposureEvent e = ExposureEvent.createWithModule(
                    getSensorData().getPageType(),
                    getSensorData().getPageParams(),
                    item.getElement(),
                    getSensorData().getItemFactory().getModule());
            sensor.logViewable(e, holder.itemView);
        } else if (holder instanceof FollowStickerViewHolder) {
            FollowStickerViewHolder bind = (FollowStickerViewHolder) holder;
            if (bind.mSearchView != null) {
                SensorElement element = item.findElement("follow_search");
                ExposureEvent e = ExposureEvent.create(getSensorData().getPageType(), getSensorData().getPageParams(), element);
                sensor.logViewable(e, bind.mSearchView);
            }
        } else if (holder instanceof YdnBannerViewHolder) {
            sensor.logViewable(
                    ExposureEvent.create(
                            getSensorData().getPageType(),
                            getSensorData().getPageParams(),
                            getSensorData().getItemFactory().createYdnBannerElement()
                    ),
                    holder.itemView
            );
        }
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Hooks for the concrete adapter: navigation, error display, ad and article clicks, the view
     * tracked at position 0, and the two retry paths.
     */
    protected abstract void openIntent(Intent intent);

    protected abstract void showError(Throwable e);

    protected abstract void onAdClicked(jp.co.weltalin.android.ads.n.a ad);

    protected abstract void onQuriosityClicked(QuriosityArticle item);

    protected abstract void onFollowError(Throwable error);

    protected abstract void onAdClosed(jp.co.weltalin.android.ads.n.a ad);

    protected abstract void openUrl(String url);

    protected abstract void trackView(View view);

    protected abstract void onRetryAll();

    protected abstract void onRetryLinked();

    public boolean isQuriosityBound() {
        return quriosityBound;
    }

    /**
     * True only while LINKED_LOADING is the current state, including after linked rows have
     * arrived, since setLinkedItems does not change loadState.
     */
    public boolean isLinkedLoading() {
        return loadState == Data.LINKED_LOADING;
    }

    /**
     * Resets the state and the stored error, then diffs to the loading row or to the bare article.
     */
    public void showAllLoading() {
        loadState = Data.ALL_LOADING;
        loadError = null;
        rebuildItems(true);
    }

    /**
     * Stops loading, clears data, detaches both clients and then destroys the view. Clearing the
     * field makes a second call do nothing.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Each step is skipped when its field is null; adLoader is the one kept from the most recently
     * created banner holder.
     */
    public void releaseAds() {
        if (adView != null) {
            adView.a();
        }
        if (adLoader != null) {
            adLoader.b();
            adLoader.a();
        }
    }

    /**
     * The predicate keeps only n.a rows and the mapping lambda wraps each one in an AdData. Non-ad
     * rows such as the article or the footer are skipped.
     */
    public List<AdData> getAdDataList() {
        return (List) io.reactivex.n.a(items)
                .a((Predicate<Object>) v -> v instanceof jp.co.weltalin.android.ads.n.a)
                .g(v -> new AdData((jp.co.weltalin.android.ads.n.a) v))
                .k()
                .b();
    }

    /**
     * Returns the presenter's data, which the factories read each time an event or decoration is
     * built.
     */
    public SensorData getSensorData() {
        return sensor.getData();
    }
}
