/*
 * A base fragment for detail screens that shows an article's WebView and its related rows in one
 * RecyclerView, with a footer toolbar and the host activity's shared header search box around
 * them. onCreate reads and checks the service id, then builds the presenter. onViewCreated binds
 * the views and wires the footer clicks, the header listener, the voice search, the scroll
 * listeners and the flow collectors. The presenter then drives the screen back through the
 * FragmentConnector overrides, such as showLoading, setArticle, showRecommendItems and
 * openBrowser. Navigation goes through startActivityIfNeed into presenter.navigate, with the
 * history kept by videoNavigator. Subclasses supply screenName, pageType, serviceKey,
 * cameraSearchSource and onReadMoreClick.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.video.AutoPlayAdVideoPlayableManager
import jp.co.weltalin.android.yjtop.databinding.FragmentPacificDetailBinding
import org.greenrobot.eventbus.EventBus as MessageBus
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder as DialogBuilder
import jp.co.weltalin.android.yjtop.video.PlayerPauseEvent
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.ThemeUtils
import jp.co.weltalin.android.yjtop.common.WindowFocusListener
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ElementIdMap
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.pacific.ArticleTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.OptOutTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource
import jp.co.weltalin.android.yjtop.domain.pacific.TravelLogInfo
import jp.co.weltalin.android.yjtop.common.ui.VisibilityScrollListener
import jp.co.weltalin.android.yjtop.domain.bucket.DetailFollowRecommendModelTestingBucket
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetViewModel
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetViewModelFactory
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListDependencies
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListFragment
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListViewModel
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import jp.co.weltalin.android.yjtop.pacific.view.PacificDetailAdapter
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.search.SearchActivity
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetScrollListener
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModel
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModelFactory
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.setting.SettingConsts
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import jp.co.weltalin.android.yjtop.video.VideoManager
import jp.co.weltalin.android.yjtop.voice.VoiceSearch
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import jp.co.weltalin.android.ads.data.YdnAdData as MuteData
import jp.co.weltalin.android.yjtop.application.pacific.PacificService as PacificArticleOffsetParser
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

/**
 * The layout id given to the Fragment constructor is the one onViewCreated binds as
 * FragmentPacificDetailBinding. The interfaces take three kinds of callbacks: results from the
 * alert dialogs, calls from the presenter, and window focus changes forwarded by the host.
 */
@SuppressLint("NonConstantResourceId")
abstract class DetailFragmentBase : Fragment(2131493284), AbstractDialogFragment.DialogResultListener, FragmentConnector, WindowFocusListener {

    companion object Holder

    /**
     * Assigned in onViewCreated. currentWebView wraps its read in runCatching, so when no binding
     * can be read it gets null instead of an exception.
     */
    internal var binding: FragmentPacificDetailBinding by BindingDelegates.of(this)
    /**
     * Created in onCreate. Every override that forwards to the presenter needs onCreate to have
     * run first; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: DetailPresenter
    /**
     * Assigned only near the end of onViewCreated, after two early returns. onPause and onResume
     * check isInitialized before using it.
     */
    internal lateinit var autoPlayAdVideoPlayableManager: AutoPlayAdVideoPlayableManager

    /** The base's own presenter, for its sheets' collectors (the video and topics screens have their own `presenter`). */
    internal val basePresenter: DetailPresenter
        get() = presenter
    /**
     * Set in onCreate. onWindowFocusChanged checks isInitialized because focus can change before
     * onCreate has run.
     */
    private lateinit var eventBus: MessageBus

    /**
     * Found in the host activity's view tree, not in this fragment's layout. It is restyled in
     * onViewCreated, in onResume and in resetFooterTheme.
     */
    lateinit var header: BaseHeaderView

    /**
     * Built in setUpContentList. It places the WebView's full-screen custom views and reports
     * whether one is showing, which onBackPressed and onWindowFocusChanged rely on.
     */
    private var webViewHandler: CustomViewHandler? = null
    private var voiceSearch: VoiceSearch? = null
    /**
     * Null until setUpContentList runs and again after onDestroyView. Every use goes through ?.,
     * so calls from the presenter outside that window do nothing, and reload returns early.
     */
    private var videoDetailAdapter: PacificDetailAdapter? = null

    /**
     * Stops hideSkeletonScreen from starting a second fade while one is running. The animator's
     * start action sets it to true and its end action sets it back to false.
     */
    private var isSkeletonAnimating = false

    /**
     * Null until the presenter calls setArticle. Logging paths skip their work while it is null,
     * and getSearchQuery falls back to an empty string.
     */
    private var article: PacificArticle? = null
    /**
     * Only whether it is null is read here: onResume and a gain of window focus send the link view
     * log only when it is set.
     */
    private var linkedContents: LinkedContents? = null
    private lateinit var footerHidingScrollListener: FooterHidingScrollListener
    /**
     * All three view models are created from the activity, so they are shared with it. Each must
     * first be read while the fragment is attached, because requireActivity throws otherwise; the
     * follow link list passes the nullable activity instead.
     */
    private val searchBottomSheetViewModel: SearchBottomSheetViewModel by lazy {
        SearchBottomSheetViewModelFactory().create(requireActivity())
    }
    internal val followBottomSheetViewModel: FollowBottomSheetViewModel by lazy {
        FollowBottomSheetViewModelFactory().create(requireActivity())
    }
    protected val followLinkListViewModel: FollowLinkListViewModel by lazy {
        FollowLinkListDependencies().provideViewModel(activity)
    }

    /**
     * These lazies read moduleFactory on first access. Since moduleFactory only has a private
     * setter, each of them uses the factory that is in place at that moment.
     */
    protected val contentSettings: PacificArticleOffsetParser by lazy {
        moduleFactory.pacificService()
    }

    private val fontSizeSettings: SettingPreferenceRepository by lazy {
        moduleFactory.settingPreferenceRepository()
    }

    private val authService: LoginService by lazy {
        moduleFactory.loginService()
    }

    private val videoNavigator: VideoNavigator by lazy {
        moduleFactory.videoNavigator()
    }

    private val adSettings: ScreenSizeService by lazy {
        moduleFactory.screenSizeService()
    }

    internal val bucketService: BucketService by lazy {
        moduleFactory.bucketService()
    }

    /**
     * Read from the "service_id" argument in onCreate, with a default of "". It is then passed to
     * checkServiceId and on to createPresenter.
     */
    protected var serviceId: String = ""
        private set

    protected abstract val serviceKey: String

