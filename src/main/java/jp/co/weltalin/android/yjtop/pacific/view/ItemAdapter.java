/*
 * Builds the row list for an article detail screen and binds each row to a RecyclerView view
 * holder. Setters and the show* calls change the article, load state, linked contents or banner
 * unit id, and each of them goes through updateItems. updateItems rebuilds items from that state,
 * recomputes the matching sensor items and, when asked, dispatches a DiffUtil result. A row's view
 * type comes from its item's class or Data sentinel, and onCreateViewHolder and onBindViewHolder
 * switch on that type to build and fill holders, wiring clicks to the ItemEventListener and the
 * smart sensor holder. The web view clients must be set before the article row is created, and
 * destroyWebView and destroyAdView release the views the adapter captured.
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

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import io.reactivex.c0.m_2;
import io.reactivex.n;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.c;
import jp.co.weltalin.android.yjtop.ads.AdDataUtils;
import jp.co.weltalin.android.yjtop.common.ui.VisitedStore;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ElementIdMap;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionEventBuilder;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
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
import jp.co.weltalin.android.yjtop.smartsensor.SensorAdapter;
import jp.co.weltalin.android.yjtop.smartsensor.core.ScreenHolder;
import jp.co.weltalin.android.yjtop.smartsensor.core.SmartSensor;
import jp.co.weltalin.android.yjtop.smartsensor.model.ActionEvent;
import jp.co.weltalin.android.yjtop.smartsensor.model.ClickTarget;
import jp.co.weltalin.android.yjtop.smartsensor.model.EventBatch;
import jp.co.weltalin.android.yjtop.smartsensor.model.ListEvent;
import jp.co.weltalin.android.yjtop.smartsensor.model.SensorItem;
import jp.co.weltalin.android.yjtop.smartsensor.screen.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.detail.SmartSensorComponent;
import jp.co.weltalin.android.yjtop.stream2.ads.YDNView;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView;

/**
 * アイテム表示用Adapter
 */
public class ItemAdapter extends SensorAdapter {

    /**
     * Host fragment that supplies the context, detail id, page name, activity and fragment manager
     * used for logging, navigation and the theme dialog.
     */
    private final DetailFragmentBase fragment;
    /**
     * Holds one of the Data sentinels, or null before any show* call; failure and linked-loading
     * states are also inserted into items as rows of their own.
     */
    private Object loadState;
    /**
     * Error shown by the failed rows when they are bound; showAllLoading is the only call that
     * clears it.
     */
    private Throwable loadError;
    private PacificArticle pacificArticle;
    /**
     * Adapter-owned copy of the linked rows: setItems replaces it and showLinkedFailed empties it.
     */
    private final List<Object> linkedContents = new ArrayList<>();
    /**
     * Rows in display order, mixing model objects with Data sentinels; updateItems rebuilds it as
     * a whole, and a follow change replaces a single row in place.
     */
    private final List<Object> items = new ArrayList<>();
    private final ItemEventListener eventListener;
    /**
     * When non-null, a banner row follows the article and view type 15 can build its holder;
     * adListener resets it to null when the banner fails to load.
     */
    private String ydnAdUnitId;
    private String ydnSection;
    /**
     * Taken from the banner holder when that holder is created, and released in destroyAdView.
     */
    private c adController;
    /**
     * The article row's view, captured in onCreateViewHolder so destroyWebView can tear it down;
     * it is null again afterwards.
     */
    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Set to true the first time a QuriosityViewHolder is bound; nothing in this class sets it
     * back to false.
     */
    private boolean quriosityBound;
    /**
     * Read only when the footer is bound, where it switches the footer to compact mode.
     */
    private boolean detailLoaded;
    private final UserActionLogger userActionLogger = DomainRegistry.getInstance().getUserActionLogger();
    private final ScreenHolder<SmartSensorComponent> smartSensorCollector;
    private AdManagerAdView adView;
    /**
     * One SensorItem per row at the same index as items, refilled on every updateItems call.
     */
    private List<SensorItem> displayItems = new ArrayList<>();

    /**
     * Creates its own ScreenHolder around a new SmartSensorComponent; the package-private
     * constructor lets a holder be passed in instead.
     */
    public ItemAdapter(DetailFragmentBase fragment, ItemEventListener eventListener) {
        this(fragment, eventListener, new ScreenHolder<>(new SmartSensorComponent()));
    }

    /*package*/ ItemAdapter(DetailFragmentBase fragment, ItemEventListener eventListener, ScreenHolder<SmartSensorComponent> smartSensorCollector) {
        this.fragment = fragment;
        this.eventListener = eventListener;
        this.smartSensorCollector = smartSensorCollector;

        // The parent screen is linked only when the hosting activity implements ScreenProvider;
        // otherwise the holder keeps whatever parent it had.
        if (fragment.getLifecycleActivity() instanceof ScreenProvider) {
            this.smartSensorCollector.setParentScreen(((ScreenProvider) fragment.getLifecycleActivity()).getParentScreen());
        }
    }

