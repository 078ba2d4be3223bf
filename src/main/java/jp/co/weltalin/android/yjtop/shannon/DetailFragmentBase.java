/*
 * Drives an article detail screen: a RecyclerView whose adapter holds the article WebView followed
 * by linked contents, ads and related theme items, with the host activity's header search bar and
 * a footer of back, forward, favorites, share, home and scroll-to-top buttons. onAttach pulls
 * collaborators from dependencyFactory, onCreate reads and validates the service ID, onCreateView
 * binds views and builds the adapter, page controller, clipboard helper and voice search, and each
 * onResume reloads linked contents once a subclass has called setArticle. Every navigation away
 * goes through dispatchTravelLog, which starts the target activity and records it in the shared
 * travel log history that the back key and forward button walk. Subscriptions are gathered in one
 * container and handed to disposeSubscriptions on pause, view destruction and each reload, while
 * staying time and screen events are logged across the lifecycle.
 */
package jp.co.weltalin.android.yjtop.shannon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ads.AdOuthouseService;
import jp.co.weltalin.android.ads.model.NativeAd;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.ad.AdListLoader;
import jp.co.weltalin.android.yjtop.application.pacific.PacificArticleRepository;
import jp.co.weltalin.android.yjtop.application.search.BcookieLoader;
import jp.co.weltalin.android.yjtop.application.search.SearchHistoryUseCase;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.clipboard.ClipboardHelper;
import jp.co.weltalin.android.yjtop.clipboard.ClipboardSearchView;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.CheckUtils;
import jp.co.weltalin.android.yjtop.common.PermissionChecker;
import jp.co.weltalin.android.yjtop.common.PermissionHelper;
import jp.co.weltalin.android.yjtop.common.PermissionResultListener;
import jp.co.weltalin.android.yjtop.common.ViewUtils;
import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.DialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.PermissionActivity;
import jp.co.weltalin.android.yjtop.common.ui.AnalyticsTracker;
import jp.co.weltalin.android.yjtop.common.ui.CommonUiUtils;
import jp.co.weltalin.android.yjtop.config.AdSlotConfig;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ActionLogEvent;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ElementIdMap;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.AdList;
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents;
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle;
import jp.co.weltalin.android.yjtop.domain.model.PacificArticleOffset;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.Response;
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated;
import jp.co.weltalin.android.yjtop.domain.repository.AdRepository;
import jp.co.weltalin.android.yjtop.domain.search.SearchRequest;
import jp.co.weltalin.android.yjtop.domain.travellog.AdTravelLog;
import jp.co.weltalin.android.yjtop.domain.travellog.ArticleTravelLog;
import jp.co.weltalin.android.yjtop.domain.travellog.BrowserTravelLog;
import jp.co.weltalin.android.yjtop.domain.travellog.TravelLogInfo;
import jp.co.weltalin.android.yjtop.domain.url.UrlClassifier;
import jp.co.weltalin.android.yjtop.domain.util.CalendarHelper;
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.infrastructure.request.RequestBuilder;
import jp.co.weltalin.android.yjtop.infrastructure.request.RequestBuilderFactory;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeManager;
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException;
import jp.co.weltalin.android.yjtop.pacific.FooterScrollListener;
import jp.co.weltalin.android.yjtop.pacific.LoginNavigator;
import jp.co.weltalin.android.yjtop.pacific.PacificActions;
import jp.co.weltalin.android.yjtop.pacific.SocialShareUtils;
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog;
import jp.co.weltalin.android.yjtop.pacific.bridge.LinkUrlParser;
import jp.co.weltalin.android.yjtop.pacific.bridge.PageController;
import jp.co.weltalin.android.yjtop.pacific.bridge.PageControllerFactory;
import jp.co.weltalin.android.yjtop.pacific.view.HeaderView;
import jp.co.weltalin.android.yjtop.search.SearchActivity;
import jp.co.weltalin.android.yjtop.search.SelectAndSearchView;
import jp.co.weltalin.android.yjtop.shannon.view.CustomViewHelper;
import jp.co.weltalin.android.yjtop.shannon.view.ItemAdapter;
import jp.co.weltalin.android.yjtop.smartsensor.logger.EventLogger;
import jp.co.weltalin.android.yjtop.smartsensor.logger.ScreenPresenter;
import jp.co.weltalin.android.yjtop.smartsensor.provider.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.provider.event.EventBuilder;
import jp.co.weltalin.android.yjtop.smartsensor.screen.pacific.PacificScreenEvents;
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleMapper;
import jp.co.weltalin.android.yjtop.stream2.topics.TopicsLogger;
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity;
import jp.co.weltalin.android.yjtop.video.VideoIdUtils;
import jp.co.weltalin.android.yjtop.voice.VoiceSearchManager;
import jp.co.weltalin.android.yjtop.voice.VoiceSearchManagerFactory;

public abstract class DetailFragmentBase extends Fragment implements BaseDialogFragment.DialogListener, PermissionResultListener {

    /**
     * Set in onAttach; loadArticle uses it for linked contents, related theme and item building,
     * and the content-offset callback uses it to parse JSON.
     */
    protected PacificArticleRepository articleRepository;
    private RequestBuilderFactory requestBuilderFactory;
    /**
     * Created in setupRecyclerView during onCreateView, so it is null before the view exists and
     * after a detach without a view; most callers check for null first.
     */
    private ItemAdapter adapter;

    protected PacificArticle article;
    /**
     * These three start as empty strings rather than null so length() and TextUtils.isEmpty checks
     * work before setArticle runs; an empty shareUrl keeps the share button disabled.
     */
    private String htmlContent = "";
    private String shareTitle = "";
    private String shareUrl = "";

    /**
     * Starts as an empty controller so end() and loadUrl() can be called before onCreateView;
     * onDestroyView puts the same empty form back.
     */
    private PageController pageController = PageControllerFactory.createEmpty();
    private ClipboardHelper clipboardHelper;
    /**
     * Replaced with a real manager in onCreateView; onStop and onDestroyView call it whichever
     * form it holds.
     */
    private VoiceSearchManager voiceSearchManager = VoiceSearchManagerFactory.createEmpty();
    private AdListLoader adListLoader;
    private CustomViewHelper customViewHelper;

    /**
     * Resolved once when the fragment is constructed; ad requests read its login state and cookie
     * on every load, and onActivityResult forwards results to it.
     */
    private final LoginService loginManager = DomainRegistry.getInstance().getLoginService();

    /**
     * Both schedulers come from dependencyFactory in onAttach and are applied to the loadArticle
     * pipeline and to search history saves.
     */
    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;
    /**
     * Holds the subscriptions from loadArticle, the first share menu action and header search
     * history saves; disposeSubscriptions operates on it from onPause, onDestroyView and the start
     * of each loadArticle.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read from the "service_id" argument in onCreate; a value rejected by isValidServiceId makes
     * onCreate throw.
     */
    protected String serviceId = "";
    /**
     * The three responses start empty so body() is null until the first load; loadArticle compares
     * their timestamps with fresh results to skip redundant updates, and isEmpty() on this one is
     * sent with the linked contents request.
     */
    protected Response<LinkedContents> linkedContentsResponse = Response.empty();
    private Response<ThemeArticleRelated> themeArticleResponse = Response.empty();
    private Response<AdList> adResponse = Response.empty();