    /**
     * shouldApply() on this object decides the themed path. onResume then applies the theme to the
     * header and the footer, and the share button state follows it.
     */
    private val userFlagsLazy: KisekaeSettings by lazy {
        moduleFactory.kisekaeSettings()
    }
    /**
     * Fixed when the fragment is constructed. The same value goes to the adapter, the autoplay ad
     * manager and every PlayerPauseEvent, so all three share one id per fragment instance.
     */
    private val sessionId: String = System.currentTimeMillis().toString()
    var moduleFactory: VideoDetailDependencies = DefaultVideoDetailDependencies()
        private set
    private val serviceLogger by lazy { moduleFactory.serviceLogger() }
    internal val eventLogger by lazy { moduleFactory.eventLogger() }
    /**
     * Despite its name, this holds the video screen logger. Video screens send their scroll and ad
     * action logs through it instead of eventLogger.
     */
    private val playableManagerFactory by lazy { moduleFactory.videoScreenLogger() }
    /**
     * Used only in saveSearchHistory, as the scheduler that subscribeOn moves the history write
     * onto.
     */
    private val scheduler by lazy { moduleFactory.workScheduler() }

    /**
     * Passed to createPresenter in onCreate; null by default.
     */
    internal open fun getSectionNameOrNull(): String? = null

    /**
     * Passed to skeletonImage.setImage in onViewCreated. Subclasses can override it to show a
     * different skeleton image.
     */
    protected open val optionalHeaderLayoutId: Int
        get() = 2131231971

    /**
     * Passed to eventLogger.sendScrollLog by the non-video branch of evaluateOffset.
     */
    open fun shouldShowHeader() = true
    /**
     * Called from onCreate before the presenter exists. Any id that isValidService rejects,
     * including an empty one if it is rejected, throws IllegalArgumentException, and creating the
     * fragment fails.
     */
    protected open fun checkServiceId(serviceId: String) {
        if (!isValidService(serviceId)) {
            throw IllegalArgumentException("ServiceID must not be empty")
        }
    }

    protected open fun isValidService(serviceId: String): Boolean = PacificServiceIds.isPacificServiceId(serviceId)
    abstract val screenName: String
    abstract fun onReadMoreClick()
    abstract val pageType: String
    abstract val cameraSearchSource: String

    /**
     * When a full-screen custom view was open and the handler hid it, that is the only thing the
     * press does: no log is sent and no navigation happens. Otherwise it sends a BACK staying-time
     * log and calls videoNavigator.goBack(). Both paths return false.
     */
    open fun onBackPressed(): Boolean {
        if (webViewHandler?.hideCustomView(currentWebView) == true) {
            return false
        }

        arguments?.let {
            presenter.sendStayingTimeLog(it.getString("pacific_type"), it.getString("start_from"), StayingTimeLog.Action.BACK)
        }

        videoNavigator.goBack()
        return false
    }

    /**
     * An open indirection between the adapter's read-more button, through
     * DetailAdapterListener.onReadMoreButtonClick, and the abstract onReadMoreClick.
     */
    protected open fun performReadMoreClick() = onReadMoreClick()

    /**
     * Reached through DetailAdapterListener.onViewEvent; does nothing by default.
     */
    protected open fun onItemViewEvent(view: View) {}

    open fun onFooterVisible() {}
    /**
     * Selects the logger in evaluateOffset and onAdVideoAction, and is passed to createPresenter.
     */
    open val isVideoScreen: Boolean
        get() = false
    protected val bucketServiceValue: BucketService
        get() = bucketService

    protected val articleValue: PacificArticle?
        get() = article

    /**
     * Despite its name, this returns adSettings, which is the ScreenSizeService.
     */
    protected val fontSizeSettingsValue: ScreenSizeService
        get() = adSettings