    /**
     * Rebuilds the rows without a diff, then passes every row after the first two to b; for
     * example, with 7 rows it calls b(2, 5), and with two rows or fewer nothing further is called.
     */
    public void refreshItemsAfterHeader() {
        updateItems(false);
        int removedCount = items.size() - 2;
        if (removedCount > 0) {
            b(2, removedCount);
        }
    }

    /**
     * The row count equals the size of items, sentinel rows included.
     */
    @Override
    public int l() {
        return items.size();
    }

    /**
     * Returns the list kept in step with items by updateItems instead of building a new one on
     * each call.
     */
    @Override
    protected List<SensorItem> getSensorItems() {
        return displayItems;
    }

    /*package*/ List<SensorItem> buildSensorItems() {
        List<SensorItem> sensorItems = new ArrayList<>();

        // Ad and Quriosity rows are numbered from 1 and linked extras from 0, each counter
        // advancing only on its own kind; for rows [article, banner, label, extraA, extraB,
        // footer], the extras get indices 0 and 1 and the other four rows get empty items.
        for (int i = 0, adIndex = 1, quriosityIndex = 1, linkedContentsIndex = 0; i < items.size(); i++) {
            SensorItem sensorItem;
            Object item = items.get(i);
            if (item instanceof jp.co.weltalin.android.ads.n.a) {
                // Ad rows pass their running index and the value of I() to the item factory.
                sensorItem = SensorItem.from(getSmartSensorComponent().getItemFactory().createAdItem(adIndex, ((jp.co.weltalin.android.ads.n.a) item).I()));
                adIndex++;
            } else if (item instanceof QuriosityArticle) {
                sensorItem = buildQuriosityItem(quriosityIndex, (QuriosityArticle) item);
                quriosityIndex++;
            } else if (item instanceof LinkedContents.Extra) {
                sensorItem = buildLinkedItem(linkedContentsIndex, (LinkedContents.Extra) item);
                linkedContentsIndex++;
            } else if (item instanceof ThemeArticleRelated) {
                // Theme rows carry no running index; their item is built from the theme ids alone.
                sensorItem = buildThemeItem(((ThemeArticleRelated) item));
            } else {
                // Rows with nothing to track still get an empty item, so sensor positions line up
                // with adapter positions.
                sensorItem = SensorItem.empty();
            }
            sensorItems.add(sensorItem);
        }
        return sensorItems;
    }

    /**
     * Each resource is released only when it was created; the controller is present only if a
     * banner holder was built.
     */
    public void destroyAdView() {
        if (adView != null) {
            adView.destroy();
        }
        if (adController != null) {
            adController.b();
            adController.a();
        }
    }

    /**
     * Stops loading and clears cache, history and find matches, then detaches both clients before
     * destroy; nulling the field makes a second call do nothing.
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
     * The lambdas keep only rows of the n.a type and wrap each one in a new AdData.
     */
    public List<AdData> getAdDataList() {
        return n.a(items)
                .a((m_2<Object>) obj -> obj instanceof jp.co.weltalin.android.ads.n.a)
                .g(obj -> new AdData((jp.co.weltalin.android.ads.n.a) obj))
                .j().b();
    }

    /**
     * The component lives inside smartSensorCollector; every page, params and item factory lookup
     * in this class goes through here.
     */
    public SmartSensorComponent getSmartSensorComponent() {
        return smartSensorCollector.get();
    }

    /**
     * Receiver of the user actions and errors that the rows produce; the adapter forwards to it
     * after sending any sensor event.
     */
    public interface ItemEventListener {
        void onRetryAll();

        void onLinkOpen(String url);

        void onFollowOpen(String open);

        void onIntentOpen(Intent intent);

        void onError(Throwable t);

        void onArticleClick(QuriosityArticle article);

        void onLinkError(Throwable t);

        /**
         * リンク先の再取得
         */
        void onRetryLinked();

        void onViewImpression(View impression);

        void onUrlOpen(String url);
    }

    /**
     * An ad click sends an ActionEvent for the row view first and opens y() only when it is
     * non-empty; the I-icon click sends no sensor event and opens o() only when it is non-empty.
     */
    private YDNView.OnYdnClickListener createYdnClickListener(final View target) {
        return new YDNView.OnYdnClickListener() {
            @Override
            public void onAdClick(jp.co.weltalin.android.ads.n.a ad) {
                smartSensorCollector.send(ActionEvent.from(target));
                if (!TextUtils.isEmpty(ad.y())) {
                    eventListener.onLinkOpen(ad.y());
                }
            }

            @Override
            public void onIIconClick(jp.co.weltalin.android.ads.n.a ad) {
                if (!TextUtils.isEmpty(ad.o())) {
                    eventListener.onUrlOpen(ad.o());
                }
            }
        };
    }

    /**
     * Listener for plain Quriosity rows: it sends the row's ActionEvent, then hands the article to
     * the event listener.
     */
    private QuriosityView.OnArticleClickListener createQuriosityClickListener(final View target) {
        return article -> {
            smartSensorCollector.send(ActionEvent.from(target));
            eventListener.onArticleClick(article);
        };
    }

