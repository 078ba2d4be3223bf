/*
 * Fragment that shows the push notification list. onCreateView binds the views and starts loading.
 * Each load cancels the previous request, shows the loading state, fetches the list off the main
 * thread and renders it on the main thread as list, empty or error. Pull-to-refresh and the reload
 * button both restart loading. Clicking an item opens an article or the browser and marks it read.
 * Errors whose cause is an ApiException are reported to the screen tracker.
 */
package jp.co.weltalin.android.yjtop.push;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.domain.model.PushList;

import common.ApiException;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import common.ArticleNavigator;
import common.BadgePreferences;
import common.BaseFragment;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import common.PushListAdapter;
import common.PushListRepository;
import common.ReadHistory;
import common.ReadHistoryStore;
import common.RefreshLayout;
import common.RequestHandle;
import common.ResponseObserver;
import common.ScreenTracker;

public class PushListFragment extends BaseFragment implements RefreshLayout.OnRefreshListener {

    /**
     * Shared with each adapter and exposed through getScreenTracker; tracking runs from onResume
     * until onPause.
     */
    private final ScreenTracker screenTracker = new ScreenTracker();

    @BindView View mListView;
    @BindView View mLoadingView;
    @BindView View mEmptyView;
    @BindView View mErrorView;
    @BindView RecyclerView mList;
    @BindView RefreshLayout mSwipeRefreshLayout;

    /**
     * Handle of the running fetch; null when no fetch is in flight.
     */
    private RequestHandle subscription;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_list, container, false);

        setupViews(view);
        loadPushList();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled first, since its callbacks render into the views that
        // rebindViews(null) then clears.
        cancelRequest();

        rebindViews(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        screenTracker.startTracking(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        screenTracker.stopTracking();
    }

    @Override
    public void onRefresh() {
        loadPushList();
    }

    @OnClick public void onClickReload() {
        loadPushList();
    }

    private void setupViews(View view) {
        rebindViews(view);

        mList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // With no item animator, a replaced adapter or a changed row redraws without animation.
        mList.setItemAnimator(null);
        mList.setHasFixedSize(true);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.home_swipe_refresh_dark, R.color.home_swipe_refresh_light,
                R.color.home_swipe_refresh_dark, R.color.home_swipe_refresh_light);
    }

    /**
     * Unbinds any earlier binding before binding again; a null view only unbinds, as onDestroyView
     * relies on.
     */
    private void rebindViews(View view) {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
        }
    }

    private void loadPushList() {
        cancelRequest();
        // During a pull-to-refresh the spinner is already visible, so showLoading keeps the
        // current state instead of switching to loading.
        showLoading();

        boolean isLoggedIn = DomainRegistry.getInstance().getLoginService().isLoggedIn();
        // The logged-in flag picks the endpoint and is also passed to the repository.
        String pushListEndpoint = isLoggedIn ? "https://pushlist-api.example/v1/auth/notifications"
                : "https://pushlist-api.example/v1/notifications";
        PushListRepository repo = new PushListRepository(DomainRegistry.getInstance());

        subscription = repo
            .fetchPushList(getActivity().getApplicationContext(), pushListEndpoint, isLoggedIn)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(new ResponseObserver<PushList>() {
                @Override
                public void onNext(PushList pushList) {
                    PushListFragment.this.renderPushList(pushList);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // The error state is rendered first, then the cause is checked for tracking.
                    PushListFragment.this.renderPushList(null);
                    PushListFragment.this.handleError(throwable);
                }
            });
    }

    private void cancelRequest() {
        if (subscription == null) {
            return;
        }
        subscription.cancel();
        subscription = null;
    }

    private void showLoading() {
        // Skipping the loading view here avoids hiding the list behind it while the swipe spinner
        // is showing.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            showState(ContentState.LOADING);
        }
    }

    private void renderPushList(PushList pushList) {
        // Stops the refresh spinner on success and failure alike.
        mSwipeRefreshLayout.setRefreshing(false);

        if (pushList == null) {
            showState(ContentState.ERROR);
        } else if (pushList.isEmpty()) {
            showState(ContentState.EMPTY);
        } else {
            showState(ContentState.LIST);

            // Each load creates a new adapter, replacing any earlier one.
            mList.setAdapter(new PushListAdapter(getContext(), pushList, screenTracker, new PushListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, PushList.Item item) {
                    PushListFragment.this.onItemClick(position, item);
                }
            }));
        }

        // The badge update time is saved only for a non-empty list; a null or empty result leaves
        // it unchanged.
        if (pushList != null && !pushList.isEmpty()) {
            new BadgePreferences(getActivity().getApplicationContext()).setUpdateTime(BadgePreferences.BadgeType.PUSH_LIST, pushList.badgeUpdateTime);
        }
    }

    private void handleError(Throwable throwable) {
        // Only the wrapped cause is checked; a throwable that is itself an ApiException, or that
        // has any other cause, is not tracked.
        Throwable cause = throwable.getCause();
        if (!(cause instanceof ApiException)) {
            return;
        }

        ApiException pushListException = (ApiException) cause;
        screenTracker.trackError(pushListException.getErrorInfo());
    }

    private void onItemClick(int position, PushList.Item item) {
        // Reservation items do nothing on click and are not marked read.
        if (item.openModule == PushList.Item.OpenModule.RESERVATION) {
            return;
        }

        // An article opens natively only when it is flagged isPacific and has a non-empty id.
        // Otherwise any item with a url opens in the browser, and an item with neither does
        // nothing.
        if (item.openModule == PushList.Item.OpenModule.ARTICLE
                && item.isPacific && !TextUtils.isEmpty(item.pacificId)) {
            ArticleNavigator.open(getContext(), item.pacificId, item.articleSource);

        } else if (!TextUtils.isEmpty(item.url)) {
            BrowserActivity.start(getContext(), item.url);
        }

        // Read marking depends only on the url, so an article opened natively is still marked when
        // it also has a url. The adapter's ˊ is then called with the clicked position.
        if (!TextUtils.isEmpty(item.url)) {
            markAsRead(item);

            mList.getAdapter().ˊ(position);
        }
    }

    private void markAsRead(PushList.Item item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        ReadHistoryStore.getInstance().add(ReadHistory.fromUrl(item.url));
    }

    private void showState(ContentState state) {
        // All four views are hidden first so that exactly one is visible after the switch;
        // INVISIBLE keeps their layout space.
        mListView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
        switch (state) {
            case LIST: {
                mListView.setVisibility(View.VISIBLE);
                break;
            }
            case LOADING: {
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            }
            case EMPTY: {
                mEmptyView.setVisibility(View.VISIBLE);
                break;
            }
            case ERROR: {
                mErrorView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public ScreenTracker getScreenTracker() {
        return screenTracker;
    }

    private enum ContentState {
        LIST,
        LOADING,
        EMPTY,
        ERROR
    }
}
