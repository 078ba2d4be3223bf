/*
 * Fragment for a topics tab that loads top links and headlines together, then ads tied to the
 * headline timestamp, and renders them into a two-span grid RecyclerView. loadData chains
 * loadStream with fetchTopicsCached and keeps one Disposable for the whole chain. It hands
 * LoadEventMessage and LoadEventResult objects of type STREAM_TOPICS to the event bus for start,
 * success, error and clear. A newly loaded response replaces the stored one only when its
 * timestamp differs, and render then pushes all stored responses into TopicsAdapter and sets a
 * status code. Loads start from onResume when the network status asks for a refresh, from
 * setUserVisibleHint when the network is available, and from a RefreshEvent while the tab is
 * visible.
 */
package jp.co.weltalin.android.yjtop.stream2.topics;

import kisekae.KisekaeSettings;

import jp.co.weltalin.android.yjtop.AppSchedulers;

import servicelog.ServiceLogger2;

import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService;

import adparams.AdParamsProvider;

import reactive.Completable;
import reactive.CompletableObserver;
import reactive.Single;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eventbus.EventBus;
import eventbus.Subscribe;

import feed.FeedItemDecoration;
import feed.FollowFeedHost;
import feed.NetworkStatus;
import feed.SeparatorDecoration;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Objects;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.AdRetriever;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.ui.ActionTracker;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager;
import jp.co.weltalin.android.yjtop.domain.model.AdList;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.domain.model.Response;
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;
import jp.co.weltalin.android.yjtop.domain.model.TopLink;
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList;
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine;
import jp.co.weltalin.android.yjtop.home.event.LoadEvent;
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage;
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult;
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog;
import jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity;

import screenprovider.ScreenProvider;

import org.greenrobot.eventbus.ThreadMode;

import activitycallback.ActivityCallback;

import admodel.AdDataModel;

import pair.ResponsePair;

import refresh.RefreshEvent;

import topicsscreen.TopicsPresenter;