    /**
     * Set in onCreateView and used in onDestroyView to release the bound views.
     */
    private Unbinder unbinder;
    /**
     * All bound fields are null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.shannon_list) protected RecyclerView mRecyclerView;
    @BindView(R.id.footer) View mFooter;
    @BindView(R.id.footer_holder) View mFooterHolder;
    @BindView(R.id.footer_back) ImageButton mFooterBack;
    @BindView(R.id.footer_forward) ImageButton mFooterForward;
    @BindView(R.id.footer_window) ImageButton mFooterWindow;
    @BindView(R.id.footer_bookmark) ImageButton mFooterBookmark;
    @BindView(R.id.footer_share) ImageButton mFooterShare;
    @BindView(R.id.footer_yahoo) ImageButton mFooterYahoo;
    @BindView(R.id.footer_scroll_to_top) ImageView mScrollToTop;
    @BindView(R.id.clipboard_btn) ClipboardSearchView mClipboardSearch;
    @BindView(R.id.select_and_search_btn) SelectAndSearchView mSelectAndSearch;

    /**
     * Belongs to the activity layout, not this fragment's layout, so it is looked up on the
     * activity in onCreateView.
     */
    private HeaderView headerView;
    /**
     * Null until setupRecyclerView creates it, which is why the select-and-search listener and
     * onResume check it before use.
     */
    FooterScrollListener footerScrollListener;

    /**
     * Measures time spent on the content; it is started once linked contents are loaded, and
     * trackStayingTime emits and resets it.
     */
    private final StayingTimeLog stayingTimeLog = new StayingTimeLog();

    /**
     * Created lazily by getSensorRecorder. The header listener reads the field directly;
     * onCreateView has already called getSensorRecorder before any header click can arrive.
     */
    private ScreenPresenter<PacificScreenEvents> sensorRecorder;

    /**
     * onAttach and setupRecyclerView read this, so a replacement factory only takes effect if it
     * is assigned before onAttach.
     */
    protected DependencyFactory dependencyFactory = new DefaultDependencyFactory();

    abstract void refreshContent();
    protected abstract String getPageType();
    public abstract String getPageId();
    public abstract String getSectionId();

    /**
     * Reads the adapter directly, so it is only meaningful after onCreateView has created it.
     */
    protected boolean isItemsEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void onAttach(Context context) {
        // The ad loader's request lambda reads requestBuilderFactory only when a request is built,
        // so it sees the value assigned just above.
        super.onAttach(context);
        requestBuilderFactory = dependencyFactory.getRequestBuilderFactory();
        adListLoader = createAdListLoader();
        articleRepository = dependencyFactory.getPacificArticleRepository();
        observeScheduler = dependencyFactory.getObserveScheduler();
        subscribeScheduler = dependencyFactory.getSubscribeScheduler();

        // The referrer is copied only when the host context implements ScreenProvider; otherwise
        // the recorder keeps whatever referrer it had.
        if (context instanceof ScreenProvider) {
            getSensorRecorder().setReferrer(((ScreenProvider) context).getReferrer());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments serviceId stays "", which then has to pass checkServiceId like any
        // other value.
        if (getArguments() != null) {
            serviceId = getArguments().getString("service_id", "");
        }
        checkServiceId(serviceId);

        // Clears the shared travel log history, so each newly created detail fragment starts with
        // no back or forward entries.
        DomainRegistry.getInstance().getTravelLogHistory().reset();
    }

    /**
     * Throws for any ID that isValidServiceId rejects, not only an empty one, despite the message
     * wording.
     */
    protected void checkServiceId(String serviceId) {
        if (!isValidServiceId(serviceId)) {
            throw new IllegalArgumentException("ServiceID must not be empty");
        }
    }

    /**
     * Subclasses can override this to accept service IDs that the default locator check does not
     * support.
     */
    protected boolean isValidServiceId(String serviceId) {
        return AppServiceLocator.isSupportedService(serviceId);
    }

    /**
     * Subclasses return a search content ID here; null is passed unchanged to the adapter in
     * setupRecyclerView.
     */
    protected String getSearchContentId() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header, page controller, clipboard helper and voice search all need the activity, so
        // a missing one fails fast here.
        final Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Unexpected: activity is null");
        }

        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        // Binding must come before setupRecyclerView, which uses the RecyclerView, footer views
        // and scroll-to-top button.
        unbinder = ButterKnife.bind(this, view);

        headerView = (HeaderView) activity.findViewById(R.id.header);
        headerView.setOnClickListener(createHeaderClickListener());

        setupRecyclerView();

        // Registers the clipboard button with the sensor recorder, which also guarantees
        // sensorRecorder is non-null for the header listener.
        getSensorRecorder().registerView(view.findViewById(R.id.clipboard_btn));

        pageController = createPacificBridge(activity);

        // The root view must be focusable and focused for the key listener to receive the BACK
        // key.
        view.setOnKeyListener(createKeyListener());
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // setArticle, onResume and onPause call clipboardHelper and mSelectAndSearch without null
        // checks, so they require onCreateView to have run.
        clipboardHelper = new ClipboardHelper(activity, mClipboardSearch);
        voiceSearchManager =  VoiceSearchManagerFactory.create(getActivity(), createVoiceCallback());
        voiceSearchManager.setMicButton(headerView.getSearchBoxMic());

        // Shows the footer whenever the select-and-search view is about to appear, so it is not
        // left hidden by scrolling.
        mSelectAndSearch.setWillShowListener(new SelectAndSearchView.WillShowListener() {
            @Override
            public void onWillShow() {
                if (footerScrollListener != null) {
                    footerScrollListener.showFooter();
                }
            }
        });