    /**
     * Same flow as the plain Quriosity listener, but typed for QuriosityVideoView so it can be
     * attached to video rows.
     */
    private QuriosityVideoView.OnArticleClickListener createArticleClickListener(final View target) {
        return article -> {
            smartSensorCollector.send(ActionEvent.from(target));
            eventListener.onArticleClick(article);
        };
    }

    /**
     * Implemented by adListener, which is handed to the banner holder when that holder is created.
     */
    public interface AdEventListener {
        void onAdFailed();

        void onAdLoaded();
    }

    /**
     * Must be set, together with the chrome client, before the article row is created; otherwise
     * onCreateViewHolder throws for view type 5.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public boolean isQuriosityBound() {
        return quriosityBound;
    }

    /**
     * Stays true after setItems fills the linked rows, since setItems leaves loadState unchanged.
     */
    public boolean isLinkedLoading() {
        return Data.LINKED_LOADING == loadState;
    }

    /**
     * Triggers no rebuild, so the value takes effect the next time the footer row is bound.
     */
    public void setDetailLoaded(boolean detailLoaded) {
        this.detailLoaded = detailLoaded;
    }

    /**
     * Clears the previous error; the resulting rows depend on whether an article is already set
     * (see updateItems).
     */
    public void showAllLoading() {
        loadState = Data.ALL_LOADING;
        loadError = null;
        updateItems(true);
    }

    /**
     * ALL_FAILED takes priority over every other state: the HTML and linked show* calls return
     * early while it is set.
     */
    public void showAllFailed(Throwable t) {
        loadState = Data.ALL_FAILED;
        loadError = t;
        updateItems(true);
    }

    /**
     * Ignored once a full failure is shown, so the full-failure row stays in place.
     */
    public void showHtmlFailed(Throwable t) {
        if (Data.ALL_FAILED == loadState) return;

        loadState = Data.HTML_FAILED;
        loadError = t;
        updateItems(true);
    }

    /**
     * Ignored during full or HTML failure; the previous loadError is kept.
     */
    public void showLinkedLoading() {
        if (Data.ALL_FAILED == loadState || Data.HTML_FAILED == loadState) return;

        loadState = Data.LINKED_LOADING;
        updateItems(true);
    }

    /**
     * Empties the linked rows, so the failed row and its retry button replace any earlier results.
     */
    public void showLinkedFailed(Throwable t) {
        if (Data.ALL_FAILED == loadState || Data.HTML_FAILED == loadState) return;

        loadState = Data.LINKED_FAILED;
        loadError = t;
        linkedContents.clear();
        updateItems(true);
    }

    /**
     * For example, going from [article, LABEL, LINKED_LOADING, FOOTER] to three extras gives
     * [article, LABEL, a, b, c, FOOTER]: c receives (4, 2) and then b receives (2, 4).
     */
    public void setItems(List<Object> linkedContents) {
        this.linkedContents.clear();
        this.linkedContents.addAll(linkedContents);

        int oldCount = this.items.size();
        updateItems(false);
        int newCount = this.items.size();
        int changedCount = newCount - oldCount;
        if (changedCount > 0) {
            c(oldCount, changedCount);
        } else if (changedCount < 0) {
            d(newCount, Math.abs(changedCount));
        }
        // The first two rows are excluded from this call; with two rows or fewer it is skipped.
        if (newCount > 2) {
            b(2, newCount - 2);
        }
    }

    public void setYdnAdUnitId(String ydnAdUnitId) {
        this.ydnAdUnitId = ydnAdUnitId;
    }

    public void setYdnSection(String ydnSection) {
        this.ydnSection = ydnSection;
    }

    /**
     * Rebuilds with a diff, so the article row replaces the loading row or an older article.
     */
    public void setPacificArticle(PacificArticle pacificArticle) {
        this.pacificArticle = pacificArticle;
        updateItems(true);
    }