    /**
     * Stores the article and forwards it to the presenter and the adapter. It then refreshes the
     * share button for the current theme flag and runs the onArticleReady hook. Last, it observes
     * the view lifecycle so that each later resume reloads the follow stock items.
     * viewLifecycleOwner throws if no view exists, so this needs a live view.
     */
    open fun setArticle(article: PacificArticle) {
        this.article = article
        presenter.setArticle(article)
        videoDetailAdapter?.setArticle(article)
        presenter.updateShareButton(userFlagsLazy.shouldApply())
        onArticleReady()
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    (bucketService.findBucket(DetailFollowRecommendModelTestingBucket.values().first().experimentId) as? DetailFollowRecommendModelTestingBucket)
                        ?.bucketId
                        .also {
                            // `it` is the bucketId of the first
                            // DetailFollowRecommendModelTestingBucket experiment. It is null when
                            // no bucket of that type is found. A null topicsId is sent as "".
                            followLinkListViewModel.loadFollowStockItem(article.contentId, article.topicsId.orEmpty(), screenName, it)
                        }
                }
            },
        )
    }

    open fun onArticleReady() {}

    /**
     * Resets alpha to 1 as well as visibility, because hideSkeletonScreen leaves the skeleton at
     * alpha 0 and GONE.
     */
    override fun showLoading() {
        videoDetailAdapter?.reset()
        presenter.updateShareButton(userFlagsLazy.shouldApply())
        binding.skeletonScreen.alpha = 1f
        binding.skeletonScreen.visibility = View.VISIBLE
    }

    /**
     * The error row goes into the list and the skeleton fades out, so the error is visible instead
     * of the placeholder. showContentError below does the same for the content part.
     */
    open fun showArticleError(throwable: Throwable?) {
        videoDetailAdapter?.showArticleError(throwable)
        hideSkeletonScreen()
    }

    /** The error row's retry; a screen that can load again does it. */
    open fun onRetry() = Unit

    open fun showContentError(throwable: Throwable?) {
        videoDetailAdapter?.showContentError(throwable)
        hideSkeletonScreen()
    }

    /**
     * Used as fr2 in both search URL builders. For example, with no article it returns "", and
     * otherwise the contentId with SearchFr's cid prefix added.
     */
    fun getSearchQuery(): String = article?.let { SearchFr.addCidPrefix(it.contentId) } ?: ""

    fun getVideoPlayer(): VideoManager = presenter.getVideoManager()

    /**
     * Returns at once when the adapter is gone, so it does nothing after onDestroyView. Otherwise
     * it asks for both related lists for the current article, which may still be null.
     */
    fun reload() {
        if (videoDetailAdapter == null) {
            return
        }
        presenter.requestThemeArticleRelated(article)
        presenter.requestLinkedContents(article)
    }

    /**
     * Each read builds a new callback object. `.let { true }` throws away the Unit from each
     * search and returns true. A dismissal opens the web search with the voice UI state, a
     * submitted query runs the voice-flagged search, and a changed query runs the plain keyword
     * search.
     */
    val voiceSearchCallback: VoiceSearch.VoiceSearchCallback
        get() = object : VoiceSearch.VoiceSearchCallback {
            override fun onDismissed(voiceSearch: VoiceSearch, voiceUiState: Bundle) = searchVoiceInput(voiceUiState).let { true }

            override fun onQuerySubmitted(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle) = searchByVoiceKeyword(query, voiceUiState).let { true }

            override fun onQueryChanged(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle) = searchByKeyword(query, voiceUiState).let { true }
        }

    /**
     * Built fresh on each read and handed to the header in onViewCreated. Box clicks go to
     * presenter.search, the search button goes to searchInBrowser, and both pass "" as the second
     * argument.
     */
    private val createHeaderListener
        get(): BaseHeaderView.Listener = object : BaseHeaderView.Listener() {
            override fun onCameraClick() {
                CameraSearchActivity.start(context, cameraSearchSource)
            }

            override fun onSearchBoxClick(keyword: String) {
                presenter.search(keyword, "", screenName)
            }

            override fun onSearchButtonClick(keyword: String) {
                presenter.searchInBrowser(keyword, "", screenName)
            }

            override fun onMicClick() {
                requestVoiceSearch()
            }
        }

    /**
     * When the list cannot scroll up any further it is already at the top, so nothing happens.
     * Otherwise it jumps to row 0 without a smooth scroll.
     */
    private fun scrollToTop() = binding.pacificContents.run {
        if (!canScrollVertically(-1)) {
            return@run
        }

        scrollToPosition(0)
    }

    /**
     * Both onShowCustomView overloads send the full-screen view to webViewHandler with the list's
     * first row as its parent. onHideCustomView undoes this with the same parent.
     */
    private val createWebChromeClient: WebChromeClient
        get() = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                webViewHandler?.showCustomView(customViewParent, view, callback)
            }

            override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
                super.onShowCustomView(view, requestedOrientation, callback)
                webViewHandler?.showCustomView(customViewParent, view, callback)
            }

            // Null when row 0 is not laid out at the moment, for example after it has scrolled far
            // off screen.
            private val customViewParent: View?
                get() = binding.pacificContents.layoutManager?.findViewByPosition(0)

            override fun onHideCustomView() {
                super.onHideCustomView()
                webViewHandler?.hideCustomView(customViewParent)
            }
        }

    override fun showLoadError(e: Throwable) {
        videoDetailAdapter?.showRecommendError(e)
        hideSkeletonScreen()
    }

    /**
     * Builds a new client for each call; setUpContentList attaches one to the adapter. When a page
     * finishes, view logs go out only if the adapter exists, is no longer loading and an article
     * is set. After that it starts the offset check and sends the display-time log. The skeleton
     * hides only once the WebView reports that the current content is ready to draw, so the page
     * never shows up blank.
     */
    fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            @Synchronized
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                videoDetailAdapter?.let {
                    if (!it.isLoading()) {
                        articleValue?.let { presenter.sendViewLogs(screenName) }
                    }
                }
                evaluateOffset(view)

                // A missing "stream_click_time" argument, or missing arguments altogether, sends
                // 0.
                presenter.sendDisplayTimeLog(arguments?.getLong("stream_click_time", 0L) ?: 0L)
                view.postVisualStateCallback(
                    0L,
                    object : WebView.VisualStateCallback() {
                        override fun onComplete(requestId: Long) {
                            hideSkeletonScreen()
                        }
                    },
                )
            }

            /**
             * Returns true, which keeps the WebView from loading the URL, while the fragment has
             * no activity. Otherwise the presenter decides whether it takes the URL.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (activity == null) return true
                return presenter.handleUrl(request.url.toString())
            }
        }
    }

    /**
     * The article's WebView is expected as the item view of adapter position 0. This returns null
     * when the binding can't be read, the row isn't bound, or that row is some other view.
     */
    private val currentWebView: WebView?
        get() {
            val recyclerView = runCatching { binding.pacificContents }.getOrNull()
            val itemView = recyclerView?.findViewHolderForAdapterPosition(0)?.itemView
            return itemView as? WebView
        }

    /**
     * The script result arrives asynchronously, so the callback checks again that an article is
     * set, the fragment is resumed and the WebView still exists. Video screens log the scroll
     * through the video screen logger with section "body". Other screens build a user action for
     * the contentId with screen "detail" and send it together with the parsed offset.
     */
    private fun evaluateOffset(view: WebView) {
        view.evaluateJavascript("getContentOffset()") { value ->
            val webView = currentWebView
            val article = article
            if (article != null && isResumed && webView != null) {
                val offset = contentSettings.parseArticleOffset(value)
                if (isVideoScreen) {
                    playableManagerFactory.sendScrollLog(webView, article, pageType, "body")
                } else {
                    val action = moduleFactory.userActionLogBuilder(article.contentType)
                    eventLogger.sendScrollLog(
                        webView,
                        action.contentId(article.contentId).screen("detail").build(),
                        offset,
                        shouldShowHeader(),
                    )
                }
            }
        }
    }

    /**
     * Only views currently attached to the layout manager are visited, so holders that are
     * recycled or off screen are left alone. The view lifecycle observer in onViewCreated calls
     * this on each pause and resume.
     */
    internal fun pauseOrResumeViewHolders(shouldPause: Boolean) {
        val layoutManager = binding.pacificContents.layoutManager ?: return
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val holder = binding.pacificContents.getChildViewHolder(child)
            if (shouldPause) {
                videoDetailAdapter?.pauseViewHolder(holder)
            } else {
                videoDetailAdapter?.resumeViewHolder(holder)
            }
        }
    }

    /**
     * Returns without doing anything when detached, without an activity, or while a fade is
     * running. Otherwise the skeleton fades to alpha 0 over 200 ms and then becomes GONE, which is
     * why showLoading must restore both.
     */
    private fun hideSkeletonScreen() {
        if (!isDetached && activity != null && !isSkeletonAnimating) {
            val skeletonScreen = binding.skeletonScreen
            skeletonScreen.animate()
                .alpha(0f)
                .setDuration(200L)
                .withStartAction { isSkeletonAnimating = true }
                .withEndAction {
                    skeletonScreen.visibility = View.GONE
                    isSkeletonAnimating = false
                }
                .start()
        }
    }

    /**
     * Runs through setupWithContext. The WebView and chrome clients are set on the adapter before
     * reset and before it is attached to the list. Change animations are turned off, so when a row
     * is updated it is redrawn in place instead of cross-fading.
     */
    private fun setUpContentList() {
        val isLightTheme = !ThemeUtils.isDarkTheme()
        val detailAdapter = moduleFactory.createAdapter(this, DetailAdapterListener(), sessionId, isLightTheme)
        detailAdapter.setWebViewClient(createWebViewClient())
        detailAdapter.setWebChromeClient(createWebChromeClient)
        detailAdapter.reset()
        videoDetailAdapter = detailAdapter
        webViewHandler = moduleFactory.createCustomViewHandler(requireActivity())
        binding.pacificContents.run {
            layoutManager = LinearLayoutManager(context)
            adapter = videoDetailAdapter
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
            addItemDecoration(PacificItemDecoration(context.resources.getDimensionPixelSize(2131166632)))
        }
    }

    /**
     * Does nothing while the activity is finishing. Every dialog opened here uses request code
     * 111, and onDialogResult ignores results with that code.
     */
    private fun showErrorDialog(activity: Activity, title: String?, message: String) {
        if (activity.isFinishing) {
            return
        }
        val builder = DialogBuilder(this).message(message).requestCode(111).positiveButton(2131886877)
        if (title != null) {
            builder.title(title)
        }
        builder.show(AlertDialogFragment::class.java)
    }

    private fun startTravelLog(info: TravelLogInfo) {
        startActivityIfNeed(info, false)
    }

    /**
     * Adds the "pacific_type" and "start_from" arguments, which may be null, and returns whatever
     * presenter.navigate returns. Unless a caller passes them, the voice parameters default to no
     * state and not by voice.
     */
    private fun startActivityIfNeed(
        info: TravelLogInfo,
        byForward: Boolean,
        voiceUiState: Bundle? = null,
        byVoice: Boolean = false,
    ): Boolean {
        return presenter.navigate(
            info,
            byForward,
            arguments?.getString("pacific_type"),
            arguments?.getString("start_from"),
            voiceUiState,
            byVoice,
        )
    }

    /**
     * When neither the MAIN nor the CONTROL bucket of the search theme experiment is active, the
     * native theme screen opens, or nothing happens without a context. When either one is active,
     * the given search theme detail URL opens as a travel log entry instead.
     */
    internal fun openTheme(themeId: String, searchThemeDetailUrl: String) {
        if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) && !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
            context?.let { startActivity(ThemeDetailActivity.createIntent(it, themeId)) }
        } else {
            startTravelLog(PacificDetailSource.create(searchThemeDetailUrl))
        }
    }

    /**
     * The host activity must implement ModuleHost; otherwise the cast throws, and it also throws
     * when there is no activity.
     */
    private fun searchVoiceInput(voiceUiState: Bundle) {
        val searchEventFr = (activity as ModuleHost).searchEventFr
        val originService = (activity as ModuleHost).originService
        SearchActivity.startWebSearchWithBundle(requireActivity(), searchEventFr, originService, article?.contentId.orEmpty(), voiceUiState)
    }

    /**
     * With the permission already granted, the voice search starts and its fr is logged. Otherwise
     * permission is requested and the answer arrives in onRequestPermissionsResult.
     */
    private fun requestVoiceSearch() {
        // Either branch may run first. Once the permission is granted, onRequestPermissionsResult
        // repeats the start and the log.
        if (ApplicationRequestPermission.checkPermission(context, "android.permission.RECORD_AUDIO")) {
            voiceSearch?.start()
            presenter.sendFromLog((activity as ModuleHost).searchEventFr)
            return
        }
        ApplicationRequestPermission.requestAudioPermission(this)
    }

    /**
     * Returns when detached. It logs a search box click, builds a search URL with the origin
     * service's fr, the article's search query as fr2 and the typed query, then navigates with the
     * voice UI state. byVoice stays false, and the query is saved to history.
     */
    private fun searchByKeyword(query: String, voiceUiState: Bundle) {
        if (activity == null) {
            return
        }
        presenter.sendSearchBoxClickLog()
        val url = moduleFactory.searchUrlBuilder(true)
            .param((activity as ModuleHost).originService.fr)
            .fr2(getSearchQuery())
            .query(query)
            .build()
        startActivityIfNeed(PacificDetailSource.create(url), false, voiceUiState, false)
        saveSearchHistory(query)
    }

    /**
     * Like searchByKeyword, but it uses searchUrlBuilder(false), marks the URL with setVoice(),
     * and navigates with byVoice true, so openBrowser later records transition 1.
     */
    private fun searchByVoiceKeyword(query: String, voiceUiState: Bundle) {
        if (activity == null) {
            return
        }
        presenter.sendSearchBoxClickLog()
        val url = moduleFactory.searchUrlBuilder(false)
            .param((activity as ModuleHost).originService.fr)
            .fr2(getSearchQuery())
            .setVoice()
            .query(query)
            .build()
        startActivityIfNeed(PacificDetailSource.create(url), false, voiceUiState, true)
        saveSearchHistory(query)
    }

    /**
     * A fire-and-forget write: it is subscribed on the work scheduler and nothing observes its
     * result.
     */
    private fun saveSearchHistory(query: String) {
        moduleFactory.searchService().addHistory(query, moduleFactory.now()).subscribeOn(scheduler).subscribe()
    }

    /**
     * Logs a travel-log click without info, then sends a back key down and up to the activity, so
     * the back press goes through the activity's usual key handling.
     */
    @SuppressLint("RestrictedApi")
    private fun onBackClick(sec: String) {
        presenter.onTravelLogClick(null, sec)
        activity?.run {
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
    }

    private fun onCloseClick() {
        presenter.onCloseClick(screenName)
    }

    /**
     * Sends the navigator's current forward entry to the presenter together with the section.
     */
    private fun onForwardClick(sec: String) {
        presenter.onTravelLogClick(videoNavigator.getForwardInfo(), sec)
    }

    /**
     * Registering just before opening lets the footer menu button show the context menu.
     * onCreateContextMenu fills it, and onContextItemSelected passes the selection to the
     * presenter.
     */
    private fun openContextMenu(view: View) {
        registerForContextMenu(view)
        activity?.openContextMenu(view)
    }

    override fun openBrowserShare(browserLink: String, shareUrl: String) {
        val activity = activity as? AppCompatActivity ?: return
        SocialShareUtils.shareToFacebook(activity, browserLink, shareUrl)
    }

    /**
     * Shows the share-unavailable message with no title, using request code 111, so closing it
     * never opens settings.
     */
    override fun showConfirmDialog() {
        showErrorDialog(requireActivity(), null, getString(R.string.pacific_share_unavailable))
    }

    override fun showRecommendItems(list: List<Any>) {
        videoDetailAdapter?.setRecommendItems(list)
    }

    /**
     * Adds a new history entry; openTravelLogDetail below updates the history instead.
     */
    override fun showTravelLog(info: TravelLogInfo) {
        videoNavigator.addHistory(info)
    }

    override fun onHomeTab() {
        activity?.let { HomeActivity.startClearTop(it) }
    }

    override fun setRelatedArticles(response: Response<ThemeArticleRelated>) {
        response.body()?.let { videoDetailAdapter?.setThemeArticleRelated(it) }
    }

    /**
     * Logs the tool click and a HOME staying-time log first. With an activity, it finishes it and
     * lets the presenter finish with the intent's "is_push" flag, false when absent. Without one,
     * it only releases the presenter.
     */
    override fun goHome() {
        presenter.sendToolClickLog(screenName)
        arguments?.let {
            presenter.sendStayingTimeLog(it.getString("pacific_type"), it.getString("start_from"), StayingTimeLog.Action.HOME)
        }
        val activity = activity
        if (activity != null) {
            activity.finish()
            presenter.finish(activity.intent.getBooleanExtra("is_push", false))
        } else {
            presenter.release()
        }
    }

    override fun shareBrowserText(browserLink: String, shareText: String) {
        (activity as? AppCompatActivity)?.run {
            SocialShareUtils.shareToTwitter(this, browserLink, shareText)
        }
    }

    override fun openTabEdit(guideTabId: String?) {
        activity?.let {
            startActivity(
                TabEditActivity.createIntent(it, null, guideTabId),
            )
        }
    }

    override fun openSettingsScreen() {
        val activity = activity as? AppCompatActivity ?: return
        // Started for a result with request code 15, with the PACIFIC ordinal as the origin.
        SettingActivity.startForResult(activity, 15, SettingConsts.From.PACIFIC.ordinal)
    }

    override fun shareBrowserLink(browserLink: String, shareText: String) {
        (activity as? AppCompatActivity)?.run {
            SocialShareUtils.shareToLine(this, shareText)
        }
    }

    override fun openHomeScreen() {
        activity?.let { HomeActivity.start(it) }
    }

    override fun openLink(url: String) {
        startActivity(BrowserIntents.createIntent(context ?: return, url))
    }

    override fun shareText(shareText: String, shareUrl: String) {
        FavoritesActivity.startWithBookmark(activity, shareText, shareUrl)
    }

    override fun setLinkedContents(linkedContents: LinkedContents) {
        this.linkedContents = linkedContents
    }

    /**
     * Active sets only the look, 1.0 or 0.5 alpha, and setEnabledForward sets clickability, so the
     * two states can differ. The menu pair below works the same way.
     */
    override fun setForwardActive(isEnable: Boolean) {
        binding.browserFooterForward.alpha = if (isEnable) 1.0f else 0.5f
    }

    override fun setEnabledForward(isEnable: Boolean) {
        binding.browserFooterForward.isEnabled = isEnable
    }

    override fun setMenuActive(isEnable: Boolean) {
        binding.browserFooterMenu.alpha = if (isEnable) 1.0f else 0.5f
    }

    override fun setEnabledMenu(isEnable: Boolean) {
        binding.browserFooterMenu.isEnabled = isEnable
    }

    override fun openTravelLogDetail(info: TravelLogInfo) {
        videoNavigator.updateHistory(info)
    }

    override fun openHome(context: Context) {
        context.startActivity(HomeActivity.createIntent(context))
    }

    /**
     * Does nothing without an article. Video screens log through the video screen logger with
     * section "body", and other screens send a user action for the article's contentId.
     */
    override fun onAdVideoAction() {
        article?.let {
            if (isVideoScreen) {
                playableManagerFactory.send(it, pageType, "body")
            } else {
                val action = moduleFactory.userActionLogBuilder(it.contentType)
                eventLogger.send(action.contentId(it.contentId).build())
            }
        }
    }

    override fun openArticle(info: ArticleTravelLogInfo) {
        val context = context ?: return
        startActivity(
            ArticleDetailActivity.createIntent(context, info.contentId, info.serviceId, info.articleId, info.pacificType, info.isVideo, null),
        )
    }

    override fun openUrl(url: String) {
        startTravelLog(PacificDetailSource.create(url))
    }

    override fun refreshFollowState() {
        videoDetailAdapter?.refreshFollow()
    }

    override fun onAdsLoaded(adDataList: List<AdData>) {
        videoDetailAdapter?.setAds(adDataList)
    }

    override fun showMuteMenu(data: MuteData, muteText: String) {
        videoDetailAdapter?.showMute(data, muteText)
    }

    override fun shareTextWithUrl(shareText: String, shareUrl: String) {
        ShareHelper.shareTextWithUrl(activity, shareText, shareUrl)
    }

    override fun openSearchForm() {
        val originService = (activity as ModuleHost).originService
        val searchEventFr = (activity as ModuleHost).searchEventFr
        SearchActivity.startWebSearchWithFr(requireActivity(), searchEventFr, originService, article?.contentId.orEmpty())
    }

    /**
     * A position of -1 means none, so only other positions are put in the intent. With a voice UI
     * state, the intent also gets the state and a transition flag: 1 when the search came by
     * voice, 0 otherwise.
     */
    override fun openBrowser(infoEx: PacificDetailSource, voiceUiState: Bundle?, byVoice: Boolean) {
        val context = context ?: return

        val intent = if (infoEx.position == -1) {
            BrowserIntents.createIntent(context, infoEx.url, infoEx.from)
        } else {
            BrowserIntents.createIntent(context, infoEx.url, infoEx.from).putExtra("position", infoEx.position)
        }
        if (voiceUiState != null) {
            intent.putExtra("EXTRA_VOICE_UI_TRANSITION", if (byVoice) 1 else 0)
            intent.putExtra("EXTRA_VOICE_UI_STATE", voiceUiState)
        }
        startActivity(intent)

        if (voiceUiState != null) {
            // アニメーションを無効化
            activity?.overridePendingTransition(0, 0)
        }
    }

    override fun shareTextOnly(shareText: String, shareUrl: String) {
        ShareHelper.shareMessage(activity, shareText, shareUrl)
    }

    /**
     * The "fr" query parameter of the search URL, or null when it is absent, picks the origin
     * service, and SearchFr falls back to the host's originService. The search then starts with
     * "link_direct".
     */
    override fun openSearchLink(keyword: String, searchUrl: String) {
        val to = searchUrl.toUri().getQueryParameter("fr")
        val originService = SearchFr.findOriginService(to, (activity as ModuleHost).originService)
        SearchActivity.startWebSearchWithQuery(requireActivity(), "link_direct", originService, keyword)
    }

    /**
     * A missing contentId or serviceId becomes "". For example, a URL with contentId=abc and no
     * serviceId opens ArticleTravelLogInfo("abc", "", "", ...). Non-video links log a digest body
     * link first, but only when an article is set. requireArguments throws if the fragment has no
     * arguments.
     */
    override fun onLinkClicked(url: String, isVideo: Boolean) {
        val start = url.toUri()
        val contentId = start.getQueryParameter("contentId")
        val serviceId = start.getQueryParameter("serviceId")
        article?.let {
            if (!isVideo) {
                val action = moduleFactory.userActionLogBuilder(it.contentType)
                eventLogger.send(
                    action.contentId(it.contentId).link("digest", "body", null, null).build(),
                )
            }
        }

        startTravelLog(
            ArticleTravelLogInfo.create(
                if (contentId.isNullOrEmpty()) "" else contentId,
                if (serviceId.isNullOrEmpty()) "" else serviceId,
                "",
                requireArguments().getString("pacific_type"),
                StayingTimeLog.Action.DETAIL,
                isVideo,
            ),
        )
    }

    /**
     * Passes every result's request code to authService with the fixed value 200; the resultCode
     * and data are not read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authService.handleActivityResult(requestCode, 200)
    }

    /**
     * The first read of serviceLogger happens here, so it is created from whatever moduleFactory
     * holds at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) serviceLogger.setParentScreen(context.getScreen())
    }

    override fun onContextItemSelected(item: MenuItem): Boolean = presenter.onOptionsItemSelected(item, screenName)

    /**
     * The order matters: serviceId must be read and checked before createPresenter, which receives
     * it. The event bus and the presenter's onCreate come before the navigator is initialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        serviceId = arguments?.getString("service_id", "") ?: ""
        checkServiceId(serviceId)

        val context = requireContext()

        presenter = moduleFactory.createPresenter(
            context,
            this,
            serviceLogger,
            serviceId,
            serviceKey,
            getSectionNameOrNull(),
            isVideoScreen,
            this is VideoDetailFragment,
            arguments?.getStringArray("quriosity_bucket_list"),
        )

        eventBus = moduleFactory.eventBus()

        presenter.onCreate()

        videoNavigator.initialize()
    }

    /**
     * Returns without inflating when there is no activity; otherwise it inflates the footer menu
     * and logs a tool click.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        val activity = activity ?: return

        activity.menuInflater.inflate(2131623940, menu)
        presenter.sendToolClickLog(screenName)
    }

    /**
     * The adapter is destroyed before the presenter is released and released after it. Setting the
     * field to null makes later null-safe calls do nothing, and reload then returns early.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        videoDetailAdapter?.run {
            destroy()
        }

        presenter.release()

        videoDetailAdapter?.release()
        videoDetailAdapter = null
    }

    /**
     * The OTHER staying-time log is sent before super.onPause(), while the arguments are still
     * read. Then any full-screen view closes, the autoplay ad pauses if its manager exists, and
     * the presenter pauses.
     */
    override fun onPause() {
        arguments?.let {
            presenter.sendStayingTimeLog(it.getString("pacific_type"), it.getString("start_from"), StayingTimeLog.Action.OTHER)
        }

        super.onPause()

        webViewHandler?.hideCustomView(currentWebView)

        if (::autoPlayAdVideoPlayableManager.isInitialized) {
            autoPlayAdVideoPlayableManager.pause()
        }
        presenter.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 0 is handled, and only when the first result was granted. A denial
        // does nothing.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceSearch?.start()
            presenter.sendFromLog((activity as ModuleHost).searchEventFr)
        }
    }

    /**
     * Promotions are requested on every resume, and outside the dark theme the theme settings are
     * applied to the list. Everything else needs the adapter and is skipped without it.
     */
    override fun onResume() {
        super.onResume()

        presenter.requestPromotions()

        if (!ThemeUtils.isDarkTheme()) {
            KisekaeSettings.getInstance().applyTo(binding.pacificContents)
        }

        videoDetailAdapter?.run {
            resume()

            if (linkedContents != null) {
                presenter.sendLinkViewLog(screenName)
            }

            // When shouldApply() is true, the themed styles go onto the header, the footer and the
            // scroll-top button; otherwise resetFooterTheme restores the default images and tints.
            val isNight = userFlagsLazy.shouldApply()
            setKisekaeEnabled(isNight)
            if (isNight) {
                userFlagsLazy.applyTo(header).applyTo(binding.browserFooterLayout).applyTo(binding.homeScrollTop)
            } else {
                resetFooterTheme()
            }

            presenter.setMenuEnabled(videoNavigator.canGoForward(), isNight)

            // Reload is always disabled here, and it is dimmed only in the themed mode.
            binding.browserFooterReload.run {
                isEnabled = false
                if (isNight) {
                    alpha = 0.5f
                }
            }

            footerHidingScrollListener.reset()
            presenter.sendViewLogs(screenName)

            if (::autoPlayAdVideoPlayableManager.isInitialized) {
                autoPlayAdVideoPlayableManager.resume()
            }

            // The app's font size setting is used only when the system font scale is exactly 1.
            // For example, a scale of 1.3 gives FontSizeType.DEFAULT. The list rebinds only when
            // updateFontSize reports a change.
            val contentFontSize = when (resources.configuration.fontScale) {
                1f -> fontSizeSettings.getFontSizeType()
                else -> FontSizeType.DEFAULT
            }
            if (updateFontSize(contentFontSize, adSettings.isLargeScreen)) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Undoes the themed look applied in onResume. It restores the header style, the footer
     * backgrounds, one tint list shared by all six footer buttons, and each button's image.
     */
    private fun resetFooterTheme() {
        header.applyHeaderStyle(BaseHeaderView.HeaderStyle.SearchWithoutWindow)

        binding.browserFooterLayout.setBackgroundResource(2131101235)
        binding.browserFooterDivider.setBackgroundResource(2131101031)

        val tintColor = resources.getColor(2131100787, null)
        val tintList = ThemeUtils.createColorStateList(tintColor, tintColor, resources.getColor(2131101039, null))

        binding.browserFooterBack.run {
            setImageResource(2131230899)
            imageTintList = tintList
        }

        binding.browserFooterForward.run {
            setImageResource(2131230901)
            imageTintList = tintList
        }

        binding.browserFooterMenu.run {
            setImageResource(2131230903)
            imageTintList = tintList
        }

        binding.browserFooterClose.run {
            setImageResource(2131230900)
            imageTintList = tintList
        }

        binding.browserFooterReload.run {
            setImageResource(2131230904)
            imageTintList = tintList
        }

        binding.browserFooterHome.run {
            setImageResource(2131230902)
            imageTintList = tintList
        }

        binding.homeScrollTop.setImageResource(2131231883)
    }

    /**
     * The binding comes first because the click listeners use it. A missing activity throws
     * IllegalStateException. presenter.setupView runs after the header has its listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentPacificDetailBinding.bind(view)

        binding.browserFooterBack.setOnClickListener { onBackClick(screenName) }
        binding.browserFooterForward.setOnClickListener { onForwardClick(screenName) }
        binding.browserFooterMenu.setOnClickListener { openContextMenu(it) }
        binding.browserFooterClose.setOnClickListener { onCloseClick() }
        binding.browserFooterHome.setOnClickListener { goHome() }
        binding.homeScrollTop.setOnClickListener { scrollToTop() }

        binding.skeletonImage.setImage(optionalHeaderLayoutId)

        val activity = activity ?: throw IllegalStateException("Unexpected: activity is null")
        header = activity.findViewById(R.id.pacific_common_header_view)
        header.applyHeaderStyle(BaseHeaderView.HeaderStyle.SearchWithoutWindow)
        header.setListener(createHeaderListener)
        presenter.setupView()
        childFragmentManager.beginTransaction().replace(R.id.container_related, FollowLinkListFragment()).commit()

        footerHidingScrollListener = moduleFactory.createFooterHidingScrollListener(
            binding.browserFooterLayout,
            binding.homeScrollTop,
            binding.animationViewContainer,
            binding.obstructionView,
        )

        // Collected here but not attached yet; the view lifecycle observer at the end adds them on
        // resume and removes them on pause. The paging listener loads more linked contents for the
        // current article.
        val onScrollListeners = listOf<RecyclerView.OnScrollListener>(
            footerHidingScrollListener,
            moduleFactory.createScrollTopButtonListener(binding.homeScrollTop),
            moduleFactory.createPagingScrollListener {
                presenter.requestLinkedContents(article)
            },
            VisibilityScrollListener(followLinkListViewModel::updateEmptyState),
            SearchBottomSheetScrollListener(searchBottomSheetViewModel),
        )

        val search = moduleFactory.createVoiceSearch(requireActivity(), voiceSearchCallback)
        search.setAnchorView(header.getHeaderSearchBoxMic())
        voiceSearch = search

        // If either activity view is missing, the method returns here. The adapter animation
        // views, the autoplay ad manager, every collector and the lifecycle observer below are
        // then never set up.
        val layerMenu = activity.findViewById<View>(R.id.layer_menu) ?: return
        val tabEditButton = activity.findViewById<View>(R.id.top_bar_tab_edit_button) ?: return

        videoDetailAdapter?.setAnimationViews(binding.animationViewContainer, layerMenu, tabEditButton)

        autoPlayAdVideoPlayableManager = moduleFactory.createAutoPlayAdVideoPlayableManager(
            requireActivity(),
            this,
            binding.pacificContents,
            binding.animationViewContainer,
            binding.followLinkListContainer,
            binding.browserFooterLayout,
            sessionId,
        )

        // The sheets' states (each after its first) while resumed, their events while started.
        val stateOwner = viewLifecycleOwner
        stateOwner.lifecycleScope.launch {
            DetailFragmentBaseResumedRepeatJob(stateOwner, Lifecycle.State.RESUMED, searchBottomSheetViewModel.state.drop(1), this@DetailFragmentBase).run()
        }

        val eventOwner = viewLifecycleOwner
        // repeatOnLifecycle cancels the collection when the view stops and starts it again on
        // start, so sheet events are handled only while the view is at least STARTED.
        eventOwner.lifecycleScope.launch {
            eventOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                DetailFragmentBaseStartedCollectJob(searchBottomSheetViewModel.events, this@DetailFragmentBase).run()
            }
        }

        val followStateOwner = viewLifecycleOwner
        followStateOwner.lifecycleScope.launch {
            DetailFragmentBaseFollowRepeatJob(followStateOwner, Lifecycle.State.RESUMED, followBottomSheetViewModel.state.drop(1), this@DetailFragmentBase).run()
        }

        val followEventOwner = viewLifecycleOwner
        followEventOwner.lifecycleScope.launch {
            startedCollectLauncher2(followEventOwner, Lifecycle.State.STARTED, followBottomSheetViewModel.events, this@DetailFragmentBase)
        }

        val linkListOwner = viewLifecycleOwner
        linkListOwner.lifecycleScope.launch {
            linkListOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each FollowLinkListViewModel event goes to a FollowLinkListEventCollector bound
                // to this fragment, and only while the view is STARTED.
                followLinkListViewModel.events.collect(FollowLinkListEventCollector(this@DetailFragmentBase))
            }
        }

        // Scroll listeners and playback in the visible rows are active only while the view is
        // resumed, so nothing reacts to scrolling when the view is paused.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    onScrollListeners.forEach { binding.pacificContents.addOnScrollListener(it) }
                    pauseOrResumeViewHolders(false)
                }

                override fun onPause(owner: LifecycleOwner) {
                    onScrollListeners.forEach { binding.pacificContents.removeOnScrollListener(it) }
                    pauseOrResumeViewHolders(true)
                }
            },
        )
    }

    /**
     * Gaining focus sends the link view log when linked contents are present; losing focus sends
     * an OTHER staying-time log. In both cases it posts a PlayerPauseEvent with pause set to
     * !hasFocus, whether a full-screen view is showing, and this fragment's sessionId.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            if (linkedContents != null) {
                presenter.sendLinkViewLog(screenName)
            }
        } else {
            arguments?.run {
                presenter.sendStayingTimeLog(
                    getString("pacific_type"),
                    getString("start_from"),
                    StayingTimeLog.Action.OTHER,
                )
            }
        }

        if (::eventBus.isInitialized) {
            eventBus.post(PlayerPauseEvent(!hasFocus, webViewHandler?.isShowingCustomView() ?: false, sessionId))
        }
    }

    override fun shareUrl(shareUrl: String) {
        ShareHelper.shareUrl(requireActivity(), shareUrl)
    }

    /**
     * false when the adapter is gone; canShowAd below returns the opposite.
     */
    override fun hasAd(adData: AdData): Boolean = (videoDetailAdapter?.containsAd(adData) ?: false)

    override fun onDialogCancel(requestCode: Int, params: Bundle?) = Unit

    override fun setPlaceholder(text: String) {
        header.setPlaceholder(text)
    }

    override fun openHomeCategory(streamCategory: StreamCategory) {
        activity?.run {
            finish()
            HomeActivity.startWithCategory(this, streamCategory)
        }
    }

    override fun openTravelLogForward(info: TravelLogInfo) {
        startActivityIfNeed(info, true)
    }

    /**
     * Results with code 111 come from the error dialogs and are ignored. For any other code, only
     * a positive button opens settings.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        if (requestCode == 111) {
            return
        }

        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            openSettingsScreen()
        }
    }

    /**
     * Forwards the link to the search bottom sheet view model, whose state and events reach this
     * fragment through the collectors set up in onViewCreated.
     */
    override fun showSearchBottomSheet(url: String) {
        searchBottomSheetViewModel.onSearchDirectLinkClick(url)
    }

    override fun openFavorites() {
        FavoritesActivity.start(activity)
    }

    override fun close() {
        activity?.finish()
    }

    override fun canShowAd(adData: AdData): Boolean = !hasAd(adData)

    /**
     * The given context is not used; this builds the list adapter.
     */
    override fun setupWithContext(context: Context) = setUpContentList()

    override fun prepareRedirect() {
        article?.let { eventLogger.send(moduleFactory.userActionLogBuilder(it.contentType).contentId(it.contentId).build()) }
    }

    /**
     * Rebinds every row of the list, which does nothing when the adapter is gone.
     */
    override fun refreshVideo() {
        videoDetailAdapter?.notifyDataSetChanged()
    }

    /** The host finishes: the presenter lets go of the list's videos and ads. */
    open fun onActivityFinish() = presenter.release()

    /**
     * An inner class, so adapter callbacks can reach the fragment's presenter, activity and
     * navigation helpers.
     */
    inner class DetailAdapterListener : PacificDetailAdapter.Listener {
        override fun onRetry() = this@DetailFragmentBase.onRetry()

        // A video article must have a video service id, and any other article a pacific service
        // id.
        private fun isOptimizedService(article: QuriosityArticle): Boolean {
            val serviceId = article.serviceId
            return if (article.isVideo) VideoServiceIds.isVideoServiceId(serviceId) else PacificServiceIds.isPacificServiceId(serviceId)
        }

        // Does nothing when detached. An IllegalFollowChangeException gets a dialog with a title;
        // any other error gets a generic message without one.
        override fun onFollowError(throwable: Throwable) {
            val activity = activity ?: return
            if (throwable is IllegalFollowChangeException) {
                showErrorDialog(activity, getString(2131886564), getString(2131886563))
            } else {
                showErrorDialog(activity, null, getString(2131886565))
            }
        }

        override fun onUnfollowError(throwable: Throwable) {
            val activity = activity ?: return
            showErrorDialog(activity, null, getString(2131886566))
        }

        override fun onAdVideoStop() {
            autoPlayAdVideoPlayableManager.stop()
        }

        override fun onReadMoreButtonClick() {
            performReadMoreClick()
        }

        override fun onThemeClick(themeId: String, searchThemeDetailUrl: String) {
            openTheme(themeId, searchThemeDetailUrl)
        }

        // Sends view logs only once an article is set.
        override fun onArticleViewed() {
            articleValue?.let { presenter.sendViewLogs(screenName) }
        }

        override fun onViewEvent(view: View) {
            onItemViewEvent(view)
        }

        override fun onAdClick(lpUrl: String) {
            startTravelLog(PacificDetailSource.create(lpUrl))
        }

        override fun onStartActivity(intent: Intent) {
            startActivity(intent)
        }

        // Unlike onAdClick, this marks the landing page URL as visited before opening it.
        override fun onAdLinkClick(lpUrl: String) {
            VisitedList.getInstance().add(lpUrl)
            startTravelLog(PacificDetailSource.create(lpUrl))
        }

        // Both this and onAdInfoClick open the same OptOutTravelLogInfo for the given URL.
        override fun onAdOptOutClick(optOutUrl: String) {
            startTravelLog(OptOutTravelLogInfo.create(optOutUrl))
        }

        override fun onAdInfoClick(optOutUrl: String) {
            startTravelLog(OptOutTravelLogInfo.create(optOutUrl))
        }

        override fun onLinkClick(url: String) {
            startTravelLog(PacificDetailSource.create(url))
        }

        // Logs the exclusion first, then opens the share context menu with the article's title,
        // URL and cp on the parent fragment manager.
        override fun onQuriosityMenuClick(article: QuriosityArticle) {
            presenter.sendExcludeLog(screenName, article)
            val data = ContextMenuDialogFragment.NewsShareData(article.title, article.url, article.cp)
            ContextMenuDialogFragment.newInstance(data)
                .show(parentFragmentManager, "ContextMenuDialogFragment")
        }

        override fun onQuriosityArticleClick(article: QuriosityArticle) {
            VisitedList.getInstance().add(article.url)
            // The native detail screen opens only when the content is optimized and its service
            // matches its type. For example, a video article with a pacific service id opens its
            // URL instead. The second recommend link log is sent in both cases.
            if (article.isOptimizedContent && isOptimizedService(article)) {
                startTravelLog(
                    ArticleTravelLogInfo.create(
                        article.contentId,
                        article.serviceId,
                        article.articleId,
                        arguments?.getString("pacific_type") ?: "",
                        StayingTimeLog.Action.ARTICLE,
                        article.isVideo,
                    ),
                )
            } else {
                startTravelLog(PacificDetailSource.create(article.url))
            }
            val action = moduleFactory.userActionLogBuilder(article.contentType)
            eventLogger.send(
                action.contentId(article.contentId)
                    .link(pageType, screenName, "st_excs", ElementIdMap.Option.SECOND_RECOMMEND)
                    .build(),
            )
        }

        override fun onRelatedLinkClick(url: String) {
            startTravelLog(PacificDetailSource.create(url))
        }

        override fun onFooterLinkClick(url: String) {
            startTravelLog(PacificDetailSource.create(url))
        }
    }
}
