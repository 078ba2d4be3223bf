/*
 * Runs the browser screen: it binds the browser views and child fragments, forwards lifecycle
 * callbacks and user actions from toolbars, navibar, window list and dialogs to a presenter, and
 * implements the view methods the presenter calls back to show dialogs, progress, toolbars and
 * find-in-page. The presenter is created in onAttach and used from onCreate on, while the view
 * binding exists only from onViewCreated to onDestroyView, so several view methods first check
 * _binding and log and return when it is gone. A pending HTTP auth request and a pending
 * geolocation request are kept in fields until their dialog answers and are then cleared. All
 * collaborators, such as the presenter, login service, helpers and child fragments, are made
 * through the allView module.
 */
package jp.co.weltalin.android.yjtop.browser

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import jp.co.weltalin.android.yjtop.databinding.BrowserBinding
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.common.MarketLauncher
import jp.co.weltalin.android.yjtop.browser.w2a.W2AEstablishFragment
import jp.co.weltalin.android.yjtop.browser.windowlist.WindowListFragment
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.push.SportsOptinDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.search.SearchActivity
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetFragment
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetScrollListener
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModel
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetViewModelFactory
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.setting.SettingConsts
import jp.co.weltalin.android.yjtop.setting.fortune.SettingFortuneActivity
import jp.co.weltalin.android.yjtop.setting.location.editor.LocationEditorDialogFragment
import jp.co.weltalin.android.yjtop.setting.location.region.RegionCodeActivity
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredConfirmDialog
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredForceLoginDialogFragment
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.android.commonbrowser.PermissionCallback
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Most callbacks from the implemented interfaces only forward to the presenter or to a child
 * fragment. The rest of the logic is in view plumbing, fragment transactions and holding pending
 * WebView requests.
 */