        return view;
    }

    @OnClick(R.id.footer_back)
    @SuppressLint("RestrictedApi")
    void onBackClick() {
        // Logs the click, then sends a down and an up BACK event to the activity so the footer
        // button follows the same back handling as the hardware key.
        getSensorRecorder().log(getScreenEvents().clicks().back());

        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @OnClick(R.id.footer_forward)
    void onForwardClick() {
        getSensorRecorder().log(getScreenEvents().clicks().forward());

        // getForward returns null when there is nothing ahead; otherwise openTravelLog moves
        // forward in the history rather than pushing a new entry.
        TravelLogInfo forwardLog = DomainRegistry.getInstance().getTravelLogHistory().getForward();
        if (forwardLog == null) {
            return;
        }
        openTravelLog(forwardLog);
    }

    @OnClick(R.id.footer_yahoo)
    void onHomeClick() {
        getSensorRecorder().log(getScreenEvents().clicks().home());
        // The staying time is logged with HOME before the activity finishes; the "is_push" extra
        // on the launching intent chooses the push-specific home start.
        trackStayingTime(StayingTimeLog.Action.HOME);

        final Activity activity = getActivity();
        activity.finish();
        if (activity.getIntent().getBooleanExtra("is_push", false)) {
            HomeActivity.startFromPush(activity);
        } else {
            HomeActivity.start(activity);
        }
    }

    @OnClick(R.id.footer_bookmark)
    void onFavoritesClick() {
        getSensorRecorder().log(getScreenEvents().clicks().bookmark());
        // Prefills the favorites screen only when both title and URL are known; otherwise the
        // plain favorites screen opens.
        if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareUrl)) {
            FavoritesActivity.start(getActivity(), shareTitle, shareUrl);
        } else {
            FavoritesActivity.start(getActivity());
        }
    }

    @OnClick(R.id.footer_share)
    void onShareClick(View view) {
        // Registers the button for a context menu on each click and opens it anchored to the
        // button; onCreateContextMenu and onContextItemSelected handle the rest.
        registerForContextMenu(view);
        getActivity().openContextMenu(view);
    }

    @OnClick(R.id.footer_scroll_to_top)
    void onScrollTopClick() {
        // canScrollVertically(-1) is false when the list is already at the top, so no scroll is
        // started.
        if (!mRecyclerView.canScrollVertically(-1)) {
            return;
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates the share menu into the menu built by the superclass, then logs that the share
        // menu was shown.
        getActivity().getMenuInflater().inflate(R.menu.share_context_menu, menu);
        trackContextMenuOpen();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true only for the three share item IDs it handles; any other item returns false
        // so other handlers can process it. The first action's disposable is added to disposables
        // so a pause ends it.
        int id = item.getItemId();

        if (id == R.id.action_to_facebook) {
            Disposable disposable = PacificActions.shareToFacebook(getActivity(), shareTitle, shareUrl);
            disposables.b(disposable);
            trackContextMenuAction();
            return true;

        } else if (id == R.id.action_to_mail) {
            PacificActions.sendMail(getActivity(), shareTitle, shareUrl);
            trackContextMenuAction();
            return true;

        } else if (id == R.id.action_open_pacific) {
            PacificActions.openPacific(getActivity(), shareUrl);
            trackContextMenuAction();
            return true;
        }

        return false;
    }

    @Override
    public void dialogSelected(int eventId, int which, Bundle bundle) {
        // 111 is the request code showErrorDialog sets; only those dialogs' login button opens the login.
        if (eventId != 111) {
            return;
        }
        // Any button other than the positive one leaves the dialog dismissed without further
        // action.
        if (which == Dialog.BUTTON_POSITIVE) {
            LoginNavigator.navigate(getActivity());
        }
    }

    /**
     * Dialogs without a button index need no handling here.
     */
    @Override
    public void dialogSelected(int eventId, Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code reaches the login service, with 200 as the array argument;
        // resultCode and data are not used here.
        loginManager.onActivityResult(requestCode, new int[]{200});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the view and adapter exist there is nothing to resume, so everything below is
        // skipped.
        if (adapter == null) {
            return;
        }

        adapter.resume();

        // The staying timer restarts only if linked contents have already been loaded.
        if (linkedContentsResponse.body() != null) {
            stayingTimeLog.start();
        }

        KisekaeManager kisekaeManager = KisekaeManager.getInstance();
        boolean kiKisekae = kisekaeManager.isEnabled();
        adapter.setKisekaeEnabled(kiKisekae);

        // With the theme feature on, its theme is applied to header, footer and scroll-to-top
        // button; otherwise the default icons and colors are restored, which also undoes a theme
        // switched off while paused.
        if (kiKisekae) {
            kisekaeManager.apply(headerView);
            kisekaeManager.apply(mFooter);
            kisekaeManager.apply(mScrollToTop);
        } else {
            applyFooterIcons();
        }

        // Refreshed on every resume because the travel log history may have changed while another
        // screen was shown.
        updateForwardButton(kiKisekae);

        if (footerScrollListener != null) {
            footerScrollListener.showFooter();
        }

        // Reloads linked contents each time; when all three response timestamps match the stored
        // ones, loadArticle's success handler leaves the adapter untouched.
        if (article != null) {
            loadArticle(article);
        }

        trackPageEvents();

        clipboardHelper.resume();
    }

    @Override
    public void onPause() {
        // Logged before the superclass pause so the interval ends at the moment the screen leaves
        // the foreground.
        trackStayingTime(StayingTimeLog.Action.OTHER);

        super.onPause();
        // Ends in-flight loads, then leaves fullscreen video and ends the page controller so
        // nothing keeps playing in the background.
        disposeSubscriptions();

        if (customViewHelper != null) {
            customViewHelper.exitFullscreen(getCurrentWebView());
        }
        pageController.end();

        clipboardHelper.pause();
        mSelectAndSearch.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        voiceSearchManager.stop();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        // Voice search starts only for request code 0 with a first result of granted; an empty
        // result array, as delivered for a cancelled request, does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceSearchManager.start();
            trackVoiceSearch();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus closes the staying interval with OTHER; regaining it restarts the
        // timer only if linked contents exist.
        if (hasFocus) {
            if (linkedContentsResponse.body() != null) {
                stayingTimeLog.start();
            }
        } else {
            trackStayingTime(StayingTimeLog.Action.OTHER);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            // The adapter's ads are put back into the shared ad cache before the adapter is
            // released below.
            DomainRegistry.getInstance().getAdCache().put(adapter.getAds());
        }

        disposeSubscriptions();
        voiceSearchManager.destroy();

        // Resets to an empty controller so later end() or loadUrl() calls on this fragment act on
        // no page.
        pageController = PageControllerFactory.createEmpty();

        if (adapter != null) {
            adapter.destroyWebView();
            adapter.release();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Stores the article and its HTML and share fields, pushes it into the adapter when one
     * exists, passes the content ID to clipboard and select-and-search, refreshes the share button
     * and then calls onArticleBound. For example, an article with an empty share URL leaves the
     * share button disabled.
     */
    void setArticle(PacificArticle article) {
        this.article = article;
        this.htmlContent = article.getHtml();

        this.shareUrl = article.getShareUrl();
        this.shareTitle = article.getShareTitle();

        if (adapter != null) {
            adapter.setArticle(article);
        }
        clipboardHelper.setContentId(article.getContentId());
        mSelectAndSearch.setContentID(article.getContentId());

        updateShareButton();

        onArticleBound();
    }

    /**
     * Returns "" before any article is set, otherwise a referrer built from the article's content
     * ID.
     */
    String getExtraTitle() {
        return (article == null) ? "" : BcookieLoader.createReferrer(article.getContentId());
    }

    /**
     * Hook run at the end of setArticle; subclasses override it to react once an article is bound.
     */
    void onArticleBound() {
    }

    /**
     * The button is enabled only when there is a share URL; the half alpha for the disabled state
     * is applied only in themed mode, since the default icons need no dimming.
     */
    private void updateShareButton() {
        boolean clickable = !TextUtils.isEmpty(shareUrl);
        mFooterShare.setEnabled(clickable);

        if (KisekaeManager.getInstance().isEnabled()) {
            mFooterShare.setAlpha(clickable ? 1.0F : 0.5F);
        }
    }

    /**
     * Overridable so subclasses can supply a different page controller for the given activity.
     */
    protected PageController createPacificBridge(Activity activity) {
        return PageControllerFactory.create(activity);
    }

    void refreshAdapter() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    /**
     * Retry-all from the adapter delegates to the subclass's refreshContent.
     */
    protected void onItemRefresh() {
        refreshContent();
    }

    /**
     * Retry of linked contents reruns loadArticle for the current article; with no article it does
     * nothing.
     */
    protected void onItemRetry() {
        PacificArticle target = article;
        if (target != null) {
            loadArticle(target);
        }
    }

    /**
     * Returns without navigating when the fragment is no longer attached to a context.
     */
    protected void openTabEdit() {
        Context context = getContext();
        if (context == null) {
            return;
        } else {
            startActivity(TabEditActivity.createIntent(context));
        }
    }

    /**
     * Used for in-page links: the page controller loads the URL rather than a new screen being
     * started.
     */
    protected void openUrl(String url) {
        pageController.loadUrl(url);
    }

    /**
     * These default hooks return false or do nothing; subclasses override them.
     */
    boolean isCustomTabEnabled() {
        return false;
    }

    void onPageReady() {
    }

    protected void trackBoundView(View view) {
    }

    // region Data

    private Single<Response<ThemeArticleRelated>> fetchRelatedTheme(PacificArticle article) {
        // The related theme is fetched only while none is stored and the article has a detail URL.
        // For example, the first load makes the request; later reloads from onResume reuse the
        // stored response, so its timestamp compares equal.
        if (themeArticleResponse.body() == null && !TextUtils.isEmpty(article.getDetailUrl())) {
            return articleRepository.getThemeArticleRelated(article.getDetailUrl()).g(Response::new);
        } else {
            return Single.just(themeArticleResponse);
        }
    }

    private void loadArticle(final PacificArticle article) {
        // Ends any previous load before starting, so two loads never apply results to the adapter
        // at once.
        disposeSubscriptions();
        if (adapter == null) {
            return;
        }
        // Shows the loading state for the linked area until onSuccess or onError replaces it.
        adapter.showLinkedLoading();

        // Combines the contents-and-ads pair with the related theme into a CombinedResult; when
        // the contents body is null the item list is empty, and missing ads or theme are replaced
        // by their empty forms so item building always gets non-null inputs.
        Single.zip(fetchContentsAndAds(article), fetchRelatedTheme(article),
                (responsePair, relatedResponse) -> {
                    List<Object> items;
                    LinkedContents linkedContents = responsePair.first.body();
                    if (linkedContents != null) {

                        boolean isUniversalNewsEnabled = DomainRegistry.getInstance().getSettings().isUniversalNewsEnabled();
                        List<QuriosityArticle> articles = new QuriosityArticleMapper().map(linkedContents.getContents(), isUniversalNewsEnabled);
                        AdList ads = responsePair.second.body();
                        if (ads == null) {
                            ads = AdList.empty();
                        }

                        ThemeArticleRelated relatedTheme = relatedResponse.body();
                        if (relatedTheme == null) {
                            relatedTheme = ThemeArticleRelated.empty();
                        }

                        items = articleRepository.createItems(articles, linkedContents.getExtras(), ads, relatedTheme);

                    } else {
                        items = Collections.emptyList();
                    }

                    return new CombinedResult(responsePair.first, responsePair.second, relatedResponse, items);
                })
                .b(subscribeScheduler)
                .a(observeScheduler)
                .subscribe(new SingleObserver<CombinedResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.b(disposable);
                    }

                    @Override
                    public void onSuccess(CombinedResult combinedResult) {
                        // When contents, ads and theme all carry the same timestamps as the stored
                        // responses, the result is the same data already shown, so the adapter is
                        // not rebuilt.
                        boolean unchanged = linkedContentsResponse.equalTimeStamp(combinedResult.contentsResponse)
                                && adResponse.equalTimeStamp(combinedResult.adsResponse)
                                && themeArticleResponse.equalTimeStamp(combinedResult.themeResponse);
                        if (unchanged) {
                            return;
                        }

                        final LinkedContents linkedContents = combinedResult.contentsResponse.body();
                        // A result without contents body is ignored, leaving the stored responses
                        // and the adapter as they were.
                        if (linkedContents == null) {
                            return;
                        }

                        // Stored responses are replaced before the adapter update so the next
                        // reload compares against the data now shown.
                        linkedContentsResponse = combinedResult.contentsResponse;
                        adResponse = combinedResult.adsResponse;
                        themeArticleResponse = combinedResult.themeResponse;

                        trackContents(article, linkedContents);

                        adapter.setItems(combinedResult.items);

                        // The staying timer is tagged with the source content ID of the linked
                        // contents and restarted.
                        stayingTimeLog.setContentId(linkedContents.getSource().getContentId());
                        stayingTimeLog.start();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The error is shown in the linked area, and tracking is still logged with
                        // article data only.
                        adapter.showLinkedError(throwable);

                        trackContents(article, null);
                    }
        });
    }

    /**
     * Both content-level error helpers do nothing when the adapter does not exist.
     */
    void showItemError(Throwable e) {
        if (adapter != null) {
            adapter.showContentError(e);
        }
    }

    void showItemFailure(Throwable e) {
        if (adapter != null) {
            adapter.showContentFailure(e);
        }
    }

    // endregion

    // region Views

    protected ItemAdapter createItemAdapter() {
        // Builds an adapter whose callbacks route back into this fragment: retries go to refresh
        // or reload, errors open the login dialog, and item, ad and URL clicks become travel log
        // entries.
        return new ItemAdapter(this) {

            @Override
            protected void onRetryAll() {
                onItemRefresh();
            }

            @Override
            protected void onRetryLinked() {
                onItemRetry();
            }

            @Override
            protected void showError(Throwable e) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // A follow-change failure gets a titled dialog about new items; every other error
                // gets the generic untitled message. Both use the login dialog from
                // showErrorDialog.
                if (e instanceof IllegalFollowChangeException) {
                    String title = getString(R.string.following_dialog_title);
                    String message = getString(R.string.following_dialog_title_for_new_item);
                    showErrorDialog(activity, title, message);
                }
                else {
                    showErrorDialog(activity, null, getString(R.string.following_dialog_message));
                }
            }

            @Override
            protected void onFollowError(Throwable e) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                showErrorDialog(activity, null, getString(R.string.follow_dialog_message));
            }

            @Override
            protected void onQuriosityClicked(QuriosityArticle article) {
                AnalyticsTracker.getInstance().send(CommonUiUtils.createClickLog(article.getUrl()));

                // Optimized content from a supported service opens the in-app detail screen;
                // anything else opens the URL in the browser. The click is then logged with the
                // "st_excs" link element.
                if (article.isOptimizedContent() && isServiceSupported(article)) {
                    String pacificType = getArguments().getString("pacific_type");
                    handleTravelLog(ArticleTravelLog.create(article.getContentId(), article.getServiceId(),
                            article.getArticleId(), pacificType, StayingTimeLog.Action.ARTICLE, article.isVideo()));

                } else {
                    handleTravelLog(BrowserTravelLog.create(article.getUrl()));
                }

                UserActionLogger logger = DomainRegistry.getInstance().getUserActionLogger();
                ActionLogEvent event = new ActionLogEvent(article.getContentType());
                event.setContentId(article.getContentId());
                event.setLink(getPageId(), getSectionId(), "st_excs",
                        ElementIdMap.Option.SECOND_RECOMMEND);
                logger.logClick(event.build());
            }

            // Video articles are checked against the video helper's service list, other articles
            // against the app service locator.
            private boolean isServiceSupported(QuriosityArticle article) {
                String serviceId = article.getServiceId();
                return article.isVideo() ? ShannonVideoHelper.isSupportedService(serviceId) : AppServiceLocator.isSupportedService(serviceId);
            }

            @Override
            protected void onAdClicked(final NativeAd ad) {
                // A null ad is ignored; otherwise the click URL is logged and opened in the
                // browser through a travel log.
                if (ad == null) {
                    return;
                }

                String url = ad.getClickUrl();

                AnalyticsTracker.getInstance().send(CommonUiUtils.createClickLog(url));

                handleTravelLog(BrowserTravelLog.create(url));
            }

            @Override
            protected void onAdClosed(final NativeAd ad) {
                // Closing an ad opens its info URL through an ad travel log, which the ad service
                // handles.
                if (ad == null) {
                    return;
                }

                handleTravelLog(AdTravelLog.create(ad.getInfoUrl()));
            }

            @Override
            protected void openIntent(Intent intent) {
                startActivity(intent);
            }

            // Unlike the fragment's own openUrl, URLs from the adapter leave the page through a
            // browser travel log.
            @Override
            protected void openUrl(String url) {
                handleTravelLog(BrowserTravelLog.create(url));
            }

            @Override
            protected void trackView(View view) {
                trackBoundView(view);
            }
        };
    }

    private void openSearchWithExtras(Bundle extras) {
        // Both search helpers cast the activity to DetailScreen, so the host activity must
        // implement it.
        final String title = ((DetailScreen) getActivity()).getTitle();
        final String url = ((DetailScreen) getActivity()).getUrl();
        SearchActivity.start(getActivity(), title, url, getExtraTitle(), extras);
    }

    private void openSearchActivity() {
        trackSearchBoxTap();

        final String title = ((DetailScreen) getActivity()).getTitle();
        final String url = ((DetailScreen) getActivity()).getUrl();
        SearchActivity.start(getActivity(), title, url, getExtraTitle());
    }

    /**
     * Restores the default header theme, footer background and every footer icon, undoing any
     * theme applied earlier.
     */
    private void applyFooterIcons() {
        headerView.applyDefaultTheme();
        ViewUtils.setBackground(mFooter, R.color.color_footer);
        mFooterBack.setImageResource(R.drawable.ic_toolbar_back_24b);
        mFooterForward.setImageResource(R.drawable.ic_toolbar_forward_24b);
        mFooterWindow.setImageResource(R.drawable.ic_tabs_24dp_t);
        mFooterBookmark.setImageResource(R.drawable.ic_appbar_favorite);
        mFooterShare.setImageResource(R.drawable.ic_appbar_share_24b);
        mFooterYahoo.setImageResource(R.drawable.ic_appbar_more_24b);
        mScrollToTop.setImageResource(R.drawable.ic_appbar_toplist);
    }

    /**
     * Carries the three responses together with the built items from the zip step to onSuccess,
     * which needs the responses for timestamp comparison and storage.
     */
    private static class CombinedResult {
        final Response<LinkedContents> contentsResponse;
        final Response<AdList> adsResponse;
        final Response<ThemeArticleRelated> themeResponse;
        final List<Object> items;

        private CombinedResult(Response<LinkedContents> contentsResponse, Response<AdList> adsResponse,
                               Response<ThemeArticleRelated> themeResponse, List<Object> items) {
            this.contentsResponse = contentsResponse;
            this.adsResponse = adsResponse;
            this.themeResponse = themeResponse;
            this.items = items;
        }
    }

    // endregion

    // region Events

    private void disposeSubscriptions() {
        // Called from onPause, onDestroyView and the start of every loadArticle.
        disposables.a();
    }

    private void showErrorDialog(Activity activity, String title, String message) {
        // No dialog is shown for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(message);
        // The request code ties the dialog to dialogSelected, whose positive button opens login;
        // the title is set only when one is given.
        builder.setRequestCode(111);
        builder.setPositiveButton(R.string.following_dialog_login_text);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show(PermissionActivity.class);
    }

    private AdListLoader createAdListLoader() {
        // The request builder is created fresh for each ad request, so page type, content ID and
        // login state are read at load time. For example, a logged-out user gets a request with
        // the login cookie cleared and, when the "content_id" argument exists, a "shannon_id"
        // parameter.
        AdListLoader loader = new AdListLoader(DomainRegistry.getInstance().getLoginService(), new AdRepository(() -> {
            RequestBuilder requestBuilder = requestBuilderFactory.create(requireContext(), getPageType());
            requestBuilder.addParam("type", DomainRegistry.getInstance().getDeviceInfo().getType());

            String contentId = getContentIdArgument();
            if (!TextUtils.isEmpty(contentId)) {
                requestBuilder.addParam("shannon_id", contentId);
            }

            requestBuilder.setCacheEnabled(false);
            requestBuilder.setAdUnits(AdSlotConfig.AD_UNITS);

            if (loginManager.isLoggedIn()) {
                requestBuilder.setLoginCookie(loginManager.getLoginCookie());
            } else {
                requestBuilder.clearLoginCookie();
            }
            return requestBuilder;
        }), false);

        // Every ad list that arrives with a body is also put into the shared ad cache.
        loader.setListener(response -> {
            AdList list = response.body();
            if (list != null) {
                DomainRegistry.getInstance().getAdCache().put(list.getList());
            }
        });
        return loader;
    }

    private HeaderView.Listener createHeaderClickListener() {
        return new HeaderView.Listener() {

            @Override
            public void onMicClick() {
                startVoiceSearch();
            }

            @Override
            public void onSearchWordClick(String query, String url) {
                sensorRecorder.log(getScreenEvents().clicks().headerSearch());

                // A click with both query and URL saves the query to search history in the
                // background and opens the URL in the browser; if either is missing the search
                // screen opens instead.
                if (TextUtils.isEmpty(query) || TextUtils.isEmpty(url)) {
                    openSearchActivity();
                } else {
                    DomainRegistry domainRegistry = DomainRegistry.getInstance();
                    Disposable disposable = new SearchHistoryUseCase(domainRegistry)
                            .save(query, new CalendarHelper(Calendar.getInstance()))
                            .b(subscribeScheduler)
                            .e();
                    disposables.b(disposable);

                    handleTravelLog(BrowserTravelLog.create(url));
                }
            }

            @Override
            public void onLinkClick(String query, String url) {
                sensorRecorder.log(getScreenEvents().clicks().headerLink());

                // A link click with both values starts search with the query parsed from the URL
                // as "link_direct"; otherwise the search screen opens.
                if (TextUtils.isEmpty(query) || TextUtils.isEmpty(url)) {
                    openSearchActivity();
                } else {
                    LinkUrlParser urlParser = new LinkUrlParser(url);
                    SearchActivity.startWithLink(getActivity(), urlParser.getQuery(), "link_direct", query);
                }
            }
        };
    }

    private View.OnKeyListener createKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // BACK on key down is first offered to the page controller, then to fullscreen
                // video; only if neither consumes it is the staying time logged and the history
                // stepped back, and false is returned so the activity still performs its own back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (pageController.end()) {
                                return true;
                            }

                            if (customViewHelper != null && customViewHelper.exitFullscreen(getCurrentWebView())) {
                                return true;
                            }

                            trackStayingTime(StayingTimeLog.Action.BACK);
                            DomainRegistry.getInstance().getTravelLogHistory().goBack();
                            break;
                    }
                }
                // Every key other than a consumed BACK down returns false.
                return false;
            }
        };
    }

    /**
     * Subclasses showing topics articles return true, which switches click and view logging to the
     * topics logger.
     */
    public boolean isTopicsArticle() {
        return false;
    }

    /**
     * Each callback stops the voice manager before searching, then returns true to report the
     * request as handled.
     */
    VoiceSearchManager.Callback createVoiceCallback() {
        return new VoiceSearchManager.Callback() {
            @Override
            public boolean onMainSearch(VoiceSearchManager requester, String query, Bundle extras) {
                requester.stop();
                searchMain(query, extras);
                return true;
            }

            @Override
            public boolean onSubSearch(VoiceSearchManager requester, String query, Bundle extras) {
                requester.stop();
                searchSub(query, extras);
                return true;
            }

            @Override
            public boolean onOpenSearch(VoiceSearchManager requester, Bundle extras) {
                requester.stop();
                openSearchWithExtras(extras);
                return true;
            }
        };
    }

    WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public synchronized void onPageFinished(WebView webView, String startUrl) {
                super.onPageFinished(webView, startUrl);

                if (adapter != null && !adapter.isLinkedContentsLoaded()) {
                    if (article != null) {
                        loadArticle(article);
                    }
                }

                evaluateContentOffset(webView);
                trackStreamClickTime();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer platforms pass a request object; it is reduced to its URL string and
                // handled by the older overload.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // Every path returns true, so the WebView never navigates on its own; a detached
                // fragment simply blocks the load.
                Activity activity = getActivity();
                if (activity == null) {
                    return true;
                }

                final UrlClassifier classifier = new UrlClassifier(url);
                // Links are checked in order: article, video, share, in-page, then tab edit and
                // redirect, so a URL matching an earlier test never reaches a later one.
                if (classifier.isArticleLink()) {
                    openDetailLink(url, false);
                    return true;
                }
                if (classifier.isVideoLink()) {
                    openDetailLink(url, true);
                    return true;
                }
                if (classifier.isShareLink()) {
                    shareArticleUrl(url);
                    return true;
                }

                if (classifier.isInPageLink()) {
                    openUrl(url);
                } else {
                    if (classifier.isTabEditLink()) {
                        openTabEdit();
                        return true;
                    }

                    // A redirect link is replaced by the decoded value of its "url" query
                    // parameter and counted as an article body click before opening in the
                    // browser.
                    if (classifier.isRedirectLink()) {
                        url = Uri.parse(url).getQueryParameter("url");
                        logArticleClick();
                    }
                    handleTravelLog(BrowserTravelLog.create(url));
                }
                return true;
            }
        };
    }

    private void logArticleClick() {
        // Reads the field once so the article cannot change between the null check and its use;
        // without an article nothing is logged.
        final PacificArticle article = this.article;
        if (article == null) {
            return;
        }

        if (isTopicsArticle()) {
            new TopicsLogger().logClick(article, getPageId(), "body");

        } else {
            UserActionLogger logger = DomainRegistry.getInstance().getUserActionLogger();
            ActionLogEvent event = new ActionLogEvent(article.getContentType());
            event.setContentId(article.getContentId());
            logger.logClick(event.build());
        }
    }

    private void setupRecyclerView() {
        // Web clients are set before reload so the reloaded WebView item uses them; search and
        // content IDs are then handed to the adapter.
        adapter = dependencyFactory.createItemAdapter(this);
        adapter.setWebViewClient(createWebViewClient());
        adapter.setWebChromeClient(createChromeClient());
        adapter.reload();
        adapter.setSearchContentId(getSearchContentId());
        adapter.setContentId(getContentIdArgument());

        customViewHelper = CustomViewHelper.create(getActivity());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        // The footer listener hides and shows the footer while scrolling, and a second listener
        // manages the scroll-to-top button.
        footerScrollListener = new FooterScrollListener(mFooter, mFooterHolder);
        footerScrollListener.setScrollToTopButton(mScrollToTop);
        mRecyclerView.addOnScrollListener(footerScrollListener);
        mRecyclerView.addOnScrollListener(new ScrollToTopListener(mScrollToTop));

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Returns null when there are no arguments or no "content_id" key.
     */
    private String getContentIdArgument() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString("content_id");
        }
        return null;
    }

    /**
     * Fullscreen video from the page is passed to customViewHelper together with the list's first
     * child; when no helper exists the superclass handling alone applies.
     */
    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            private View getFirstChild() {
                return mRecyclerView.getLayoutManager().e(0);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (customViewHelper != null) {
                    customViewHelper.hideCustomView(getFirstChild());
                }
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
                if (customViewHelper != null) {
                    customViewHelper.showCustomView(getFirstChild(), view, callback);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (customViewHelper != null) {
                    customViewHelper.showCustomView(getFirstChild(), view, callback);
                }
            }
        };
    }

    private void updateForwardButton(boolean tinted) {
        // The button is enabled only when the history has an entry ahead; the dimmed alpha is
        // applied only when tinted.
        boolean enabled = DomainRegistry.getInstance().getTravelLogHistory().canGoForward();
        mFooterForward.setEnabled(enabled);

        if (tinted) {
            mFooterForward.setAlpha(enabled ? 1.0F : 0.5F);
        }
    }

    private void startVoiceSearch() {
        // With audio recording granted voice search starts at once; otherwise permission is
        // requested and onRequestPermissionsResult starts it later.
        if (PermissionChecker.isGranted(getContext(), "android.permission.RECORD_AUDIO")) {
            voiceSearchManager.start();
            trackVoiceSearch();
            return;
        }
        PermissionHelper.requestRecordAudio(this);
    }
    // endregion

    // region Video

    private WebView getCurrentWebView() {
        // The article WebView is expected at adapter position 0; null is returned when the list is
        // gone, that position is not laid out, or its item view is not a WebView.
        if (mRecyclerView == null) {
            return null;
        }

        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder != null) {
            View view = viewHolder.itemView;
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    // endregion

    // region Logger

    private ScreenPresenter<PacificScreenEvents> getSensorRecorder() {
        // The same recorder is returned on every call after the first.
        if (sensorRecorder == null) {
            sensorRecorder = dependencyFactory.createScreenPresenter();
        }
        return sensorRecorder;
    }

    /**
     * Logs eight view events for the search box, header, voice search and footer buttons on each
     * resume.
     */
    private void trackPageEvents() {
        getSensorRecorder().log(getScreenEvents().views().searchBox());
        getSensorRecorder().log(getScreenEvents().views().headerLink());
        getSensorRecorder().log(getScreenEvents().views().headerSearch());
        getSensorRecorder().log(getScreenEvents().views().voiceSearch());
        getSensorRecorder().log(getScreenEvents().views().back());
        getSensorRecorder().log(getScreenEvents().views().forward());
        getSensorRecorder().log(getScreenEvents().views().bookmark());
        getSensorRecorder().log(getScreenEvents().views().home());
    }

    private void trackContextMenuAction() {
        getSensorRecorder().log(getScreenEvents().clicks().shareMenuItem());
    }

    private void trackContextMenuOpen() {
        getSensorRecorder().log(getScreenEvents().views().shareMenu());
    }

    private void trackVoiceSearch() {
        EventLogger.log(PacificScreenEvents.Factory.voiceSearch(((DetailScreen) getActivity()).getUrl()));
    }

    private void trackSearchBoxTap() {
        getSensorRecorder().log(getScreenEvents().clicks().searchBox());
        EventLogger.log(PacificScreenEvents.Factory.searchBoxTap());
    }

    private void trackStreamClickTime() {
        // Logged only when a positive "stream_click_time" argument exists; the HTML length is ""
        // and so 0 before setArticle runs.
        long streamClickTime = getArguments().getLong("stream_click_time", 0);
        if (streamClickTime <= 0) {
            return;
        }
        EventLogger.log(PacificScreenEvents.Factory.streamClick(streamClickTime, htmlContent.length()));
    }

    private void fillArticleTracking(EventBuilder eventBuilder, PacificArticle article) {
        // The service ID is always set; each article and video field is added only when non-empty,
        // and the video ID is converted from the video's contents ID.
        eventBuilder.setServiceId(serviceId);

        if (!TextUtils.isEmpty(article.getContentId())) {
            eventBuilder.setContentId(article.getContentId());
        }
        if (!TextUtils.isEmpty(article.getMediaId())) {
            eventBuilder.setMediaId(article.getMediaId());
        }
        if (!TextUtils.isEmpty(article.getArticleId())) {
            eventBuilder.setArticleId(article.getArticleId());
        }
        if (!TextUtils.isEmpty(article.getTopicsId())) {
            eventBuilder.setTopicsId(article.getTopicsId());
        }

        PacificArticle.Video video = article.getVideo();
        if (video != null) {
            if (!TextUtils.isEmpty(video.getContentsId())) {
                eventBuilder.setVideoId(VideoIdUtils.toVideoId(video.getContentsId()));
            }
            if (!TextUtils.isEmpty(video.getChannelId())) {
                eventBuilder.setChannelId(video.getChannelId());
            }
        }
    }

    private void fillContentsTracking(EventBuilder eventBuilder, LinkedContents linkedContents) {
        // Source content ID and info are added only when non-empty, and the module is always
        // "quriosity".
        if (!TextUtils.isEmpty(linkedContents.getSource().getContentId())) {
            eventBuilder.setSourceContentId(linkedContents.getSource().getContentId());
        }
        if (!TextUtils.isEmpty(linkedContents.getSource().getInfo())) {
            eventBuilder.setSourceInfo(linkedContents.getSource().getInfo());
        }
        eventBuilder.setModule("quriosity");
    }

    private void trackContents(PacificArticle article, LinkedContents linkedContents) {
        // Either input may be null, as in the error path that passes no linked contents; when the
        // built map is empty no event is logged.
        EventBuilder eventBuilder = new EventBuilder();
        if (article != null) {
            fillArticleTracking(eventBuilder, article);
        }
        if (linkedContents != null) {
            fillContentsTracking(eventBuilder, linkedContents);
        }

        Map<String, String> eventMap = eventBuilder.build();
        if (eventMap.isEmpty()) {
            return;
        }
        getSensorRecorder().log(getScreenEvents().views().contents(eventMap));
    }

    /**
     * Casts the recorder's screen, so the dependency factory must produce a recorder whose screen
     * is a PacificScreenEvents.
     */
    public PacificScreenEvents getScreenEvents() {
        return (PacificScreenEvents) getSensorRecorder().getScreen();
    }

    private void evaluateContentOffset(WebView webView) {
        // Calls the page's getContentOffset function; the callback is dropped when there is no
        // article, the fragment is not resumed or the WebView is gone, and otherwise the parsed
        // offset accompanies the view log.
        webView.evaluateJavascript("getContentOffset()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String offsetJson) {
                WebView currentWebView = getCurrentWebView();
                if (article == null || !isResumed() || currentWebView == null) {
                    return;
                }
                PacificArticleOffset articleOffset = articleRepository.parseContentOffset(offsetJson);
                if (isTopicsArticle()) {
                    new TopicsLogger().logView(currentWebView, article, getPageId(), "body");
                } else {
                    UserActionLogger logger = DomainRegistry.getInstance().getUserActionLogger();
                    ActionLogEvent event = new ActionLogEvent(article.getContentType());
                    event.setContentId(article.getContentId());
                    event.setCategory("detail");
                    logger.logView(currentWebView, event.build(), articleOffset, isTrackingEnabled());
                }
            }
        });
    }

    private void trackStayingTime(StayingTimeLog.Action action) {
        // Nothing is logged without arguments; page type and start point come from the
        // "pacific_type" and "start_from" arguments.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String pageType = arguments.getString("pacific_type");
        String startFrom = arguments.getString("start_from");
        Map<String, String> stayingValues = stayingTimeLog.createValues(pageType, startFrom, action.value);
        // When values are produced they are logged and the timer is reset, so the same interval is
        // never reported twice.
        if (stayingValues != null) {
            EventLogger.log(PacificScreenEvents.Factory.stayingTime(stayingValues));
            stayingTimeLog.reset();
        }
    }

    /**
     * Passed to the view logger in evaluateContentOffset; subclasses can return false.
     */
    public boolean isTrackingEnabled() {
        return true;
    }

    // endregion

    // region Search

    private void searchMain(String query, Bundle preservedArguments) {
        if (getActivity() == null) {
            return;
        }

        trackFooterSearch();

        // Builds a main search URL with the main fr value, this article's referrer and the query,
        // then opens it as a browser travel log that carries the preserved voice arguments and a
        // voice transition flag of true.
        SearchRequest request = new SearchRequest(false);
        request.setFr(new BcookieLoader(DomainRegistry.getInstance()).getMainFr());
        request.setReferrer(getExtraTitle());
        request.setQuery(query);

        dispatchTravelLog(BrowserTravelLog.create(request.toUrl()), false, preservedArguments, true);
        saveSearchHistory(query);
    }

    private void searchSub(String query, Bundle preservedArguments) {
        if (getActivity() == null) {
            return;
        }

        trackFooterSearch();

        // Same as searchMain but with the sub fr value, the sub search mode and a transition flag
        // of false.
        SearchRequest request = new SearchRequest(false);
        request.setFr(new BcookieLoader(DomainRegistry.getInstance()).getSubFr());
        request.setReferrer(getExtraTitle());
        request.setSubSearch();
        request.setQuery(query);

        dispatchTravelLog(BrowserTravelLog.create(request.toUrl()), false, preservedArguments, false);
        saveSearchHistory(query);
    }

    private void trackFooterSearch() {
        // Both voice-driven searches log the voice search click event.
        getSensorRecorder().log(getScreenEvents().clicks().voiceSearch());
    }

    private void saveSearchHistory(final String query) {
        // Saves the query on the subscribe scheduler without keeping its disposable.
        new SearchHistoryUseCase(DomainRegistry.getInstance())
                .save(query, new CalendarHelper(Calendar.getInstance()))
                .b(subscribeScheduler)
                .e();
    }

    //endregion

    // region TravelLogs

    private void openDetailLink(String url, boolean withTransition) {
        Uri uri = Uri.parse(url);
        // Missing contentId or serviceId query parameters become "" in the travel log.
        String contentId = uri.getQueryParameter("contentId");
        String serviceId = uri.getQueryParameter("serviceId");

        // A body click is logged only for article links; video links, passed as withTransition,
        // skip it.
        if (article != null && !withTransition) {
            UserActionLogger logger = DomainRegistry.getInstance().getUserActionLogger();
            ActionLogEvent event = new ActionLogEvent(article.getContentType());
            event.setContentId(article.getContentId());
            event.setLink("digest", "body", null, null);
            logger.logClick(event.build());
        }

        String pacificType = getArguments().getString("pacific_type");
        handleTravelLog(ArticleTravelLog.create(contentId == null ? "" : contentId, serviceId == null ? "" : serviceId,
                "", pacificType, StayingTimeLog.Action.DETAIL, withTransition));
    }

    private void shareArticleUrl(String url) {
        // Sharing needs both share title and URL and a BaseActivity host, otherwise nothing
        // happens.
        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareUrl)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String appName = uri.getQueryParameter("app");
        String brLink = uri.getQueryParameter("brlink");
        // The "app" parameter selects the share target: "tw", "fb" and "line" each have a helper,
        // and any other value opens login instead.
        if ("tw".equals(appName)) {
            SocialShareUtils.shareToTwitter(activity, brLink, shareTitle + " " + shareUrl);
        } else if ("fb".equals(appName)) {
            SocialShareUtils.shareToFacebook(activity, brLink, shareUrl);
        } else if ("line".equals(appName)) {
            SocialShareUtils.shareToLine(activity, shareTitle + " " + shareUrl);
        } else {
            LoginNavigator.navigate(this);
        }
    }

    private void openTravelLog(TravelLogInfo logInfo) {
        // Used by the forward button; a false result from the dispatch is reported through
        // CheckUtils.
        CheckUtils.check(handleTravelLogWithFlag(logInfo, true), "unknown TravelLogInfo class or type.");
    }

    private void startBrowser(BrowserTravelLog browserLog, Bundle state, boolean voiceUi) {
        Intent intent;
        // A tab ID of -1 opens the URL without a tab; any other value opens it in that tab.
        if (browserLog.getTabId() == -1) {
            intent = BrowserIntents.createIntent(getContext(), browserLog.getUrl());
        } else {
            intent = BrowserIntents.createIntent(getContext(), browserLog.getUrl(), browserLog.getTabId());
        }
        // Voice UI extras and the suppressed transition animation apply only when a voice state
        // bundle is given.
        if (state != null) {
            intent.putExtra("EXTRA_VOICE_UI_TRANSITION", voiceUi ? 1 : 0);
            intent.putExtra("EXTRA_VOICE_UI_STATE", state);
        }
        startActivity(intent);
        if (state != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private void handleTravelLog(TravelLogInfo logInfo) {
        // Used for new navigations; the entry is pushed onto the history instead of moved to.
        CheckUtils.check(handleTravelLogWithFlag(logInfo, false), "unknown TravelLogInfo class or type.");
    }

    private boolean handleTravelLogWithFlag(TravelLogInfo logInfo, boolean flag) {
        return dispatchTravelLog(logInfo, flag, null, false);
    }

    private boolean dispatchTravelLog(TravelLogInfo logInfo, boolean flag, Bundle voiceUi, boolean voiceMic) {
        // The type must match the class: type 0 needs an ArticleTravelLog, 1 an AdTravelLog and 2
        // a BrowserTravelLog. A mismatch or unknown type returns false before any activity starts
        // or history changes.
        switch (logInfo.getType()) {
            case 0: {

                if (!(logInfo instanceof ArticleTravelLog)) {
                    return false;
                }

                ArticleTravelLog log = (ArticleTravelLog) logInfo;
                // An article log's staying time is closed with its own action, such as ARTICLE or
                // DETAIL, before the detail screen starts.
                if (log.getAction() instanceof StayingTimeLog.Action) {
                    trackStayingTime((StayingTimeLog.Action) log.getAction());
                }

                startActivity(ArticleDetailActivity.createIntent(
                        getContext(), log.getServiceId(), log.getArticleId(), log.getContentId(), log.getPacificType(), log.isVideo(), null));

                break;
            }
            case 1: {

                if (!(logInfo instanceof AdTravelLog)) {
                    return false;
                }

                AdTravelLog log = (AdTravelLog) logInfo;
                AdOuthouseService.open(getActivity(), log.getUrl());
                break;
            }
            case 2: {

                if (!(logInfo instanceof BrowserTravelLog)) {
                    return false;
                }

                BrowserTravelLog log = (BrowserTravelLog) logInfo;
                // Browser navigations close the staying time with BROWSER before the browser
                // opens.
                trackStayingTime(StayingTimeLog.Action.BROWSER);

                startBrowser(log, voiceUi, voiceMic);
                break;
            }
            default:
                return false;
        }

        // A flag of true moves forward in the history to this entry, and false pushes it as a new
        // entry.
        if (flag) {
            DomainRegistry.getInstance().getTravelLogHistory().moveForward(logInfo);
        } else {
            DomainRegistry.getInstance().getTravelLogHistory().push(logInfo);
        }

        return true;
    }

    private Single<Pair<Response<LinkedContents>, Response<AdList>>> fetchContentsAndAds(PacificArticle article) {
        // The detail flag is true only when this fragment is also a VideoDetailFragmentFactory.
        boolean detailPage = this instanceof VideoDetailFragmentFactory;
        return articleRepository
                .getLinkedContents(serviceId, article.getContentId(), detailPage, isTopicsArticle(), linkedContentsResponse.isEmpty())
                .flatMap((Function<Response<LinkedContents>, SingleSource<? extends Pair<Response<LinkedContents>, Response<AdList>>>>) response -> {
                    LinkedContents linkedContents = response.body();
                    // Ads are loaded only when linked contents arrived and the subclass provides a
                    // page type; otherwise an empty ad response is paired with the contents. The
                    // ad load is keyed by the contents timestamp in milliseconds as a string.
                    if (linkedContents == null || TextUtils.isEmpty(getPageType())) {
                        return Single.just(new Pair<>(response, Response.empty()));
                    } else {
                        String contentTimeStampMillis = String.valueOf(response.getTimeStamp());
                        return adListLoader.load(contentTimeStampMillis).e(r -> new Pair<>(response, r));
                    }
                });
    }

    // endregion

}