import topicslog.TopicsLogger;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class TopicsFragment extends Fragment implements ScreenProvider<TopicsPresenter> {

    /**
     * Assigned in onCreateView and set to null in onDestroyView. getRecyclerView reaches the same
     * view through getView instead.
     */
    public RecyclerView recyclerView;
    private TopicsAdapter adapter;
    private ScreenSizeService screenChecker;
    private ServiceLogger2<TopicsPresenter> presenterHolder;

    private EventBus eventBus;
    /**
     * Last install state seen by onResume, used to detect that the news app was installed or
     * removed while the tab was away.
     */
    private boolean newsAppInstalled;
    private FollowFeedHost topicsRepository;
    /**
     * The three stored responses are what render reads. adsResponse is reset whenever the
     * headlines change, because the ads were requested for the old headline timestamp.
     */
    private Response<TopLink2ndList> topLinksResponse;
    private Response<TopicsHeadLine> headLinesResponse;
    private Response<AdList> adsResponse;

    /**
     * Holds the current load chain. loadData, onPause and clearLoadEvent dispose it, so a new load
     * or a pause cancels the running one.
     */
    private Disposable disposable = Disposables.a();

    /**
     * Package-private so it can be replaced before onAttach and onCreate, where every collaborator
     * is taken from it.
     */
    TopicsFactory topicsFactory = new DefaultTopicsFactory();
    private AdParamsProvider deviceInfo;
    private NetworkStatus networkStatus;
    private AdRetriever adRetriever;

    /**
     * The root view inflated in onCreateView is the RecyclerView, so the cast holds while the view
     * exists.
     */
    private RecyclerView getRecyclerView() {
        return (RecyclerView) getView();
    }

    private Completable fetchTopicsCached() {
        // No ad request is made unless shouldLoad passes: the tab is visible, headlines are
        // present and non-empty, and the device is not a tablet.
        if (!shouldLoad()) {
            return Completable.h();
        }
        Objects.requireNonNull(headLinesResponse);
        // The ad request is keyed to the current headline set by passing that response's timestamp
        // as a string.
        String before = String.valueOf(headLinesResponse.getTimeStamp());

        // The loaded ad response goes to onAdListUpdated, which re-renders only on a new
        // timestamp.
        return adRetriever.loadAds(deviceInfo.getAdUnit(), before, null).G(AppSchedulers.io())
                .y(AppSchedulers.main())
                .n(this::onAdListUpdated)
                .v()
                .z(AppSchedulers.computation());
    }

    private Completable loadStream() {
        // Single.zip waits for both sources and pairs them: first holds the top links and second
        // holds the headlines.
        return Single.zip(
                topLinksSource(), headLinesSource(), ResponsePair::new)
                .G(AppSchedulers.io())
                .y(AppSchedulers.main())
                .n(this::onStreamLoaded)
                .v()
                .z(AppSchedulers.computation());
    }

    private Single<Response<TopLink2ndList>> topLinksSource() {
        // Before onAttach creates the repository, both sources fall back to empty responses, so
        // the zip still gets two values.
        return topicsRepository != null ? topicsRepository.getTopLinks() : Single.just(new Response<>(TopLink2ndList.empty()));
    }

    private Single<Response<TopicsHeadLine>> headLinesSource() {
        return topicsRepository == null ?
                Single.just(Response.empty()) : topicsRepository.getHeadLines();
    }

    private boolean isSingleColumn() {
        // The column count comes from the topics_column_count integer resource, so it can differ
        // by resource qualifiers. A value of 1 means single column.
        return getResources().getInteger(R.integer.topics_column_count) == 1;
    }

    private void onAdListUpdated(Response<AdList> response) {
        // Only an ad response with a new timestamp is stored, and it re-renders without scrolling
        // to the top.
        if (!response.equalTimeStamp(adsResponse)) {
            adsResponse = response;
            render(false);
        }
    }

    /**
     * For example, if only the headlines have a new timestamp, the headlines are replaced, the ads
     * are cleared and render(true) scrolls to the top. If neither timestamp changed, nothing is
     * re-rendered and success is reported right away.
     */
    private void onStreamLoaded(ResponsePair<Response<TopLink2ndList>, Response<TopicsHeadLine>> pair) {
        boolean changed = false;

        Objects.requireNonNull(pair.first);
        Objects.requireNonNull(pair.second);
        if (!pair.first.equalTimeStamp(topLinksResponse)) {
            topLinksResponse = pair.first;
            changed = true;
        }

        if (!pair.second.equalTimeStamp(headLinesResponse)) {
            headLinesResponse = pair.second;
            // The stored ads belonged to the previous headlines, so they are dropped. The
            // following fetchTopicsCached step requests ads for the new timestamp.
            adsResponse = null;
            changed = true;
        }

        if (changed) {
            render(true);
        } else {
            eventBus.j(LoadEventResult.success(LoadEvent.Type.STREAM_TOPICS, true));
        }
    }

    private void clearLoadEvent() {
        // Disposes the current chain and hands a clear result for STREAM_TOPICS to the event bus.
        disposable.dispose();
        eventBus.j(LoadEventResult.clear(LoadEvent.Type.STREAM_TOPICS));
    }

    private boolean shouldLoad() {
        return getUserVisibleHint() && (headLinesResponse != null && !headLinesResponse.isEmpty()) && !screenChecker.isTablet();
    }

    private boolean isNewsAppInstalled() {
        // A non-null resolveActivity result means some installed activity handles newsAppIntent.
        // This requires the fragment to be attached to an activity.
        return getActivity().getPackageManager().resolveActivity(newsAppIntent, 0) != null;
    }

    private ServiceLogger2<TopicsPresenter> getPresenterHolder() {
        // Created lazily because getPresenter, onAttach and onCreate may each be the first to need
        // it. The first caller creates it and later callers share it.
        if (presenterHolder == null) {
            presenterHolder = topicsFactory.createPresenterHolder();
        }
        return presenterHolder;
    }

    private void loadData() {
        // Any previous chain is disposed first, so at most one load runs at a time.
        disposable.dispose();
        // fetchTopicsCached is passed as a method reference rather than called here, so its
        // shouldLoad check and headline timestamp are not read while the chain is built.
        loadStream().j(Completable.l(this::fetchTopicsCached))
                .F(AppSchedulers.io())
                .y(AppSchedulers.main())
                .p(this::clearLoadEvent)
                .a(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Keeping the subscription lets a later dispose cancel this chain. The
                        // start message goes out as soon as the chain is subscribed.
                        disposable = d;
                        eventBus.j(new LoadEventMessage(LoadEvent.Type.STREAM_TOPICS));
                    }

                    @Override
                    public void onComplete() {
                        eventBus.j(LoadEventResult.success(LoadEvent.Type.STREAM_TOPICS, true));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        eventBus.j(LoadEventResult.error(LoadEvent.Type.STREAM_TOPICS, e));
                        // After an error, the status code is recomputed only if the adapter
                        // already reports a load error.
                        if (adapter.hasLoadError()) {
                            updateStatusCode();
                        }
                    }
                });
    }

    private void updateStatusCode() {
        boolean isError = adapter.hasLoadError();
        boolean isIncomplete = headLinesResponse != null && headLinesResponse.body() == null;

        // Checked in this order. Either response missing gives -1. Otherwise, an adapter load
        // error gives -2, and a headline response with a null body gives -3. Anything else gives
        // -4. For example, stored top links, a headline response with a null body and no adapter
        // error give -3.
        if (topLinksResponse == null || headLinesResponse == null) {
            adapter.setStatusCode(-1);
        } else if (isError) {
            adapter.setStatusCode(-2);
        } else if (isIncomplete) {
            adapter.setStatusCode(-3);
        } else {
            adapter.setStatusCode(-4);
        }
    }

    private void scrollToTop() {
        getRecyclerView().smoothScrollToPosition(0);
    }

    private void render(boolean scroll) {
        TopLink2ndList linklist = topLinksResponse == null ? null : topLinksResponse.body();
        // Only the Topics category entry of the top-link list reaches the adapter. Null responses
        // or bodies are passed on as null.
        adapter.setTopLinks(linklist == null ? null : linklist.get(StreamCategory.Topics.INSTANCE));
        adapter.setHeadLines(headLinesResponse == null ? null : headLinesResponse.body());
        adapter.setAds(adsResponse != null ? adsResponse.body() : null);
        // The adapter is marked loaded before the status code is derived.
        adapter.setLoaded(true);
        updateStatusCode();
        // Only a changed stream scrolls to the top. Ad updates call render(false) so the reading
        // position is kept.
        if (scroll) {
            scrollToTop();
        }
    }

    @Override
    public TopicsPresenter getPresenter() {
        return getPresenterHolder().get();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Until this runs, topicsRepository is null and loadStream gets empty fallback responses.
        topicsRepository = topicsFactory.createFollowFeedHost(context);
        getPresenterHolder().attach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the adapter and the stored responses across configuration
        // changes, so the adapter is built only once.
        this.setRetainInstance(true);

        if (adapter == null) {
            adapter = topicsFactory.createAdapter(this, listener, getPresenterHolder());
        }

        // The adapter gets the install state read from the package manager when the fragment is
        // created.
        adapter.setNewsAppInstalled(isNewsAppInstalled());

        // These collaborators must be set before onResume and onCreateView use them.
        eventBus = topicsFactory.getEventBus();
        screenChecker = topicsFactory.getScreenChecker();
        deviceInfo = topicsFactory.getDeviceInfo();
        networkStatus = topicsFactory.getNetworkStatus(this);
        adRetriever = topicsFactory.getAdRetriever();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.base_recyclerview, container, false);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        // The grid always has two spans. SpanSizeLookup makes every item full width in
        // single-column mode.
        GridLayoutManager layoutManager = new CustomSmoothScrollGridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(adapter, isSingleColumn()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.j(new FeedItemDecoration(getContext()));
        // A separator decoration is added only for multi-column layouts, as an anonymous subclass
        // with a start offset of 1 and an end offset of 0.
        if (!isSingleColumn()) {
            recyclerView.j(new SeparatorDecoration(getContext(), screenChecker.isTablet()) {
                @Override
                public int getStartOffset() {
                    return 1;
                }

                @Override
                public int getEndOffset() {
                    return 0;
                }
            });
        }
        // Compact mode is on for every non-tablet device.
        adapter.setCompactMode(!screenChecker.isTablet());
        adapter.setSingleColumn(isSingleColumn());

        KisekaeSettings.getInstance().apply(recyclerView);
        recyclerView.setAdapter(adapter);
        // The top inset reaches the presenter holder only when the host activity implements
        // ActivityCallback.
        if (getActivity() instanceof ActivityCallback) {
            ActivityCallback activity = (ActivityCallback) getActivity();
            getPresenterHolder().setTopInset(activity.getTopInset());
        }
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Only the view's reference to the adapter is dropped. The retained adapter is reused
            // by the next onCreateView.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        // A refresh event received while the tab is not visible is ignored.
        if (!getUserVisibleHint()) {
            return;
        }

        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.p(this);
        // Cancels any in-flight load so its results do not arrive while the fragment is paused.
        disposable.dispose();
        adapter.onPause();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onResume() {
        super.onResume();
        float fontScale = getResources().getConfiguration().fontScale;
        // Same font rule as other stream tabs: the app setting is used only at a system font scale
        // of exactly 1.0, and otherwise DEFAULT.
        FontSizeType fontSizeType = fontScale == 1.0f ? DomainRegistry.getInstance().getAppComponent().getSettingsComponent().getFontSizeType() : FontSizeType.DEFAULT;
        if (!adapter.getFontSize().equals(fontSizeType)) {
            adapter.setFontSize(fontSizeType);
            adapter.notifyDataSetChanged();
        }

        adapter.onResume();

        // Install state is checked on each resume. A change updates the adapter and marks it not
        // loaded.
        boolean tempInstalled = isNewsAppInstalled();
        if (tempInstalled != newsAppInstalled) {
            newsAppInstalled = tempInstalled;
            adapter.setNewsAppInstalled(newsAppInstalled);
            adapter.setLoaded(false);
        }

        if (networkStatus.shouldRefresh()) {
            loadData();
        }

        eventBus.n(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This method can be called before onCreate, so adapter and networkStatus may still be
        // null. The guards skip those steps.
        if (adapter != null) {
            adapter.onUserVisibleChanged();
        }

        if (networkStatus != null && networkStatus.isAvailable()) {
            loadData();
        }
    }

    /**
     * Maps each position to one or two of the grid's two spans.
     */
    private static class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final TopicsAdapter adapter;
        private final boolean singleColumn;

        SpanSizeLookup(TopicsAdapter adapter, boolean singleColumn) {
            this.adapter = adapter;
            this.singleColumn = singleColumn;
        }

        @Override
        public int getSpanSize(int position) {
            // In single-column mode every item spans both columns, whatever its view type.
            if (singleColumn) return 2;
            // For example, in multi-column mode two consecutive items of view type 1 share one
            // row, and any other type takes a full row.
            int viewType = adapter.getItemViewType(position);

            if (viewType == 1) { // half span
                return 1;
            } else { // full span
                return 2;
            }
        }
    }

    /**
     * Click callbacks handed to the adapter when it is created in onCreate.
     */
    final TopicsAdapter.TopicsListener listener = new TopicsAdapter.TopicsListener() {

        @Override
        public void onHeadLineClick(TopicsHeadLine.HeadLine headLine, long timeStamp) {
            // The headline is logged with fixed strings and its slk value, tracked as visited by
            // id, and then opened in the topics detail screen with the TOPICS_TAB origin.
            new TopicsLogger().log(headLine, "list-tp", "st_tp", headLine.getSlk());
            ActionTracker.getInstance().track(VisitedList.create(headLine.getId()));
            Intent intent = TopicsDetailActivity.createIntent(getContext(), headLine.getId(), headLine.getShare().getUrl(), StayingTimeLog.Origin.TOPICS_TAB.value);
            getActivity().startActivity(intent);
        }

        @Override
        public void onNewsAppClick(boolean newsAppInstalled) {
            // The adapter supplies the install state. When the app is installed its intent is
            // launched, otherwise the browser opens NewsWebPage.TOP.
            if (newsAppInstalled) {
                startActivity(newsAppIntent);
            } else {
                startActivity(BrowserIntents.createIntent(getContext(), NewsWebPage.TOP.getUrl()));
            }
        }

        @Override
        public void onTopLinkClick(@NonNull TopLink topLink) {
            // A top link with a null or empty URL is ignored.
            if (!TextUtils.isEmpty(topLink.getUrl())) {
                ActionTracker.getInstance().track(VisitedList.create(topLink.getUrl()));
                startActivity(BrowserIntents.createIntent(getContext(), topLink.getUrl()));
            }
        }

        @Override
        public void onAdClick(@NonNull AdDataModel data) {
            // The ad URL is tracked as visited before the browser opens.
            ActionTracker.getInstance().track(VisitedList.create(data.getUrl()));
            startActivity(BrowserIntents.createIntent(getContext(), data.getUrl()));
        }

        @Override
        public void onUrlClick(@NonNull String url) {
            Context context = getContext();
            // Does nothing when the fragment has no context, and the URL is not tracked as
            // visited.
            if (context != null) {
                startActivity(BrowserIntents.createIntent(context, url));
            }
        }
    };

    /**
     * One static intent, with a fixed target package and data URI, serves both isNewsAppInstalled
     * and the launch in onNewsAppClick.
     */
    private static final Intent newsAppIntent = new Intent()
            .setPackage("jp.co.weltalin.android.news")
            .setData(Uri.parse("yjnews://l/top/?.src=yjapp"));
}