    /**
     * Returns null for other holder types, so the impression and viewable logging in c and b only
     * looks at ad rows.
     */
    private jp.co.weltalin.android.ads.n.a findAdAt(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof YDNViewHolder) && !(holder instanceof AdViewHolder)) return null;

        int position = holder.i();
        // The position is bounds-checked against items, and the row's type is checked again,
        // before it is returned as an ad.
        if (position >= 0 && items.size() > position) {
            Object item = items.get(position);
            if (item instanceof jp.co.weltalin.android.ads.n.a) {
                return (jp.co.weltalin.android.ads.n.a) item;
            }
        }
        return null;
    }

    /**
     * Returns -1 for positions past the end and for any object not matched below; the other values
     * are the view types handled in onCreateViewHolder.
     */
    @Override
    public int d(int position) {
        if (items.size() <= position) {
            return -1;
        }

        Object item = items.get(position);
        // Sentinels are compared by identity, since each Data constant is a single instance.
        if (item == Data.ALL_LOADING) {
            return 0;
        } else if (item == Data.ALL_FAILED) {
            return 9;
        } else if (item == Data.HTML_FAILED) {
            return 10;
        } else if (item instanceof PacificArticle) {
            return 5;
        } else if (item == Data.LABEL) {
            return 4;
        } else if (item == Data.FOOTER) {
            return 8;
        } else if (item instanceof jp.co.weltalin.android.ads.n.a) {
            return getAdViewType(((jp.co.weltalin.android.ads.n.a) item));
        } else if (item instanceof QuriosityArticle) {
            // A Quriosity article with a non-null video uses the video layout, type 7.
            if (((QuriosityArticle) item).getVideo() != null) {
                return 7;
            } else {
                // If the card does not have video, use style normal.
                return 6;
            }
        } else if (item == Data.LINKED_LOADING) {
            return 12;
        } else if (item == Data.LINKED_FAILED) {
            return 11;
        } else if (item instanceof ThemeArticleRelated) {
            return 13;
        } else if (item instanceof LinkedContents.Extra) {
            return 14;
        } else if (item == Data.YDN_BANNER_AD) {
            return 15;
        }
        return -1;
    }

    /**
     * The first matching check wins: the ad view flag, then M() exceeding K() for the wide layout,
     * then the center layout, which needs a context; anything else uses the top layout.
     */
    private int getAdViewType(jp.co.weltalin.android.ads.n.a ad) {
        if (AdDataUtils.shouldUseAdView(ad)) {
            return 16;
        } else if(ad.M() > ad.K()) {
            return 3;
        } else if (fragment.getContext() != null && AdDataUtils.shouldUseCenterLayout(ad, fragment.getContext())) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * Click wiring is done once per created holder here, so a recycled holder keeps its listeners;
     * rows whose listeners depend on the bound item are wired in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return HeaderViewHolder.create(inflater, parent);

            case 5:

                // Both clients are required before the article WebView can be built.
                if (webViewClient == null || webChromeClient == null) {
                    throw new RuntimeException("WebViewClient/WebChromeClient must not be null.");
                }

                WebViewHolder holder = WebViewHolder.create(inflater, parent, webViewClient, webChromeClient);
                // Keeps the latest article WebView so destroyWebView can release it later.
                webView = (WebView) holder.itemView;
                return holder;

            case 4:
                return LabelViewHolder.create(inflater, parent);

            // Types 10 and 11 share FailedViewHolder, but the retry buttons differ: type 10
            // retries everything and type 11 retries only the linked contents.
            case 10:
                FailedViewHolder failedViewTop = FailedViewHolder.create(inflater, parent);
                failedViewTop.retryView.setOnClickListener(v -> eventListener.onRetryAll());
                return failedViewTop;

            case 9:
                AllFailedViewHolder failedView = AllFailedViewHolder.create(inflater, parent);
                failedView.retryView.setOnClickListener(v -> eventListener.onRetryAll());
                return failedView;

            case 12:
                return LoadingViewHolder.create(inflater, parent);

            case 11:
                FailedViewHolder failedViewBottom = FailedViewHolder.create(inflater, parent);
                failedViewBottom.retryView.setOnClickListener(v -> eventListener.onRetryLinked());
                return failedViewBottom;

            case 14:
                return LinkedViewHolder.create(inflater, parent);

            case 1:
                RecyclerView.ViewHolder ydnTop = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.TOP);
                ((YDNView) ydnTop.itemView).setOnYdnClickListener(createYdnClickListener(ydnTop.itemView));
                return ydnTop;

            case 2:
                RecyclerView.ViewHolder ydnCenter = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.CENTER);
                ((YDNView) ydnCenter.itemView).setOnYdnClickListener(createYdnClickListener(ydnCenter.itemView));
                return ydnCenter;

            case 3:
                RecyclerView.ViewHolder ydnWide = YDNViewHolder.create(inflater, parent, YDNViewHolder.LayoutType.WIDE);
                ((YDNView) ydnWide.itemView).setOnYdnClickListener(createYdnClickListener(ydnWide.itemView));
                return ydnWide;

            case 15:
                // With no unit id the case breaks out of the switch and the method throws the
                // IllegalArgumentException below.
                if (ydnAdUnitId != null) {
                    YdnBannerViewHolder ydnBannerHolder = YdnBannerViewHolder.create(inflater, parent, ydnAdUnitId, adListener, ydnSection);
                    // Loading starts as soon as the holder is created, and its controller is kept
                    // for destroyAdView.
                    ydnBannerHolder.loadAd();
                    adController = ydnBannerHolder.getAdController();
                    return ydnBannerHolder;
                }
                break;

            case 16:
                AdViewHolder adHolder = AdViewHolder.create(inflater, parent);
                // An ad view click sends the sensor event before opening the URL; the I-icon click
                // goes straight to onUrlOpen.
                adHolder.getAdView().setOnAdClickListener((url) -> {
                    smartSensorCollector.send(ActionEvent.from(adHolder.getAdView()));
                    eventListener.onLinkOpen(url);
                });
                adHolder.getAdView().setOnIIconClickListener(eventListener::onUrlOpen);
                return adHolder;

            case 6:
                QuriosityViewHolder quriosityHolder = QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.NORMAL);
                quriosityHolder.quriosityView.setOnArticleClickListener(createQuriosityClickListener(quriosityHolder.itemView));
                return quriosityHolder;

            case 7:
                QuriosityVideoViewHolder quriosityVideoHolder = QuriosityVideoViewHolder.create(inflater, parent);
                quriosityVideoHolder.videoView.setOnArticleClickListener(createArticleClickListener(quriosityVideoHolder.itemView));
                return quriosityVideoHolder;

            case 8:
                return FooterViewHolder.create(inflater, parent);

            case 13:
                // Theme rows use the Pacific layout of the shared follow sticker holder.
                return FollowStickerViewHolder.create(inflater, parent, FollowStickerViewHolder.Layout.Pacific);
        }

        throw new IllegalArgumentException("Undefined ViewType: " + viewType);
    }

    private SensorItem buildQuriosityItem(int position, QuriosityArticle quriosityArticle) {
        // The flag sent as containsImages comes from isVideo().
        boolean containsImages = quriosityArticle.isVideo();
        // The parent content id is null while no article is set.
        return SensorItem.from(
                getSmartSensorComponent().getItemFactory().createQuriosityItem(
                        position,
                        fragment.getDetailId(),
                        quriosityArticle.getArticleId(),
                        containsImages,
                        quriosityArticle.getRcType(),
                        quriosityArticle.getSource(),
                        quriosityArticle.getScore(),
                        quriosityArticle.getInfo(),
                        quriosityArticle.getCategoryIdAndRatio(),
                        quriosityArticle.getContentId(),
                        quriosityArticle.getServiceId(),
                        pacificArticle == null ? null : pacificArticle.getContentId(),
                        quriosityArticle.getMitInfo())
        );
    }

    private SensorItem buildLinkedItem(int position, LinkedContents.Extra item) {
        // installed is true only when a context exists, the application id is non-empty and
        // LinkedViewHolder reports the app as installed; isPromotion is true when a promotion is
        // present.
        Context context = fragment.getContext();
        boolean installed = context != null && !TextUtils.isEmpty(item.getApplicationId())
                && LinkedViewHolder.isAppInstalled(context, item);
        boolean isPromotion = item.getPromotion() != null;
        return SensorItem.from(
                getSmartSensorComponent().getItemFactory().createLinkedItem(
                        position,
                        fragment.getDetailId(),
                        item.getApplicationId(),
                        installed,
                        isPromotion
                ));
    }

    /* package */ SensorItem buildThemeItem(ThemeArticleRelated item) {
        // Collects every theme id and marks the item as followed if any theme is followed; an
        // empty theme list gives no ids and false.
        List<String> themeIdList = new ArrayList<>();
        boolean isFollow = false;
        List<ThemeArticleRelated.ThemeRelated> themeRelatedList = item.getThemeRelatedList();
        for (ThemeArticleRelated.ThemeRelated themeRelated : themeRelatedList) {
            themeIdList.add(themeRelated.getId());
            if (themeRelated.isFollow()) {
                isFollow = true;
            }
        }
        return getSmartSensorComponent().getItemFactory().createThemeItem(fragment.getDetailId(), themeIdList, isFollow);
    }

    @Override
    protected void sendSensorItems(List<SensorItem> sensorItems) {
        // An empty list sends nothing; otherwise all items go out in a single batch tagged with
        // the page, its params and the list name.
        if (sensorItems.isEmpty()) {
            return;
        }
        EventBatch eventBatch = EventBatch.create(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                getSmartSensorComponent().getItemFactory().getListName());
        eventBatch.addItems(sensorItems);
        smartSensorCollector.send(eventBatch);
    }

    @Override
    public void reportImpression(RecyclerView.ViewHolder holder, SensorItem sensorItem) {
        // Ad, Quriosity and linked rows track the whole row view against the targets of their own
        // sensor item.
        if (holder instanceof YDNViewHolder || holder instanceof AdViewHolder) {
            ListEvent listEvent = ListEvent.createWithTargets(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                    sensorItem.getTargets(), getSmartSensorComponent().getItemFactory().getListName());
            smartSensorCollector.trackImpression(listEvent, holder.itemView);

        } else if (holder instanceof QuriosityViewHolder || holder instanceof QuriosityVideoViewHolder) {
            ListEvent listEvent = ListEvent.createWithTargets(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                    sensorItem.getTargets(), getSmartSensorComponent().getItemFactory().getListName());
            smartSensorCollector.trackImpression(listEvent, holder.itemView);
        } else if (holder instanceof LinkedViewHolder) {
            ListEvent listEvent = ListEvent.createWithTargets(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                    sensorItem.getTargets(), getSmartSensorComponent().getItemFactory().getListName());
            smartSensorCollector.trackImpression(listEvent, holder.itemView);
        } else if (holder instanceof FollowStickerViewHolder) {
            // Follow rows track only the search view, using the "follow_search" click target, and
            // only when that view exists.
            FollowStickerViewHolder followHolder = (FollowStickerViewHolder) holder;
            if (followHolder.mSearchView != null) {
                ClickTarget clickTarget = sensorItem.getClickTarget("follow_search");
                smartSensorCollector.trackImpression(ListEvent.create(getSmartSensorComponent().getPage(),
                        getSmartSensorComponent().getPageParams(), clickTarget), followHolder.mSearchView);
            }
        } else if (holder instanceof YdnBannerViewHolder) {
            // The banner row uses the factory's banner target instead of the targets of its sensor
            // item.
            ListEvent listEvent = ListEvent.create(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                    getSmartSensorComponent().getItemFactory().getBannerTarget());
            smartSensorCollector.trackImpression(listEvent, holder.itemView);
        }
    }

    /**
     * On attach, the superclass runs first, then an ad impression is logged for ad rows and the
     * banner ad is resumed.
     */
    @Override
    public void c(RecyclerView.ViewHolder holder) {
        super.c(holder);

        jp.co.weltalin.android.ads.n.a ad = findAdAt(holder);
        if (ad != null) {
            DomainRegistry.getInstance().getAdImpressionLogger().logImpression(new AdData(ad), holder.itemView.getContext());
        }

        if (holder instanceof YdnBannerViewHolder) {
            YdnBannerViewHolder bannerHolder = (YdnBannerViewHolder) holder;
            bannerHolder.resumeAd();
        }
    }

    /**
     * On detach, the superclass runs first, then a viewable event is logged for ad rows and the
     * banner ad is paused.
     */
    @Override
    public void b(RecyclerView.ViewHolder holder) {
        super.b(holder);

        jp.co.weltalin.android.ads.n.a ad = findAdAt(holder);
        if (ad != null) {
            DomainRegistry.getInstance().getAdImpressionLogger().logViewable(new AdData(ad), holder.itemView);
        }

        if (holder instanceof YdnBannerViewHolder) {
            YdnBannerViewHolder bannerHolder = (YdnBannerViewHolder) holder;
            bannerHolder.pauseAd();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Whatever row sits at position 0 is reported as the view impression, whether it is the
        // article or a loading or failed row.
        if (position == 0) {
            eventListener.onViewImpression(holder.itemView);
        }
        if (holder instanceof WebViewHolder) {
            final WebView webView = (WebView) holder.itemView;
            PacificArticle pacificArticle = (PacificArticle) items.get(position);
            // WebView.resumeTimers acts on all WebViews in the process; it is called again on
            // every touch, and the touch listener returns false so the WebView still handles the
            // event.
            webView.resumeTimers();

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    webView.resumeTimers();
                    return false;
                }
            });

            long createTime = pacificArticle.getCreateTime();
            WebViewHolder webViewHolder = (WebViewHolder) holder;
            // The holder is rebound only when the article's create time differs from the one it
            // last showed, so rebinding the same article doesn't reload the page.
            if (createTime != webViewHolder.createTime) {
                webViewHolder.bind(pacificArticle);
            }
        } else if (holder instanceof YDNViewHolder) {
            YDNViewHolder ydnViewHolder = (YDNViewHolder) holder;
            jp.co.weltalin.android.ads.n.a ad = (jp.co.weltalin.android.ads.n.a) items.get(position);
            ydnViewHolder.bind(ad);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            jp.co.weltalin.android.ads.n.a ad = (jp.co.weltalin.android.ads.n.a) items.get(position);
            adViewHolder.bind(ad);
        } else if (holder instanceof QuriosityViewHolder){
            quriosityBound = true;

            QuriosityViewHolder quriosityViewHolder = (QuriosityViewHolder) holder;
            QuriosityView quriosityView = quriosityViewHolder.quriosityView;
            QuriosityArticle quriosityArticle = (QuriosityArticle) items.get(position);

            quriosityView.bind(quriosityArticle, VisitedStore.getInstance());
            // Attaches the click log to the view on every bind, using the article's content type
            // and id.
            logQuriosityClick(quriosityView, quriosityArticle);
        } else if (holder instanceof QuriosityVideoViewHolder) {
            QuriosityVideoViewHolder quriosityVideoViewHolder = (QuriosityVideoViewHolder) holder;
            QuriosityVideoView quriosityVideoView = quriosityVideoViewHolder.videoView;
            QuriosityArticle quriosityArticle = (QuriosityArticle) items.get(position);

            quriosityVideoView.bind(quriosityArticle, VisitedStore.getInstance());
            logQuriosityClick(quriosityVideoView, quriosityArticle);
        } else if (holder instanceof FollowStickerViewHolder) {

            FollowStickerViewHolder followStickerViewHolder = (FollowStickerViewHolder) holder;
            ThemeArticleRelated themeRelated = (ThemeArticleRelated) items.get(position);

            // The listeners are replaced on every bind so they capture the row's current
            // ThemeArticleRelated.
            followStickerViewHolder.setOnThemeActionListener(new FollowStickerViewHolder.OnThemeActionListener() {
                @Override
                public void onThemeClick(String themeId, int position) {
                    // Theme positions are 0-based in the callback and sent 1-based.
                    smartSensorCollector.send(getSmartSensorComponent().getClickEvents()
                            .createThemeClick(position + 1, fragment.getDetailId(), themeId));
                }

                @Override
                public void onThemeSelected(View view, String themeId, int position) {
                }

                @Override
                public void onFollowChanged(FollowStatus followStatus, int position) {
                    // Without an attached activity the change is neither reported nor applied.
                    if (fragment.getLifecycleActivity() == null) {
                        return;
                    }
                    String prevCategory = fragment.getDetailId();
                    int adapterPosition = followStickerViewHolder.i();

                    // The change is reported before the row is updated, using the detail id read
                    // at the start of the callback.
                    reportFollowChange(prevCategory, position, followStatus);

                    // The row is replaced only while the holder reports a position other than
                    // RecyclerView.NO_POSITION; that value is used as the index into items.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        items.set(adapterPosition, themeRelated.followStateChange(followStatus.getFollowState(), position));

                        e(adapterPosition);
                    }

                    //show theme detail if new follow:
                    if (followStatus.isFirst()) {
                        //show theme detail dialog:
                        ThemeDetailDialogFragment dialog = ThemeDetailDialogFragment.newInstance(prevCategory, "st_flw_dl");
                        // Only a first follow opens the theme detail dialog, built from the detail
                        // id and "st_flw_dl" and tagged "themedetail".
                        androidx.fragment.app.r ft = fragment.getFragmentManager().b();
                        ft.a(dialog, "themedetail");
                        ft.b();
                    }
                }

                @Override
                public void onThemeError(Throwable t) {
                    eventListener.onLinkError(t);
                }

                @Override
                public void onFollowError(Throwable t) {
                    eventListener.onError(t);
                }

                @Override
                public void onLoginRequired(String url) {
                    // Login is requested with request code 200, and only while the fragment is
                    // resumed.
                    if (fragment.isResumed()) {
                        DomainRegistry.getInstance().getLoginService().requestLogin(fragment, 200, null);
                    }
                }
            });
            followStickerViewHolder.setOnFollowBannerListener(new FollowStickerViewHolder.OnFollowBannerListener() {
                @Override
                public void onShown() {
                    // Each time the follow banner is shown, a list event with the follow sticker
                    // target for this detail id is sent.
                    ListEvent listEvent = ListEvent.create(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                            getSmartSensorComponent().getItemFactory().getFollowStickerTarget(fragment.getDetailId()));
                    smartSensorCollector.send(listEvent);
                }

                @Override
                public void onFollowTabClick() {
                    // The click is sent even when the activity is gone; the Follow category opens
                    // only if the activity still exists.
                    smartSensorCollector.send(getSmartSensorComponent().getClickEvents().createFollowTabClick(fragment.getDetailId()));

                    androidx.fragment.app.c activity = fragment.getLifecycleActivity();
                    if (activity != null) {
                        HomeActivity.startWithCategory(activity, StreamCategory.Follow.INSTANCE);
                    }
                }
            });

            followStickerViewHolder.setOnSearchClickListener(view -> {
                // The search view's own ActionEvent is sent before SearchThemeActivity starts.
                smartSensorCollector.send(ActionEvent.from(view));
                androidx.fragment.app.c activity = fragment.getLifecycleActivity();
                if (activity != null) {
                    SearchThemeActivity.start(activity);
                }
            });

            // Binding comes after the listeners are set, so any callbacks fired during bind use
            // the listeners for this row.
            followStickerViewHolder.bind(themeRelated);

        } else if (holder instanceof LinkedViewHolder) {

            LinkedContents.Extra extra = (LinkedContents.Extra) items.get(position);
            LinkedViewHolder linkedViewHolder = (LinkedViewHolder) holder;
            // Intent and URL clicks both send the clicked view's ActionEvent, then go to
            // onIntentOpen or onFollowOpen.
            linkedViewHolder.bind(extra, new LinkedViewHolder.Listener() {
                @Override
                public void onIntentClick(View view, Intent intent) {
                    smartSensorCollector.send(ActionEvent.from(view));
                    eventListener.onIntentOpen(intent);
                }

                @Override
                public void onUrlClick(View view, String url) {
                    smartSensorCollector.send(ActionEvent.from(view));
                    eventListener.onFollowOpen(url);
                }
            });
        } else if (holder instanceof AllFailedViewHolder) {
            AllFailedViewHolder allFailedViewHolder = (AllFailedViewHolder) holder;
            // Both failed holders show the shared loadError, so the same error reaches whichever
            // failed row is visible.
            allFailedViewHolder.bind(loadError);
        } else if (holder instanceof FailedViewHolder) {
            FailedViewHolder failedViewHolder = (FailedViewHolder) holder;
            failedViewHolder.bind(loadError);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The border shows only when linked rows exist.
            footerViewHolder.setBorderVisible(!linkedContents.isEmpty());

            footerViewHolder.setCompact(this.detailLoaded);
        }
    }

    private void logQuriosityClick(View view, QuriosityArticle item) {
        // Builds a list-module click log for the Quriosity row, using the page name, the detail
        // id, the "st_excs" element and the second-recommend option.
        UserActionEventBuilder builder = new UserActionEventBuilder(item.getContentType());
        builder.setContentId(item.getContentId());
        builder.setModuleType("list");
        builder.setElement(fragment.getPageName(), fragment.getDetailId(), "st_excs", ElementIdMap.Option.SECOND_RECOMMEND);
        userActionLogger.bindClickLog(view, builder.build(), true);
    }

    private void reportFollowChange(String prevCategory, int position, FollowStatus followStatus) {

        // The position is sent 1-based, as a follow or an unfollow event depending on the new
        // status.
        if (followStatus.isFollow()) {
            SmartSensor.send(SmartSensorComponent.SensorEventFactory.follow(
                    prevCategory,
                    position + 1,
                    followStatus.getId()
            ));
        } else {
            SmartSensor.send(SmartSensorComponent.SensorEventFactory.unfollow(
                    prevCategory,
                    position + 1,
                    followStatus.getId()
            ));
        }
    }

    // 現在の状態から表示項目を組み立て、必要なら差分を通知する
    private synchronized void updateItems(boolean isItemsNotify) {
        // For example, with an article, a unit id, no state and linked rows [x, y], newItems
        // becomes [article, YDN_BANNER_AD, LABEL, x, y, FOOTER].
        final List<Object> newItems = new ArrayList<>();

        // While loading everything, the rows are the loading header alone, or the article alone
        // once one is set; either failure shows just the failure row.
        if (pacificArticle == null && loadState == Data.ALL_LOADING) {
            newItems.add(loadState);
        } else if (loadState == Data.ALL_LOADING) {
            newItems.add(pacificArticle);
        } else if (loadState == Data.ALL_FAILED || loadState == Data.HTML_FAILED) {
            newItems.add(loadState);
        } else {
            newItems.add(pacificArticle);
            if (ydnAdUnitId != null) {
                newItems.add(Data.YDN_BANNER_AD);
            }

            // The linked loading row appears only while no linked rows exist; once setItems
            // supplies rows, they are shown even though the state is still LINKED_LOADING.
            if (linkedContents.isEmpty() && loadState == Data.LINKED_LOADING) {
                newItems.add(Data.LABEL);
                newItems.add(loadState);
            } else if (loadState == Data.LINKED_FAILED) {
                newItems.add(Data.LABEL);
                newItems.add(loadState);
            } else {
                newItems.add(Data.LABEL);
                newItems.addAll(linkedContents);
            }
            newItems.add(Data.FOOTER);
        }

        // The diff compares a copy of the old rows, because items is cleared and refilled in place
        // before the result is dispatched.
        DiffUtil.DiffResult diffResult = isItemsNotify ? DiffUtil.calculateDiff(new ItemDiffCallback(new ArrayList<>(this.items), newItems)) : null;

        this.items.clear();
        this.items.addAll(newItems);

        // Sensor items are rebuilt from the new rows so that their positions match before the
        // sensor is refreshed.
        displayItems.clear();
        displayItems.addAll(buildSensorItems());

        if (!displayItems.isEmpty()) {
            refreshSensor();
        }

        // Dispatching after items is replaced means the adapter already reports the new rows when
        // RecyclerView applies the updates.
        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Listener handed to banner holders; both callbacks do nothing once the fragment has no
     * context.
     */
    private final AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdLoaded() {
            if (fragment.getContext() == null) return;

            ListEvent listEvent = ListEvent.create(getSmartSensorComponent().getPage(), getSmartSensorComponent().getPageParams(),
                    getSmartSensorComponent().getItemFactory().getBannerTarget());
            // A successful load sends the banner list event, then refreshes the sensor.
            smartSensorCollector.send(listEvent);

            refreshSensor();
        }

        @Override
        public void onAdFailed() {
            if (fragment.getContext() == null) return;

            // Clearing the unit id and rebuilding with a diff removes the banner row; later
            // rebuilds leave it out until a unit id is set again.
            setYdnAdUnitId(null);
            updateItems(true);
        }
    };

    /**
     * Both pair comparisons use equals, so an equal row counts as the same row with unchanged
     * content, and an unequal one counts as different.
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
            // a() returns the size of the new list and b() the size of the old list.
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
     * Marker rows placed in items and in loadState; since they are enum constants, the identity
     * checks in d and updateItems are reliable.
     */
    private enum Data {
        ALL_LOADING, ALL_FAILED, HTML_FAILED, LINKED_LOADING, LINKED_FAILED, LABEL, FOOTER, YDN_BANNER_AD
    }
}