class BrowserFragment : Fragment(R.layout.fragment_browser),
    SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback, DialogConnector,
    BrowserToolbarFragment.ToolbarCallbacks, BrowserFindInPageFragment.FindInPageHost, WindowListFragment.Callback,
    HttpAuthenticationDialogFragment.HttpAuthenticationDialogListener,
    GeolocationPermissionsDialogFragment.GeolocationPermissionsDialogListener,
    CategoryView.CategoryListener, BrowserOptimizedNavibarFragment.NavigationCallback,
    AbstractDialogFragment.DialogResultListener, BrowserView {

    /**
     * These four fields form one pending HTTP auth request. showHttpAuthenticationDialog sets them
     * together, onHttpAuthConfirmed reads them, and clearHttpAuthRequest resets all four, so any
     * of them being null means that no request is waiting.
     */
    private var webView: WebView? = null
    private var httpAuthHandler: HttpAuthHandler? = null
    private var authHost: String? = null
    private var authRealm: String? = null

    /**
     * This is the pending geolocation prompt, stored by onGeolocationPermissionsShowPrompt and
     * answered once by onGeolocationAllowed or onGeolocationDenied. A new prompt that arrives
     * before an answer overwrites both fields.
     */
    private var geolocationCallback: GeolocationPermissions.Callback? = null
    private var geolocationOrigin: String? = null

    /**
     * Created in onViewCreated with the activity window. Until then it is null, so
     * onShowCustomView does nothing and onHideCustomView returns false.
     */
    private var fullscreenHandler: BrowserCustomViewHandler? = null
    private var permissionCallback: PermissionCallback? = null
    /**
     * Set by setFileUploadListener and consumed by onFileChooserResult, which nulls it after one
     * result. A later result with no listener set is ignored.
     */
    private var fileUploadListener: FileUploadHelper.FileUploadCallback? = null

    /**
     * This backing field is non-null only between onViewCreated and onDestroyView. The null checks
     * in view methods test this field, not the throwing binding getter.
     */
    private var _binding: BrowserBinding? = null

    /**
     * Assigned in onViewCreated. onBackPressed and setupScrollListener read it, so calling them
     * before the view is created throws UninitializedPropertyAccessException.
     */
    lateinit var searchBottomSheetViewModel: SearchBottomSheetViewModel
    /**
     * Assigned in onAttach, which runs before every other lifecycle callback here, so the later
     * callbacks can use it directly.
     */
    lateinit var presenter: BrowserPresenter

    /**
     * This is the single factory for the presenter, login service, handlers, helpers and child
     * fragments, so every collaborator of this fragment is obtained through it.
     */
    private var allView: BrowserFragmentModule = DefaultBrowserFragmentModule()

    /**
     * The error view's buttons use this listener: retry reloads through the presenter, and back
     * follows the same path as a system back press, including collapsing an expanded search sheet.
     */
    private var errorActionListener: ErrorActionListener = object : ErrorActionListener {
        override fun onReload() {
            presenter.reload()
        }

        override fun onBack() {
            this@BrowserFragment.onBackPressed()
        }
    }

    /**
     * The login service is built on first use (login, logout or redirect login), not when the
     * fragment is created.
     */
    private val authManager: LoginService by lazy {
        allView.createLoginService()
    }

    /**
     * This runs on every layout pass of the root view passed to attachToolbar and hands the
     * toolbar height to the presenter for its keyboard check. The context check skips the call
     * once the fragment is detached, because resources would then throw.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (context != null) {
            val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.browser_toolbar_height)
            presenter.checkKeyboardVisibility(dimensionPixelSize)
        }
    }

    /**
     * This listener reports the app bar's height and current offset to the presenter. It is
     * registered only while the vertical category tab is shown (showVerticalTab) and removed in
     * hideVerticalTab.
     */
    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
        presenter.onAppBarOffsetChanged(layout.height, verticalOffset)
    }

    /**
     * Throws outside the view's lifetime. That is why the view methods that can be called late
     * check _binding instead of touching the views.
     */
    private val binding: BrowserBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Each of these getters reads the binding on every access, so they throw in the same way when
     * the view is gone.
     */
    private val appBarLayout get() = binding.browserAppbar
    private val errorView get() = binding.browserError
    private val categoryView get() = binding.searchCategory
    private val navibarContainer: View get() = binding.browserNavibarContainer
    private val progressBar get() = binding.browserProgress
    private val swipeRefreshLayout get() = binding.browserRefresh
    private val toolbarContainer: View get() = binding.browserToolbarContainer

    /**
     * Looked up inside the find container on each access. It can be null, and getAnchorVisibleRect
     * then reports no visible rect.
     */
    private val findInPageContainer: View? get() = binding.browserFindContainer.findViewById(R.id.findInPage)
    private val webViewContainer: ViewGroup get() = binding.webviewContainer
    /**
     * The JvmName avoids a JVM signature clash with the getFindInPageFragment() override below,
     * which adds the isAdded check on top of this lookup.
     */
    @get:JvmName("findInPageFragmentByTag")
    private val findInPageFragment get() = (childFragmentManager.findFragmentByTag("BrowserFindFragment") as? BrowserFindInPageFragment)
    /**
     * Renamed for the same reason as above, because getToolbarFragment() is also declared as an
     * override.
     */
    @get:JvmName("toolbarFragmentByTag")
    private val toolbarFragment get() = (childFragmentManager.findFragmentByTag("BrowserToolbarFragment") as? BrowserToolbarFragment)
    /**
     * Guarded by isAdded because the child fragment manager cannot be used while the fragment is
     * not attached. Callers then get null and skip the editor update.
     */
    private val locationEditorFragment
        get() = if (isAdded) {
            childFragmentManager.findFragmentByTag("LocationEditorDialogFragment") as? LocationEditorDialogFragment
        } else {
            null
        }

    /**
     * Returns the host activity's intent, or null once the fragment is detached.
     */
    override fun getIntent(): Intent? {
        return activity?.intent
    }

    /**
     * The host context must implement BrowserActivityConnector; any other host fails here with a
     * ClassCastException. Creating the presenter here, before onCreate, is what lets every later
     * callback use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = allView.createPresenter(this, context, context as BrowserActivityConnector, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state goes to the presenter so that it can restore its own state on
        // recreation.
        presenter.onCreate(activity, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is created first because everything after it in this method reaches views
        // through the binding getter.
        _binding = BrowserBinding.bind(view)
        // The error view's retry button loads the page again.
        errorView.setOnClickRecoverErrorButtonListener { errorActionListener.onReload() }

        val activity = requireActivity()
        // The handler gets the full-screen container and the activity window, which it needs to
        // show WebView custom views over the whole screen.
        fullscreenHandler = allView.createCustomViewHandler(binding.fullscreenCustomContent, activity.window)

        // Before the presenter sets the page up: its scroll listener hands scrolls to the sheet.
        searchBottomSheetViewModel = SearchBottomSheetViewModelFactory().create(getActivity())
        // The presenter receives the container that holds the web views; removeAllWebViews later
        // empties the same container.
        presenter.onCreateView(savedInstanceState, activity.intent, webViewContainer)

        // The state flow hands its current value to every new collector. Dropping the first item
        // means the viewport is updated only on real bottom-sheet changes. Because repeatOnLifecycle
        // collects again on each resume, that first value is skipped again each time.
        val bottomSheetStateFlow = searchBottomSheetViewModel.state.drop(1)
        // Collecting in the view lifecycle scope stops the collection when the view is destroyed,
        // so updateViewport is not called after the binding has been cleared.
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                bottomSheetStateFlow.collect {
                    presenter.updateViewport()
                }
            }
        }

        // The transaction is committed even when nothing was added to it. replace, used in
        // addW2aEstablishFragment, swaps out a fragment already in that container instead of
        // stacking a second one.
        childFragmentManager.beginTransaction()
            .also {
                // Returning from the also block leaves the transaction empty when the presenter
                // says the app promotion should not show.
                if (presenter.shouldShowAppPromotion(activity.intent).not()) return@also
                addW2aEstablishFragment(it)
            }
            .commit()
    }

    /**
     * Results for the request codes started here (4 for file chooser, 5, 6 and 9 for settings
     * screens, and login) all go to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the request code and grant results reach the presenter; the permission names are not
     * passed on.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The current content fragment is passed along and is null when the fragment is not added
        // or has no content fragment.
        presenter.onConfigurationChanged(newConfig, getContentFragment())
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        // The binding is cleared before super so that presenter callbacks arriving during or after
        // teardown see null and take their early-return path.
        _binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun isFragmentAdded() = isAdded

    override fun isTopTab(tabId: Long) = presenter.isTopTab(tabId)

    override fun onTabSelected(tabId: Long) {
        presenter.onTabSelected(tabId)
    }

    override fun onRefresh() {
        presenter.reload()
    }

    /**
     * The footer is disabled only on the top tab. For example, tabId null gives enabled = true,
     * and the top tab's id gives isTopTab = true, so enabled = false. The window count is
     * refreshed from the browser's current tab count.
     */
    override fun onTabChanged(tabId: Long?) {
        getToolbarFragment()?.setFooterEnabled(tabId?.let { isTopTab(it).not() } ?: true)
        getToolbarFragment()?.updateWindowNum(presenter.yjCommonBrowser.getTabCount())
        // The navibar follows the shown tab: its kind of page and its address.
        presenter.yjCommonBrowser.getUrl()?.let { presenter.onUrlChanged(it); getNavibar()?.showTitle(it) }
    }

    override fun onPageStarted(tabId: Long, url: String?) {
        presenter.onPageStarted(tabId, url)
    }

    override fun onPageFinished(tabId: Long, url: String?) {
        presenter.onTabLoadFinished(tabId, url)
    }

    override fun onStreamCategorySelected(streamCategory: StreamCategory?) {
        presenter.onStreamCategorySelected(streamCategory)
    }

    /**
     * Clearing goes through the normal selection path with null, so the presenter handles both
     * cases in one place.
     */
    override fun clearStreamCategory() {
        onStreamCategorySelected(null)
    }

    /**
     * This is a no-op after the view is destroyed. Otherwise it refreshes the viewport, expands
     * the app bar with animation, starts reporting offsets and makes the category bar take part in
     * scrolling.
     */
    override fun showVerticalTab() {
        if (_binding == null) {
            Timber.w("categoryView == null showVerticalTab")
            return
        }

        val layoutParams = categoryView.layoutParams as AppBarLayout.LayoutParams
        presenter.updateViewport()

        appBarLayout.setExpanded(true, true)
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener)
        categoryView.visibility = View.VISIBLE

        // SCROLL lets the category bar scroll off with the content, ENTER_ALWAYS brings it back on
        // any upward scroll, and SNAP finishes a partial scroll fully in or out.
        layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
    }

    /**
     * This reverses showVerticalTab: offsets are no longer reported, and NO_SCROLL keeps the
     * hidden category bar out of app bar scrolling.
     */
    override fun hideVerticalTab() {
        if (_binding == null) {
            Timber.w("categoryView == null hideVerticalTab")
            return
        }

        val layoutParams = categoryView.layoutParams as AppBarLayout.LayoutParams
        appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener)
        categoryView.visibility = View.GONE

        layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
    }

    /**
     * Binds the category view through the module and routes its selection changes to
     * onCategoryChanged.
     */
    override fun setupCategoryView() {
        allView.getCategoryViewBinder().bind(categoryView)
        categoryView.setOnCategoryCheckedListener(this)
    }

    /**
     * Returns null when the fragment is not added, because the child fragment manager cannot be
     * used then. This null is what lets callers such as hideFindInPage bail out.
     */
    fun getContentFragment(): Fragment? =
        if (!isAdded) null else childFragmentManager.findFragmentById(R.id.content)

    /**
     * The content fragment counts as a navibar only if it implements BrowserNavibar; otherwise the
     * result is null.
     */
    override fun getNavibar(): BrowserNavibar? = getContentFragment() as? BrowserNavibar

    override fun isFragmentResumed() = isResumed

    override fun getFragment(): Fragment = this

    override fun getWindowListFragment(): WindowListFragment? = WindowListFragment.find(childFragmentManager)

    /**
     * The "from" extra is read as an int, with -1 when it is absent, and passed with EXTERNAL to
     * From.of. There is no value at all when the fragment is detached.
     */
    override fun getFrom(): BrowserConsts.From? {
        val activity = activity ?: return null
        val from = activity.intent.getIntExtra("from", -1)
        return BrowserConsts.From.of(from, BrowserConsts.From.EXTERNAL)
    }

    override fun onSearchBoxClicked() {
        presenter.openSearch(false)
    }

    override fun openWindowList(isForResult: Boolean) {
        presenter.openWindowList()
    }

    override fun openUrl(url: String) {
        presenter.loadServiceUrl(url)
    }

    override fun showSportsOptinDialog(url: String) {
        if (isAdded) {
            SportsOptinDialogFragment.newInstance(url)
                .show(childFragmentManager, "sports_opt_in_dialog")
        }
    }

    override fun onAddBookmarkRequested() {
        presenter.onBookmarkClicked()
    }

    override fun onShareClicked() {
        presenter.onShareClicked()
    }

    override fun onWindowsRequested() {
        presenter.onTabListClicked()
    }

    override fun onMenuRequested() {
        presenter.logMenuTap()
    }

    override fun onOpenInBrowserRequested(url: String) = openInChrome(url)

    override fun onFindInPageRequested() = presenter.showFindInPage(getFindInPageFragment())

    /**
     * This checks only that the view exists and then hands the progress to the presenter. The
     * presenter decides what to show.
     */
    override fun setProgressBar(newProgress: Int) {
        if (_binding == null) {
            Timber.w("_binding == null setProgressBar")
            return
        }
        presenter.onProgressChanged(newProgress)
    }

    /**
     * Needs the view: both this method and showProgressBar use the throwing binding getter without
     * a null check, so callers must call them only while the binding exists.
     */
    override fun updateProgress(newProgress: Int) {
        showProgressBar()
        progressBar.progress = newProgress
    }

    /**
     * The request is stored before the presenter sees it, so a dialog answer that comes back
     * through onGeolocationAllowed or onGeolocationDenied always finds the callback to invoke.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        storeGeolocationRequest(origin, callback)
        presenter.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    /**
     * After the presenter handles the new intent, the promotion fragment is brought in line with
     * what the new intent asks for.
     */
    override fun onNewIntent(intent: Intent) {
        presenter.onNewIntent(intent)
        updateW2aEstablishFragment(intent)
    }

    override fun onReceivedError(tabId: Long, errorCode: Int, failingUrl: String?) {
        presenter.onTabLoadErrorAtMainFrame(tabId, errorCode, failingUrl)
    }

    override fun onReceivedHttpError(statusCode: Int, failingUrl: String?) {
        presenter.onReceivedHttpError(statusCode, failingUrl)
    }

    override fun setBottomBarVisible(show: Boolean) {
        presenter.setFooterVisible(show)
    }

    override fun setSearchBoxVisible(show: Boolean) {
        presenter.setNavibarVisible(show)
    }

    /**
     * Needs the view; the getter throws if the binding has been cleared.
     */
    override fun setSwipeRefreshEnabled(enable: Boolean) {
        swipeRefreshLayout.isEnabled = enable
    }

    override fun onNewTabClicked() {
        presenter.onNewTabClicked()
    }

    override fun isChromeAvailable(): Boolean {
        return MarketLauncher.isChromeAvailable(requireContext())
    }

    override fun openFortuneSetting() {
        SettingFortuneActivity.start(activity, SettingConsts.From.BROWSER.ordinal)
    }

    override fun closeCurrentTab() {
        presenter.close()
    }

    /**
     * Starts a URL search from the bottom search bar, passing the current page URL along with the
     * redirect and beacon URLs.
     */
    override fun startSearchFromBottom(redirectUrl: String, beaconUrl: String) {
        SearchActivity.startUrlSearch(
            requireActivity(),
            "browser_srch_bot",
            SearchFr.OriginService.BROWSER,
            presenter.yjCommonBrowser.getCurrentUrl(),
            redirectUrl,
            beaconUrl
        )
    }

    /**
     * This is a no-op without a view; otherwise ErrorViewUpdater maps the tab's load state onto
     * the error view.
     */
    override fun updateErrorView(state: TabStatusHolder.TabLoadState) {
        if (_binding == null) {
            Timber.w("errorView == null updateErrorView")
            return
        }
        ErrorViewUpdater.update(errorView, state)
    }

    override fun onDownloadRequested(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        downloadHandler: DownloadHandler
    ) {
        // Without an activity the download request is dropped; otherwise the download helper
        // receives the browser and the handler together with the request details.
        val activity = activity ?: return
        allView.getDownloadHelper().download(
            activity,
            this,
            presenter.yjCommonBrowser,
            url,
            userAgent,
            contentDisposition,
            mimeType,
            downloadHandler
        )
    }

    /**
     * Returns false when the find-in-page container is missing or not visible on screen; otherwise
     * the rect is filled with its global visible bounds.
     */
    override fun getAnchorVisibleRect(rect: Rect): Boolean {
        return findInPageContainer?.getGlobalVisibleRect(rect) ?: false
    }

    /**
     * Tags the current tab's view under key with the value of the query parameter named by path,
     * which is null if that parameter is absent. Nothing happens when there is no current view.
     */
    override fun setWebViewTag(uri: Uri, key: Int, path: String) {
        presenter.yjCommonBrowser.tabManager().getCurrentView()?.setTag(key, uri.getQueryParameter(path))
    }

    override fun isChildStateSaved(): Boolean {
        return childFragmentManager.isStateSaved
    }

    /**
     * A new window list fragment is created on each call and attached to its container.
     */
    override fun showWindowList(index: Int, windowListMode: Int) {
        val windowListFragment = WindowListFragment.newInstance(index, windowListMode)
        windowListFragment.attachTo(R.id.window_list_container, childFragmentManager)
    }

    override fun onDownloadStart(
        tabId: Long,
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {
        presenter.onDownloadStart(activity, url, userAgent, contentDisposition, mimeType)
    }

    /**
     * Opens the system app-details screen for the download provider package. NEW_TASK starts it as
     * a separate task.
     */
    override fun openDownloadManagerSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:com.android.providers.downloads")
        ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        startActivity(intent)
    }

    override fun startLoginForResult(requestCode: Int) {
        authManager.startLoginFromFragment(this, requestCode, null)
    }

    /**
     * The application context goes to the callback. The listener is cleared after one result, so
     * each chooser session is answered once.
     */
    override fun onFileChooserResult(resultCode: Int, data: Intent?) {
        fileUploadListener?.let {
            it.onResult(requireContext().applicationContext, resultCode, data)
            fileUploadListener = null
        }
    }

    override fun setFileUploadListener(fileUploadListener: FileUploadHelper.FileUploadCallback) {
        this.fileUploadListener = fileUploadListener
    }

    /**
     * Request code 4 marks the file chooser. Its result arrives in onActivityResult and is passed
     * to the presenter.
     */
    override fun startFileChooser(intent: Intent) {
        startActivityForResult(intent, 4)
    }

    override fun getPageClient(): BrowserPageClient = presenter.getPageClient()

    override fun createPageClient(url: String?): BrowserPageClient? = presenter.getPageClientForUrl(url)

    override fun onCloseClicked() {
        presenter.close()
    }

    /**
     * Both location editor updates do nothing when no editor dialog is found or the fragment is
     * not added.
     */
    override fun notifyLocationSaved() {
        locationEditorFragment?.showSuccess()
    }

    override fun showLocationEditorDialog() {
        if (isAdded) {
            LocationEditorDialogFragment.show(childFragmentManager)
        }
    }

    override fun dismissLocationEditorDialog() {
        if (isAdded) {
            LocationEditorDialogFragment.dismiss(childFragmentManager)
        }
    }

    override fun notifyLocationSaveFailed() {
        locationEditorFragment?.dismissDialog()
    }

    /**
     * An expanded search bottom sheet takes the back press first. For example, with the sheet
     * expanded, one press hides it and a second press navigates back in the page.
     */
    override fun onBackPressed() {
        if (searchBottomSheetViewModel.state.value.expandState == BottomSheetExpandState.EXPANDED) {
            searchBottomSheetViewModel.hide()
            return
        }
        presenter.goBack()
    }

    override fun onBackClicked() {
        goBack()
    }

    override fun onNavibarBackClicked() {
        goBack()
    }

    override fun goBack() {
        presenter.goBack()
    }

    override fun onForwardClicked() {
        presenter.onForwardClicked()
    }

    override fun startSearch(from: String) {
        presenter.startSearch(from)
    }

    override fun onSearchClicked() {
        startSearch("browser")
    }

    override fun onStopClicked() {
        presenter.onStopClicked()
    }

    /**
     * Dialog cancels and results are keyed by request code, such as 203, 204 and 205 set below,
     * and handled by the presenter.
     */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        presenter.onDialogCanceled(activity, requestCode)
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        presenter.onDialogResult(activity, requestCode, resultCode)
    }

    /**
     * Request codes 6 and 5 identify the region and registered-location screens when their results
     * return through onActivityResult.
     */
    override fun openRegionCodeSetting() {
        val context = context ?: return
        startActivityForResult(RegionCodeActivity.createIntent(context, "wth_srch"), 6)
    }

    override fun openLocationRegistered() {
        val context = context ?: return
        startActivityForResult(LocationRegisteredActivity.createIntent(context, "wth_setting"), 5)
    }

    override fun openNotificationSettings() {
        val context = context ?: return
        startActivity(NotificationHelper.getNotificationSettingsIntent(context, false))
    }

    /**
     * Request code 9 lets the presenter react when the user returns from notification settings.
     * The plain variant above expects no result.
     */
    override fun openNotificationSettingsForResult() {
        val context = context ?: return
        startActivityForResult(NotificationHelper.getNotificationSettingsIntent(context, true), 9)
    }

    /**
     * The confirm dialog is shown with registering another location turned off. Its answer returns
     * to onDialogResult with request code 205.
     */
    override fun showLocationRegisteredConfirmDialog() {
        if (isAdded) {
            val params = Bundle().apply {
                putBoolean("register_other_location_enabled", false)
            }
            AlertDialogBuilder(this)
                .tag("location_confirm_dialog")
                .params(params)
                .requestCode(205)
                .show(LocationRegisteredConfirmDialog::class.java)
        }
    }

    override fun requestRuntimePermissions(permissions: Array<out String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    /**
     * The callback is kept until it is replaced; it is never cleared. Each later grant or denial
     * reported to this fragment invokes it again.
     */
    override fun requestPermissionsWithCallback(callback: PermissionCallback, permissions: Array<String>, kind: Int) {
        permissionCallback = callback
        presenter.requestPermissions(permissions, kind)
    }

    override fun onPermissionGranted() {
        permissionCallback?.onGranted()
    }

    override fun onPermissionDenied() {
        permissionCallback?.onDenied()
    }

    /**
     * Login from an activity uses request code 1.
     */
    override fun startLogin(activity: Activity) {
        authManager.startLogin(activity, 1, null)
    }

    /**
     * Does nothing when the fragment is detached, because the login service and presenter logging
     * need a live host.
     */
    override fun logout() {
        if (getActivity() == null) {
            return
        }

        // The logout call comes first, then the session is cleared, before the click log.
        authManager.logoutWithCallback()
        authManager.resetSession()

        presenter.sendFromAction("browser", "logout")
    }

    override fun onFindClosed() {
        presenter.closeFindInPage()
    }

    /**
     * Needs the view: categoryView uses the throwing binding getter, while the toolbar and navibar
     * parts are skipped when those fragments are absent.
     */
    override fun updateTheme() {
        getToolbarFragment()?.updateTintColors()
        getNavibar()?.applyDefaultStyle()
        categoryView.applyTheme()
    }

    override fun setToolbarButtonEnabled(enable: Boolean) {
        getToolbarFragment()?.setFooterEnabled(enable)
    }

    /**
     * The find fragment is added and hidden in the same transaction, so it never appears on its
     * own. The tags used here must match the ones that findInPageFragment and toolbarFragment look
     * up.
     */
    override fun setupChildFragments() {
        val findInPageFragment = allView.createFindInPageFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.browser_find_fragment_container, findInPageFragment, "BrowserFindFragment")
            .add(R.id.browserToolbar, allView.createToolbarFragment(), "BrowserToolbarFragment")
            .replace(R.id.searchBottomSheetContainer, SearchBottomSheetFragment())
            .hide(findInPageFragment)
            .commit()
    }

    /**
     * commitNow lets getNavibar() see the new fragment right after this call. The call is skipped
     * once state is saved, because commitNow would then throw IllegalStateException.
     */
    override fun replaceNavibar(fragment: Fragment) {
        if (isAdded && !childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction()
                .replace(R.id.content, fragment)
                .commitNow()
        }
    }

    override fun onLoadUrl(url: String) {
        presenter.loadServiceUrl(url)
    }

    /**
     * Stores the request so that the dialog's answer can complete it through onHttpAuthConfirmed
     * or onHttpAuthCancelled. When the fragment is not added, no dialog is shown and the handler
     * is left unanswered here.
     */
    override fun showHttpAuthenticationDialog(
        webView: WebView,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?,
        name: String?,
        pw: String?
    ) {
        if (!isAdded) {
            return
        }
        val message = getString(R.string.http_authentication_message, host, realm)
        this.webView = webView
        httpAuthHandler = handler
        authHost = host
        authRealm = realm
        HttpAuthenticationDialogFragment.newInstance(message, name, pw)
            .show(childFragmentManager, "TagHttpAuthenticationDialog")
    }

    /**
     * With no pending request this returns without doing anything. Otherwise the credentials are
     * saved on the WebView for this host and realm, the load proceeds with them, and the request
     * is cleared so it is answered once.
     */
    override fun onHttpAuthConfirmed(username: String?, password: String?) {
        val webView = webView ?: return
        val httpAuthHandler = httpAuthHandler ?: return
        webView.setHttpAuthUsernamePassword(authHost, authRealm, username, password)
        httpAuthHandler.proceed(username, password)
        clearHttpAuthRequest()
    }

    /**
     * Cancels and clears the pending request only if one exists.
     */
    override fun onHttpAuthCancelled() {
        httpAuthHandler?.run {
            cancel()
            clearHttpAuthRequest()
        }
    }

    /**
     * The opt-out page opens in a browser activity built by BrowserIntents, not in the current
     * tab.
     */
    override fun openLocationOptoutPage() {
        startActivity(BrowserIntents.createIntent(requireContext(), "https://accounts.example/privacy/optout/location"))
    }

    /**
     * commitAllowingStateLoss lets the dialog be shown even after state is saved, instead of
     * throwing; the dialog may then be lost on restore.
     */
    override fun showLocationErrorDialog(errorType: LocationErrorDialogFragment.ErrorType) {
        if (isAdded) {
            childFragmentManager.beginTransaction()
                .add(LocationErrorDialogFragment.newInstance(errorType), "location_register_unavailable_dialog")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Committed the same way as above, and without an isAdded check.
     */
    override fun showGeolocationPermissionsDialog(geolocationPermissionsOrigin: String) {
        val fragment = GeolocationPermissionsDialogFragment.newInstance(geolocationPermissionsOrigin)
        childFragmentManager.beginTransaction()
            .add(fragment, "TagGeolocationPermissionsDialog")
            .commitAllowingStateLoss()
    }

    override fun showLocationErrorToast() {
        Toast.makeText(context, R.string.toast_error_location_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Tolerates a missing or non-dialog fragment for the tag. The dismissal also allows state
     * loss, so it does not throw after state is saved.
     */
    override fun dismissDialog(tag: String) {
        if (!isAdded) {
            return
        }
        (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    override fun showPermissionErrorToast() {
        Toast.makeText(context, R.string.toast_error_grant_permission, Toast.LENGTH_SHORT).show()
    }

    override fun dismissGeolocationPermissionsDialog() {
        if (!isAdded) {
            return
        }
        (childFragmentManager.findFragmentByTag("TagGeolocationPermissionsDialog") as? DialogFragment)?.dismissAllowingStateLoss()
    }

    override fun showLocationForceLoginDialog() {
        if (!isAdded) {
            return
        }

        AlertDialogBuilder(this)
            .tag("login_force_dialog")
            .requestCode(204)
            .show(LocationRegisteredForceLoginDialogFragment::class.java)
    }

    /**
     * Returns null when the fragment is not added, for the same reason as the other child-fragment
     * lookups.
     */
    override fun getFindInPageFragment() = if (isAdded) findInPageFragment else null

    /**
     * Find-in-page and the content fragment take turns: hiding find shows content again. When
     * either fragment is missing, no transaction is made.
     */
    override fun hideFindInPage() {
        (getFindInPageFragment() ?: return).let { findFr ->
            (getContentFragment() ?: return).let { contentFr ->
                childFragmentManager.beginTransaction()
                    .hide(findFr)
                    .show(contentFr)
                    .commit()
            }
        }
    }

    override fun focusFindInPage() {
        getFindInPageFragment()?.showFindBar()
    }

    /**
     * This is the reverse of hideFindInPage: content is hidden and the find fragment is shown.
     */
    override fun showFindInPage() {
        (getFindInPageFragment() ?: return).let { findFr ->
            (getContentFragment() ?: return).let { contentFr ->
                childFragmentManager.beginTransaction()
                    .hide(contentFr)
                    .show(findFr)
                    .commit()
            }
        }
    }

    /**
     * Returns null rather than true or false when there is no find fragment.
     */
    override fun isFindInPageHidden() = getFindInPageFragment()?.isHidden

    override fun createDialogBuilder(tag: String): AlertDialogBuilder = AlertDialogBuilder(this).tag(tag)

    /**
     * With noReaction the request code is -1; otherwise it is 12, so that the presenter can react
     * to the user's answer in onDialogResult.
     */
    override fun showChromeDisabledDialog(noReaction: Boolean) {
        AlertDialogBuilder(this)
            .message(R.string.chrome_needed)
            .iconAttribute(android.R.attr.alertDialogIcon)
            .cancelable(true)
            .positiveButton(R.string.notification_dialog_button)
            .tag("DISABLED_CHROME_DIALOG")
            .requestCode(if (noReaction) -1 else 12)
            .show(AlertDialogFragment::class.java)
    }

    /**
     * Request code 203 routes this dialog's answer to the presenter.
     */
    override fun showPermissionIntroDialog() {
        AlertDialogBuilder(this)
            .tag("PERMISSION_INTRO_DIALOG")
            .title(R.string.permission_intro_title)
            .message(R.string.permission_intro_message)
            .negativeButton(R.string.permission_intro_later)
            .positiveButton(R.string.permission_intro_positive)
            .requestCode(203)
            .show(AlertDialogFragment::class.java)
    }

    override fun openInChrome(url: String) {
        MarketLauncher.openUrl(requireContext(), url)
    }

    /**
     * Returns whether MarketLauncher managed to launch the intent built from the app URL.
     */
    override fun openApp(appUrl: String): Boolean {
        val intent = MarketLauncher.createIntent(appUrl)
        return MarketLauncher.launch(requireContext(), intent, null)
    }

    override fun onNavigationClicked() {
        presenter.close()
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it. Only the positive button
     * runs the listener, and the negative button just closes the dialog.
     */
    override fun showConfirmDialog(
        text: String,
        okLabel: String,
        cancelLabel: String,
        listener: DialogInterface.OnClickListener?
    ) {
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
            .setMessage(text)
            .setPositiveButton(okLabel, listener)
            .setNegativeButton(cancelLabel, null)
            .setCancelable(false)
        builder.show()
    }

    override fun showDownloadDialog(onClickDownload: () -> Unit, onClickOpen: () -> Unit, title: String) {
        DownloadDialogFragment.Builder(this)
            .setTitle(title)
            .setDownloadClickListener(onClickDownload)
            .setOpenClickListener(onClickOpen)
            .build()
            .show(childFragmentManager, "TagDownloadDialog")
    }

    override fun showProgressDialog(message: String, tag: String) {
        val fragment = ProgressDialogFragment.newInstance(message)
        fragment.show(childFragmentManager, tag)
    }

    override fun startCameraSearch(url: String) {
        CameraSearchActivity.start(context, url)
    }

    /**
     * The browser is resumed after the window list closes, once any new tab has been opened.
     */
    override fun onWindowListClosed() {
        // Every window closed (close all), a new search window is shown.
        if (presenter.yjCommonBrowser.getTabCount() == 0) presenter.onNewTabClicked()
        presenter.yjCommonBrowser.onResume()
    }

    override fun onWindowsChanged() {
        getToolbarFragment()?.updateWindowNum(presenter.yjCommonBrowser.getTabCount())
    }

    // The shown tab's change reaches the page through the browser's tabs listener (onTabChanged).
    override fun onWindowSelected(tabId: Long?) = Unit

    override fun closeWindowList(windowListFragment: WindowListFragment) {
        windowListFragment.removeFromParent()
    }

    /**
     * A saved window list mode wins over the intent. For example, a state holding 2 sets 2; with
     * no saved value and an intent holding 1, the mode stays 1; with neither, it becomes 0.
     */
    override fun onRestoreWindowListState(state: Bundle) {
        val intent = activity?.intent ?: return
        intent.putExtra(
            "window_list_mode",
            state.getInt("window_list_mode", intent.getIntExtra("window_list_mode", 0))
        )
    }

    override fun onReloadRequested() {
        presenter.reload()
    }

    override fun onCategoryChanged(selectedCategory: Category, previousCategory: Category) {
        presenter.onCategorySelected(selectedCategory)
    }

    /**
     * The listener is detached while the category is set from code, so this selection does not
     * call onCategoryChanged and feed the same category back to the presenter.
     */
    override fun selectCategory(category: Category) {
        categoryView.setOnCategoryCheckedListener(null)
        categoryView.setCheckedCategory(category)
        categoryView.setOnCategoryCheckedListener(this)
    }

    override fun setNeedSaveOnSelected(needSaveOnSelected: Boolean) {
        presenter.setNeedSaveOnSelected(needSaveOnSelected)
    }

    /**
     * Login uses request code 10. After success, the service URL from the login result is loaded
     * if there is one.
     */
    override fun loginWithRedirect(url: String) {
        val activity = activity ?: return
        authManager.startLoginWithUrl(activity, 10, url, object : LoginListener() {
            override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
                serviceUrl?.let { presenter.loadServiceUrl(it) }
            }
        })
    }

    /**
     * Both calls are no-ops before onViewCreated has created the handler.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        fullscreenHandler?.show(view, callback)
    }

    override fun onHideCustomView(): Boolean {
        return fullscreenHandler?.hide() ?: false
    }

    override fun setRequestedOrientation(orientation: Int) {
        activity?.requestedOrientation = orientation
    }

    /**
     * The toolbar slides back to its resting position over 300 ms and is made visible.
     */
    override fun showToolbar() {
        toolbarContainer.animate()
            .translationY(0f)
            .setDuration(300L)
            .start()
        toolbarContainer.visibility = View.VISIBLE
    }

    /**
     * The toolbar is moved down by its own height, and its visibility is set to GONE right after
     * the animation starts, not when it ends.
     */
    override fun hideToolbar() {
        toolbarContainer.animate()
            .translationY(toolbarContainer.height.toFloat())
            .setDuration(300L)
            .start()
        toolbarContainer.visibility = View.GONE
    }

    /**
     * The listener field is a single instance, so detachToolbar removes exactly what was added
     * here.
     */
    override fun attachToolbar(rootViewGroup: ViewGroup) {
        rootViewGroup.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        toolbarContainer.visibility = View.VISIBLE
    }

    override fun detachToolbar(rootViewGroup: ViewGroup) {
        rootViewGroup.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        toolbarContainer.visibility = View.GONE
    }

    override fun canGoBack(): Boolean {
        return presenter.canGoBack()
    }

    override fun isSerp(): Boolean {
        return presenter.isSerp()
    }

    /**
     * Unlike showProgressBar, this one only logs when the view is gone.
     */
    override fun hideProgressBar() {
        if (_binding != null) {
            progressBar.visibility = View.GONE
        } else {
            Timber.w("_binding == null")
        }
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun showNavibar() {
        navibarContainer.visibility = View.VISIBLE
    }

    override fun hideNavibar() {
        navibarContainer.visibility = View.GONE
    }

    override fun removeAllWebViews() {
        webViewContainer.removeAllViews()
    }

    /**
     * The current WebView's scroll events go to both the bottom sheet listener and a viewport
     * update. Only the current view gets them, and nothing is set when it is not a WebView.
     */
    override fun setupScrollListener() {
        val searchBottomSheetScrollListener = SearchBottomSheetScrollListener(searchBottomSheetViewModel)
        val compositeScrollListener = CompositeScrollListener(
            searchBottomSheetScrollListener,
            createScrollListener()
        )
        (presenter.yjCommonBrowser.tabManager().getCurrentView() as? WebView)?.setOnScrollChangeListener(compositeScrollListener)
    }

    /**
     * The answer is passed with the stored origin and the retain flag, then the request is cleared
     * so only the first answer reaches the WebView.
     */
    override fun onGeolocationDenied(retain: Boolean) {
        geolocationCallback?.let {
            it.invoke(geolocationOrigin, false, retain)
            clearGeolocationRequest()
        }
    }

    override fun onGeolocationAllowed(retain: Boolean) {
        geolocationCallback?.let {
            it.invoke(geolocationOrigin, true, retain)
            clearGeolocationRequest()
        }
    }

    override fun getToolbarFragment() = if (isAdded) toolbarFragment else null

    /**
     * The presenter decides whether the content can still scroll up; while it can, pull-to-refresh
     * does not start.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return presenter.canChildScrollUp(child)
    }

    /**
     * This fragment becomes both the refresh listener and the scroll-up check, so a pull calls
     * presenter.reload.
     */
    override fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setOnChildScrollUpCallback(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.core_system_brand_normal)
    }

    /**
     * This is a no-op after the view is gone; otherwise it ends the refresh spinner.
     */
    override fun stopRefreshing() {
        if (_binding == null) {
            Timber.w("swipeRefreshLayout == null stopRefreshing")
            return
        }
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Every button and cancel path answers the handler. Continuing proceeds and records the error
     * as allowed on the current tab, the neutral button hands the handler to the certificate view,
     * and cancel or back cancels the load. The layout is inflated with no parent because the
     * dialog supplies one.
     */
    @SuppressLint("InflateParams")
    override fun showSslErrorDialog(handler: SslErrorHandler, error: SslError?) {
        val context = context ?: return
        val sslErrorDialogBuilder = allView.createSslErrorDialogBuilder(context, presenter.getCurrentTab())
        val view = layoutInflater.inflate(R.layout.dialog_ssl_error, null)
        val layout = view.findViewById<LinearLayout>(R.id.ssl_error_info_container)
        try {
            sslErrorDialogBuilder.setup(error, view, layout)
                .setTitle(R.string.ssl_error_title)
                .setMessage(R.string.ssl_error_message)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.ssl_error_continue) { _, _ ->
                    handler.proceed()
                    presenter.getCurrentTab().addAllowedSslError(error)
                }
                .setNeutralButton(R.string.ssl_error_show_certificate) { _, _ ->
                    sslErrorDialogBuilder.showCertificate(handler, error)
                }
                .setNegativeButton(R.string.ssl_error_cancel) { _, _ ->
                    handler.cancel()
                }
                .setOnCancelListener { dialog ->
                    handler.cancel()
                    dialog.cancel()
                }
                .show()
        } catch (e: WindowManager.BadTokenException) {
            // The window to attach the dialog to is already gone.
            handler.cancel()
        }
    }

    /**
     * The scroll coordinates are ignored; any scroll only refreshes the viewport.
     */
    private fun createScrollListener() = View.OnScrollChangeListener { _, _, _, _, _ ->
        presenter.updateViewport()
    }

    /**
     * The promotion fragment is matched to the intent. If present and not wanted, it is removed;
     * if absent and wanted, it is added; in the other two cases nothing is committed.
     */
    private fun updateW2aEstablishFragment(intent: Intent) {
        val existingW2aEstablishFragment = childFragmentManager.findFragmentByTag("w2a_establish_fragment")
        val shouldShowW2aEstablishFragment = presenter.shouldShowAppPromotion(intent)

        val updateFragmentTransaction = when {
            existingW2aEstablishFragment != null && !shouldShowW2aEstablishFragment -> {
                childFragmentManager
                    .beginTransaction()
                    .remove(existingW2aEstablishFragment)
            }
            existingW2aEstablishFragment == null && shouldShowW2aEstablishFragment -> {
                childFragmentManager
                    .beginTransaction()
                    .run {
                        addW2aEstablishFragment(this)
                    }
            }
            else -> null
        }

        updateFragmentTransaction?.commit()
    }

    /**
     * The tag set here is the one updateW2aEstablishFragment looks up to find an existing
     * fragment.
     */
    private fun addW2aEstablishFragment(ft: FragmentTransaction): FragmentTransaction {
        return ft.replace(
            R.id.w2a_establish_fragment_container,
            W2AEstablishFragment.newInstance(),
            "w2a_establish_fragment"
        )
    }

    /**
     * Overwrites any earlier pending prompt.
     */
    private fun storeGeolocationRequest(origin: String?, callback: GeolocationPermissions.Callback?) {
        geolocationCallback = callback
        geolocationOrigin = origin
    }

    private fun clearGeolocationRequest() {
        geolocationCallback = null
        geolocationOrigin = null
    }

    /**
     * Resets all four fields of the pending HTTP auth request together, so a late second answer
     * finds no handler.
     */
    private fun clearHttpAuthRequest() {
        httpAuthHandler = null
        authRealm = null
        authHost = null
        webView = null
    }

    companion object
}
