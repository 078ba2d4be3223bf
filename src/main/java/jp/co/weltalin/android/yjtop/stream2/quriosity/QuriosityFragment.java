/*
 * Base fragment for a feed tab that shows articles, extras, top links, trend persons and ads in
 * one RecyclerView through a StreamAdapter. onAttach builds every collaborator from the swappable
 * factory. After that, the controller pushes data back through the view-interface methods, and
 * each of them forwards straight to the adapter. Taps reach the fragment through the adapter
 * listener, which may log a user action and then opens either an in-app article detail screen or a
 * browser. onResume decides whether to load, using the network status and the category store's
 * per-category refresh flag.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen;
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration;
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollLinearLayoutManager;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.domain.model.AdList;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityExtra;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;
import jp.co.weltalin.android.yjtop.domain.model.TopLink;
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList;
import jp.co.weltalin.android.yjtop.home.event.LoadEvent;
import jp.co.weltalin.android.yjtop.home.StreamTabSource;
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity;
import jp.co.weltalin.android.yjtop.pacific.TimeLogHolder;

public abstract class QuriosityFragment extends Fragment implements QuriosityView2, ScreenProvider<ServiceScreen>, TrendPersonListener {

    /**
     * Assigned in onCreateView and set to null in onDestroyView, so scrollToTop must only run
     * while the view exists.
     */
    protected RecyclerView recyclerView;

    /**
     * Public so it can be replaced before onAttach, which is where every collaborator except the
     * adapter and the font settings is taken from it.
     */
    public QuriosityFactory defaultFactory = new DefaultQuriosityFactory();

    private StreamAdapter adapter;
    private ServiceLogger2<ServiceScreen> presenterHolder;
    private QuriosityController controller;
    private DomainRegistry settingsSource;
    /**
     * Set by subclasses through setRefreshPending. onResume consumes it once, hiding the adapter's
     * visible state and then clearing the flag.
     */
    private boolean refreshPending;
    private StreamStateHolder categoryStore;
    private NetworkStatus networkStatus;
    private StreamTabSource tabSource;


    /**
     * Handed to the adapter when it is created in onCreateView. Each callback routes to the
     * fragment's open and log helpers or to the controller.
     */
    public StreamAdapter.AdapterListener listener = new StreamAdapter.AdapterListener() {

        @Override
        public void onRetryClick() {
            QuriosityFragment.this.onRetryClick();
        }

        @Override
        public void onArticleClick(@NonNull QuriosityArticle article, boolean isRead) {
            // A user action with item "article" is sent only when the adapter reports the article
            // as read; navigation happens in either case.
            if (isRead) {
                logUserAction(article.getContentType(), article.getContentId(), article.getTimelineId(), "article");
            }
            // An article opens in the in-app detail screen only if it is optimized content and its
            // service id passes the checker. The service id is passed as the cp argument. Any
            // other article goes to the browser.
            if (article.isOptimizedContent() && OptimizedContentChecker.isValidServiceId(article.getServiceId())) {
                openArticleDetail(article.getUrl(), article.getContentId(), article.getServiceId());
            } else {
                openBrowser(article.getUrl());
            }
        }

        @Override
        public void onTopLinkClick(@NonNull TopLink topLink) {
            // TextUtils.isEmpty is true for both null and "", so a top link without a URL does
            // nothing.
            if (!TextUtils.isEmpty(topLink.getUrl())) {
                openBrowser(topLink.getUrl());
            }
        }

        @Override
        public void onAdClick(@NonNull AdData data) {
            openBrowser(data.getData().getLandingPageUrl());
        }

        @Override
        public void onUrlClick(@NonNull String url) {
            // Unlike openBrowser, this path does not add the URL to VisitedList, and it does
            // nothing when the fragment has no context.
            Context context = getContext();
            if (context != null) {
                startActivity(BrowserIntents.createIntent(context, url));
            }
        }

        @Override
        public void onLoadNextPage() {
            controller.loadNextPage();
        }

        @Override
        public void onArticleLongPress(QuriosityArticle article) {
            // The long press is logged under this screen's name before the share menu is built
            // from the article's title, URL and cp.
            controller.logArticleLongPress(getScreenName(), article);
            ContextMenuDialogFragment.newInstance(new ContextMenuDialogFragment.NewsShareData(article.getTitle(), article.getUrl(), article.getCp()))
                    .show(getParentFragmentManager(), "ContextMenuDialogFragment");
        }
    };

    @Override
    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    @NonNull
    public abstract StreamCategory getCategory();

    @NonNull
    public abstract String getSourceName();

    @NonNull
    public abstract String getTabName();

    @NonNull
    public abstract String getSectionId();

    @NonNull
    public abstract String getContentId();

    @Nullable
    public abstract StreamSource getSectionSource();

    @NonNull
    public abstract String getScreenName();

    @NonNull
    public abstract LoadEvent.Type getLoadEventType();

    public abstract StreamAdapter.LayoutConfig getLayoutConfig();

    @Override
    public ServiceScreen getScreen() {
        return presenterHolder.getScreen();
    }

    protected void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * Empty hook called from the adapter's retry row. Subclasses override it to retry.
     */
    protected void onRetryClick() {
    }

    protected StreamAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The order matters: presenterHolder must exist before the adapter is built in
        // onCreateView and before bind at the end of this method.
        categoryStore = defaultFactory.getCategoryStore();
        settingsSource = defaultFactory.getSettingsSource();
        networkStatus = defaultFactory.getNetworkStatus(this);
        presenterHolder = defaultFactory.getPresenterHolder(getScreenName());
        // The fragment itself is passed twice, along with values from the subclass getters. Those
        // getters must therefore already answer at attach time, before any view exists.
        controller = defaultFactory.createController(this, context, this, getCategory(), getSectionId(), getSourceName(), getLoadEventType());
        tabSource = defaultFactory.getTabSource(context);

        presenterHolder.bind(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields, including the adapter and controller, across
        // configuration changes. That is why onCreateView reuses an existing adapter.
        this.setRetainInstance(true);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.base_recyclerview, container, false);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomSmoothScrollLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new FeedItemDecoration(getContext()));
        KisekaeSettings.Companion.getInstance().applyTo(recyclerView);

        // The adapter is built only once per retained instance. A recreated view gets the same
        // adapter and keeps its loaded items.
        if (adapter == null) {
            adapter = defaultFactory.createAdapter(getContext(), this, getTabName(), getLayoutConfig(), getContentId(), listener, presenterHolder);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released and the controller disposed before the RecyclerView drops its
        // adapter reference.
        adapter.release(tabSource, TimeLogHolder.instance());

        controller.dispose();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();
        adapter.onPause();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onResume() {
        super.onResume();
        controller.onResume();
        float fontScale = getResources().getConfiguration().fontScale;
        // The app's font setting applies only when the system font scale is exactly 1.0. For
        // example, with a scale of 1.15 the type is DEFAULT whatever the user chose in the app.
        FontSizeType fontSizeType = fontScale == 1.0f ? defaultFactory.getSettings().getFontSizeType() : FontSizeType.DEFAULT;
        // A full rebind happens only when the font type actually changed.
        if (!adapter.getFontSize().equals(fontSizeType)) {
            adapter.setFontSize(fontSizeType);
            adapter.notifyDataSetChanged();
        }
        adapter.onResume();

        if (refreshPending) {
            adapter.setVisibleState(false);
            refreshPending = false;
        }

        // The load receives the category's stored refresh flag, which is then cleared. For
        // example, if the flag was true, load(true) runs once and later resumes pass false until
        // the store sets the flag again.
        if (networkStatus.shouldRefresh()) {
            controller.load(categoryStore.needsRefresh(getCategory()));
            categoryStore.setNeedsRefresh(getCategory(), false);
        }
    }

    @Override
    public void setVisibleState(boolean visibility) {
        adapter.setVisibleState(visibility);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This method can be called before onAttach or onCreateView, so adapter and networkStatus
        // may still be null. A non-null networkStatus means onAttach has run, so controller has
        // been set as well.
        if (adapter != null) {
            adapter.onUserVisibleChanged();
        }

        if (networkStatus != null && networkStatus.isAvailable()) {
            controller.load(false);
        }
    }

    private void logUserAction(ShannonContentType contentType,
                               String contentId, String timelineId, String item) {
        // The link part combines the subclass content id and screen name with the item label. The
        // content and timeline ids come from the clicked article.
        settingsSource.getUserActionLogger().send(new UserActionLogBuilder(settingsSource).contentType(contentType.getValue())
                .contentId(contentId)
                .link(getContentId(), getScreenName(), item, null)
                .timelineId(timelineId)
                .build());
    }

    @Override
    public void setStatusCode(int statusCode) {
        adapter.setStatusCode(statusCode);
    }

    @Override
    public void onLoadRetry() {
        adapter.onLoadRetry();
    }

    @Override
    public void loadSection() {
        adapter.loadSection(getSectionSource());
    }

    @Override
    public void showArticles(List<QuriosityArticle> articles) {
        adapter.setArticles(articles);
    }

    @Override
    public void showExtras(List<QuriosityExtra> adExtras) {
        adapter.setExtras(adExtras);
    }

    @Override
    public void onLoadStart() {
        adapter.onLoadStart();
    }

    @Override
    public void showTopLinks(List<TopLink> topLinks) {
        adapter.setTopLinks(topLinks);
    }

    @Override
    public void showTrendPersons(TrendPersonList trendPersons) {
        adapter.showTrendPersons(trendPersons);
    }

    @Override
    public boolean canLoadMore() {
        return adapter.canLoadMore();
    }

    @Override
    public void showAds(AdList ads) {
        adapter.setAds(ads);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        adapter.setLoading(refreshing);
    }

    @Override
    public void onRefresh() {
        adapter.onRefresh();
    }

    @Override
    public void scrollToTop() {
        // This dereferences the field without a check, so it must only be called between
        // onCreateView and onDestroyView.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onViewEvent(boolean visible, long time, String itemId) {
        // Page-view logging goes to the screen object held by presenterHolder.
        getScreen().logPageView(visible, time, itemId);
    }

    private void openArticleDetail(String url, String contentId, String cp) {
        // Both open helpers record the URL's key in VisitedList before starting the activity, so
        // the link can be shown as visited.
        VisitedList.getInstance().add(VisitedList.toKey(url));
        startActivity(ArticleDetailActivity.createIntent(getContext(), contentId, cp, getScreenName()));
    }

    private void openBrowser(String url) {
        VisitedList.getInstance().add(VisitedList.toKey(url));
        startActivity(BrowserIntents.createIntent(getContext(), url));
    }
}
