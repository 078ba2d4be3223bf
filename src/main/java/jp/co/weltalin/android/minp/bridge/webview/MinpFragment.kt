/*
 * Hosts one page of a web-based mini program in a MinpWebView. It answers that page's bridge calls
 * with native views, navigation, dialogs, stored data, login tokens and HTTP. Each call arrives as
 * a typed request from BridgePresenter, the work is done, and the answer goes back through
 * presenter.send as a BridgeResponse, a typed response or a BridgeError that carries the request
 * id. The presenter then returns the JSON through sendResponse, sendEvent or sendError, which run
 * the WebView calls on the main thread. Most UI requests are posted to the main thread and are
 * only carried out while the fragment is resumed.
 */
package jp.co.weltalin.android.minp.bridge.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.minp.MinpApp
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.bridge.model.error.BridgeError
import jp.co.weltalin.android.minp.bridge.model.event.AlertEventType
import jp.co.weltalin.android.minp.bridge.model.event.BridgeEvent
import jp.co.weltalin.android.minp.bridge.model.event.BridgeLifecycleEvent
import jp.co.weltalin.android.minp.bridge.model.event.LifecycleEventType
import jp.co.weltalin.android.minp.bridge.model.request.AlertRequest
import jp.co.weltalin.android.minp.bridge.model.request.CheckSessionRequest
import jp.co.weltalin.android.minp.bridge.model.request.ClearDataAllRequest
import jp.co.weltalin.android.minp.bridge.model.request.ClearDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.DestroyComponentRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetAccessTokenRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.GetSystemInfoRequest
import jp.co.weltalin.android.minp.bridge.model.request.HideLoadingRequest
import jp.co.weltalin.android.minp.bridge.model.request.HttpRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapAddMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetBoundingBoxRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapMoveToCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapRemoveMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapSelectMarkerRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapUpdateZLevelRequest
import jp.co.weltalin.android.minp.bridge.model.request.MountComponentRequest
import jp.co.weltalin.android.minp.bridge.model.request.NavigateBackRequest
import jp.co.weltalin.android.minp.bridge.model.request.NavigateToRequest
import jp.co.weltalin.android.minp.bridge.model.request.OpenMapRequest
import jp.co.weltalin.android.minp.bridge.model.request.OpenUrlRequest
import jp.co.weltalin.android.minp.bridge.model.request.SetDataRequest
import jp.co.weltalin.android.minp.bridge.model.request.ShowLoadingRequest
import jp.co.weltalin.android.minp.bridge.model.request.UpdateComponentRequest
import jp.co.weltalin.android.minp.bridge.model.response.BridgeResponse
import jp.co.weltalin.android.minp.bridge.model.response.CheckSessionResponse
import jp.co.weltalin.android.minp.bridge.model.response.DataResponse
import jp.co.weltalin.android.minp.bridge.model.response.GetAccessTokenResponse
import jp.co.weltalin.android.minp.bridge.model.response.HttpRequestResponse
import jp.co.weltalin.android.minp.bridge.model.response.SystemInfoResponse
import jp.co.weltalin.android.minp.bridge.openurl.OpenUrlWebViewActivity
import jp.co.weltalin.android.minp.bridge.view.ComponentFrameLayout
import jp.co.weltalin.android.minp.bridge.view.ComponentViewFactory
import jp.co.weltalin.android.minp.dialog.AlertDialogArgs
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment
import jp.co.weltalin.android.minp.dialog.MinpOpenMapBottomSheetFragment
import jp.co.weltalin.android.minp.event.data.login.token.store.AccessTokenStore
import jp.co.weltalin.android.minp.log.sender.EventSender
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.repository.LoginRepository
import jp.co.weltalin.android.minp.repository.LoginRepositoryException
import jp.co.weltalin.android.minp.repository.TokenExpiredException
import jp.co.weltalin.yconnect.YJLoginManager
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each instance shows one page; navigateTo stacks a new instance for the next page, and all
 * instances share the same info, baseUrl and query arguments.
 */
open class MinpFragment : Fragment(), BridgeView, MinpAlertDialogFragment.DialogCallback,
    MinpOpenMapBottomSheetFragment.Callback {

    companion object FragmentFactory {

        /**
         * The four argument keys must match the ones the lazy properties below read back. A
         * missing argument makes the first read of that property throw, not the call here.
         */
        fun newInstance(
            miniProgramInfo: MiniProgramInfo,
            url: String,
            baseUrl: String,
            query: String
        ): MinpFragment {
            val fragment = MinpFragment()
            val args = Bundle()
            args.apply {
                putSerializable("arg_info", miniProgramInfo)
                putString("arg_url", url)
                putString("arg_base_url", baseUrl)
                putString("arg_query", query)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in bindViews. Anything that touches it before onViewCreated, such as pageTitle or
     * the send methods, throws UninitializedPropertyAccessException.
     */
    lateinit var webView: MinpWebView

    /**
     * Stays false until the first dispatchShowEvent, so the first show is swallowed and only later
     * ones reach the page as ON_SHOW.
     */
    private var showing: Boolean = false

    /**
     * All view and WebView work is funnelled through this handler, because bridge requests and the
     * HTTP threads do not arrive on the UI thread.
     */
    private val mainThreadHandler: Handler by lazy {
        bridgeFactory.createMainThreadHandler()
    }

    /**
     * Scoped by the mini program id, and it needs requireContext, so it must not be read before
     * onAttach.
     */
    private val preference: MinpPreference by lazy {
        bridgeFactory.createPreference(requireContext(), info.detail.id)
    }

    lateinit var container: ComponentFrameLayout
    private lateinit var progressBar: View

    /**
     * Built lazily on the first mountComponent, with this fragment, the presenter and the
     * per-program preference.
     */
    private val viewFactory: ComponentViewFactory by lazy {
        bridgeFactory.createViewFactory(this, presenter, preference)
    }

    lateinit var dataCallback: DataCallback
    lateinit var titleCallback: TitleCallback

    /**
     * Set by checkResumed whenever a request is turned away, and cleared in onResume.
     */
    private var resumePending = false

    /**
     * The only source of the handler, presenter, preference, view factory and login repository. A
     * replacement must be in place before any of those lazy properties is first read.
     */
    var bridgeFactory: BridgeFactory = DefaultBridgeFactory()
        private set
    protected val presenter: BridgePresenter by lazy {
        bridgeFactory.createPresenter(this)
    }

    private val loginRepository: LoginRepository by lazy {
        bridgeFactory.createLoginRepository(requireContext(), YJLoginManager.getInstance())
    }

    /**
     * If the argument is absent, the cast of null to a non-null type throws rather than yielding
     * null.
     */
    private val info: MiniProgramInfo by lazy {
        arguments?.getSerializable("arg_info") as MiniProgramInfo
    }

    /**
     * url, baseUrl and query throw IllegalArgumentException on first read if their argument was
     * not put in by newInstance.
     */
    protected val url: String by lazy {
        arguments?.getString("arg_url") ?: throw IllegalArgumentException()
    }

    protected val baseUrl: String by lazy {
        arguments?.getString("arg_base_url") ?: throw IllegalArgumentException()
    }

    private val query: String by lazy {
        arguments?.getString("arg_query") ?: throw IllegalArgumentException()
    }

    /**
     * Falls back to "" while the WebView has no title, for example before the first load finishes.
     */
    open val pageTitle: String
        get() = webView.title ?: ""

    /**
     * The query argument is always appended after "?", so the page gets the same query string that
     * the first page received.
     */
    open fun loadPage() {
        webView.loadUrl("file://$url?$query")
    }

    /**
     * Posting keeps the read and write of showing on the main thread. The first call only arms the
     * flag, and each later call sends ON_SHOW.
     */
    open fun dispatchShowEvent() {
        mainThreadHandler.post {
            if (showing) {
                presenter.send(BridgeLifecycleEvent(LifecycleEventType.ON_SHOW))
            }
            showing = true
        }
    }

    /**
     * onAttach requires the host context to implement both this interface and TitleCallback. The
     * data bridge calls go straight to these methods with no storage of their own.
     */
    interface DataCallback {
        fun setData(key: String, value: Any?)
        fun getData(key: String, defaultValue: Any?): Any?
        fun removeData(key: String)
        fun clearAllData()
    }

    interface TitleCallback {
        fun updateTitle(title: String)
    }

    /**
     * If the fragment is not resumed when the post runs, the request is dropped and the page gets
     * neither a response nor an error.
     */
    override fun mountComponent(request: MountComponentRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            // Any exception from building the view or adding it, for example an unsupported
            // component, is turned into invalidError for this request id.
            runCatching {
                container.addComponent(
                    viewFactory.createView(request, baseUrl),
                    request.req.frame
                )
            }.onSuccess {
                presenter.send(BridgeResponse(request.id, request.req.id))
            }.onFailure {
                presenter.send(BridgeError(request.id, BridgeError.Error.invalidError()))
            }
        }
    }

    /**
     * A success response is sent with the component id whatever removeComponent finds, so an
     * unknown id still succeeds.
     */
    override fun destroyComponent(request: DestroyComponentRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.removeComponent(request.req.id)
            presenter.send(BridgeResponse(request.id, request.req.id))
        }
    }

    /**
     * Runs on the caller's thread and answers at once with a fixed platform name and version
     * string. The catch only turns an IllegalStateException from send into invalidParameterError.
     */
    override fun getSystemInfo(request: GetSystemInfoRequest) {
        try {
            presenter.send(
                SystemInfoResponse(
                    request.id,
                    SystemInfoResponse.Response("android", "1.0.0")
                )
            )
        } catch (e: IllegalStateException) {
            presenter.send(
                BridgeError(
                    request.id,
                    BridgeError.Error.invalidParameterError()
                )
            )
        }
    }

    /**
     * Same pattern as mountComponent: it moves or resizes an existing component to the new frame,
     * and failures become invalidError.
     */
    override fun updateComponent(request: UpdateComponentRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            runCatching {
                container.updateComponent(request.req.id, request.req.frame)
            }.onSuccess {
                presenter.send(BridgeResponse(request.id, request.req.id))
            }.onFailure {
                presenter.send(BridgeError(request.id, BridgeError.Error.invalidError()))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    /**
     * Called from onViewCreated, after onAttach, so titleCallback is already set when it is passed
     * to bind.
     */
    private fun bindViews(view: View) {
        container = view.findViewById(R.id.component_container)
        progressBar = view.findViewById(R.id.progress_bar)
        webView = view.findViewById(R.id.web_view) as MinpWebView
        // Scrolling the WebView shifts the native components by the change in top offset, so they
        // stay lined up with the page content.
        val contentSizeListener = object : MinpWebView.ScrollChangedListener {

            override fun onScrollChanged(top: Int, oldTop: Int) {
                container.applyOffset(top, oldTop)
            }
        }
        webView.bind(presenter, contentSizeListener, titleCallback)
        // The listener removes itself after its first run, so loadPage is called exactly once per
        // view creation and only when the WebView has a size.
        webView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // レイアウトが確定してからページをロードする
                    loadPage()
                    webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
    }

    /**
     * The response is sent before the transaction is committed. If fragmentManager is null nothing
     * is sent, and the page waits without an answer.
     */
    override fun navigateTo(request: NavigateToRequest) {
        if (!checkResumed()) {
            return
        }
        fragmentManager?.let { fragmentManager ->
            presenter.send(BridgeResponse(request.id))
            val transaction = fragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.replace(
                R.id.container_contents,
                newInstance(
                    info,
                    buildPageUrl(request.req.page),
                    baseUrl,
                    query
                )
            )
            // The back-stack entry is what navigateBack later pops. The new fragment reuses this
            // fragment's info, baseUrl and query, and gets its page from buildPageUrl.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    override fun navigateBack(request: NavigateBackRequest) {
        if (!checkResumed()) {
            return
        }
        fragmentManager?.let { fragmentManager ->
            presenter.send(BridgeResponse(request.id))
            // A null delta pops one entry. A delta of 0 pops inclusively from entry 0, which
            // clears the whole back stack.
            val delta = request.req.delta
            if (delta == null) {
                fragmentManager.popBackStack()
            } else {
                if (delta == 0) {
                    val entry = fragmentManager.getBackStackEntryAt(delta)
                    fragmentManager.popBackStack(entry.id, 1)
                } else {
                    // Pops inclusively from index count minus delta, clamped at 0. With 5 entries
                    // and delta 2, index 3 is used and entries 3 and 4 are removed. With delta 9,
                    // index 0 is used and all 5 go.
                    val entry = fragmentManager.getBackStackEntryAt(Math.max(fragmentManager.backStackEntryCount - delta, 0))
                    fragmentManager.popBackStack(entry.id, 1)
                }
            }
        }
    }

    /**
     * Runs on the caller's thread with no post, unlike most UI requests.
     */
    override fun alert(request: AlertRequest) {
        if (!checkResumed()) {
            return
        }
        // The response only confirms that the dialog was requested. The user's choice comes later
        // as a BridgeEvent with the dialog id, through onPositiveClick, onNegativeClick or
        // onCancel.
        presenter.send(BridgeResponse(request.id, request.req.id))
        MinpAlertDialogFragment.newInstance(
            AlertDialogArgs(
                request.req.id,
                request.req.title,
                request.req.message,
                request.req.actionTitle,
                request.req.cancelTitle
            )
        ).showInParentFragment(this)
    }

    /**
     * showLoading and hideLoading only toggle the progress bar. They never send a response, even
     * when the request is dropped because the fragment is not resumed.
     */
    override fun showLoading(request: ShowLoadingRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoading(request: HideLoadingRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Each request gets its own thread, because execute() blocks. The presenter is then called
     * from that background thread.
     */
    override fun httpRequest(request: HttpRequest) {
        Thread {
            // The comparison is exact and case-sensitive, so "post" or any other method string
            // goes to sendRequest, which issues a GET.
            if (request.req.method == "POST") {
                sendPostRequest(request.id, request.req)
            } else {
                sendRequest(request.id, request.req)
            }
        }.start()
    }

    /**
     * The five send methods only hop to the main thread, because WebView calls must run there.
     * Order is kept because the handler runs posts first in, first out.
     */
    override fun sendResponse(json: String) {
        mainThreadHandler.post {
            webView.res(json)
        }
    }

    override fun sendEvent(json: String) {
        mainThreadHandler.post {
            webView.callEvent(json)
        }
    }

    override fun sendError(json: String) {
        mainThreadHandler.post {
            webView.err(json)
        }
    }

    override fun broadcastEvent(json: String) {
        mainThreadHandler.post {
            webView.disposeEvent(json)
        }
    }

    override fun sendLifecycleEvent(json: String) {
        mainThreadHandler.post {
            webView.callLifecycleEvent(json)
        }
    }

    /**
     * Gate for UI work: it returns isResumed, and marks the request as turned away when the
     * fragment is not resumed.
     */
    private fun checkResumed(): Boolean {
        val resumed = this.isResumed
        if (!resumed) {
            this.resumePending = true
        }
        return resumed
    }

    /**
     * Only request code 1024 is handled. Other results are passed to the super call and ignored
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1024 -> {
                // Without a pending request id in the repository, the result is ignored.
                loginRepository.getPendingRequestId()?.let { requestId ->
                    val accessToken = if (loginRepository.isLoggedIn()) {
                        loginRepository.getAccessToken()
                    } else {
                        ""
                    }
                    // A logged-out user gives "" and a logged-in user with a null or empty token
                    // gives the same result: an internalError for the pending request.
                    if (accessToken.isNullOrEmpty()) {
                        presenter.send(
                            BridgeError(
                                requestId,
                                BridgeError.Error.internalError()
                            )
                        )
                    } else {
                        presenter.send(
                            GetAccessTokenResponse(requestId, accessToken)
                        )
                        // On success the repository is marked as updated and an update event goes
                        // out through EventSender, so other listeners learn about the new token.
                        loginRepository.setAccessTokenUpdated(true)
                        EventSender.send(AccessTokenStore.newUpdateEvent())
                    }
                    // The pending id is cleared on both branches, so a second result for the same
                    // login cannot answer the request again.
                    loginRepository.setPendingRequestId(null)
                }
            }
        }
    }

    /**
     * Fails fast with IllegalStateException if the host context does not implement DataCallback or
     * TitleCallback, since later bridge calls rely on both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        dataCallback = context as? DataCallback
            ?: throw IllegalStateException()
        titleCallback = context as? TitleCallback
            ?: throw IllegalStateException()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.minp_fragment_web_view, container, false)
    }

    /**
     * The WebView is paused together with the fragment. Any open soft keyboard is closed using the
     * focused view's window token, and this does nothing if there is no activity or focus.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
        // ソフトキーボードを閉じる
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    /**
     * Resumes the WebView and clears the flag that checkResumed sets, so later requests start from
     * a clean state.
     */
    override fun onResume() {
        super.onResume()
        webView.onResume()
        if (this.resumePending) {
            this.resumePending = false
        }
    }

    /**
     * Shows the bottom sheet as a child of this fragment. The sheet's choice comes back through
     * onOpenMap.
     */
    override fun openMap(request: OpenMapRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            MinpOpenMapBottomSheetFragment.newInstance(request).showInFragment(this@MinpFragment)
        }
    }

    /**
     * No response is sent on success; only a thrown exception from the host's setData produces
     * invalidParameterError.
     */
    override fun setData(request: SetDataRequest) {
        if (!checkResumed()) {
            return
        }
        runCatching {
            dataCallback.setData(
                request.req.key, request.req.value
            )
        }.onFailure {
            presenter.send(
                BridgeError(request.id, BridgeError.Error.invalidParameterError())
            )
        }
    }

    /**
     * The stored value, or defaultValue as the host decides, is sent back unchanged inside
     * DataResponse.
     */
    override fun getData(request: GetDataRequest) {
        if (!checkResumed()) {
            return
        }
        val value = dataCallback.getData(
            request.req.key, request.req.defaultValue
        )
        presenter.send(
            DataResponse(
                request.id,
                DataResponse.Response(value)
            )
        )
    }

    override fun clearData(request: ClearDataRequest) {
        if (!checkResumed()) {
            return
        }
        runCatching {
            dataCallback.removeData(
                request.req.key
            )
        }.onFailure {
            presenter.send(
                BridgeError(request.id, BridgeError.Error.invalidParameterError())
            )
        }
    }

    /**
     * Clears everything through the host and sends no response at all, including when the request
     * is dropped because the fragment is not resumed.
     */
    override fun clearDataAll(request: ClearDataAllRequest) {
        if (!checkResumed()) {
            return
        }
        dataCallback.clearAllData()
    }

    /**
     * None of the branches sends a success response; only failures reach the page, as an error
     * dialog plus a BridgeError.
     */
    override fun openUrl(request: OpenUrlRequest) {
        if (!checkResumed()) {
            return
        }
        when (Uri.parse(request.req.url).scheme?.lowercase(Locale.ROOT)) {
            "https" -> {
                // https pages open in the app's own WebView activity, with this program's info
                // passed along.
                startActivity(
                    OpenUrlWebViewActivity.createIntent(
                        requireContext(),
                        request.req.url,
                        info
                    )
                )
            }

            "mailto", "tel", "line" -> {
                // These three schemes are handed to any installed handler. If none exists,
                // ActivityNotFoundException turns into the error dialog and invalidParameterError.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.req.url)))
                } catch (e: ActivityNotFoundException) {
                    showOpenUrlError(request.id)
                    presenter.send(
                        BridgeError(request.id, BridgeError.Error.invalidParameterError())
                    )
                }
            }

            else -> {
                showOpenUrlError(request.id)
                presenter.send(
                    BridgeError(request.id, BridgeError.Error.invalidParameterError())
                )
            }
        }
    }

    /**
     * The seven map methods share one pattern: post, check that the fragment is resumed, and hand
     * the request to the container. The container is left to find the target component and reply.
     */
    override fun mapGetBoundingBox(request: MapGetBoundingBoxRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchGetBoundingBox(request)
        }
    }

    override fun mapAddMarkers(request: MapAddMarkersRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchAddMarkers(request)
        }
    }

    override fun mapRemoveMarkers(request: MapRemoveMarkersRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchRemoveMarkers(request)
        }
    }

    override fun mapSelectMarker(request: MapSelectMarkerRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchSelectMarker(request)
        }
    }

    override fun mapMoveToCurrentLocation(request: MapMoveToCurrentLocationRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchMoveToCurrentLocation(request)
        }
    }

    override fun mapGetCurrentLocation(request: MapGetCurrentLocationRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchGetCurrentLocation(request)
        }
    }

    override fun mapUpdateZLevel(request: MapUpdateZLevelRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }
            container.dispatchUpdateZLevel(request)
        }
    }

    /**
     * isLoggedIn is read on the main thread, and the result is sent as a plain boolean.
     */
    override fun checkSession(request: CheckSessionRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }

            presenter.send(
                CheckSessionResponse(request.id, loginRepository.isLoggedIn())
            )
        }
    }

    /**
     * If the user is not logged in, login is started with this request id and the answer arrives
     * later through onActivityResult.
     */
    override fun getAccessToken(request: GetAccessTokenRequest) {
        mainThreadHandler.post {
            if (!checkResumed()) {
                return@post
            }

            if (!loginRepository.isLoggedIn()) {
                loginRepository.startLogin(this, request.id)
                return@post
            }

            try {
                // An invalid token is refreshed first, so the page receives either a refreshed
                // token or the current one.
                val accessToken = if (!loginRepository.isAccessTokenValid()) {
                    loginRepository.refreshAccessToken()
                } else {
                    loginRepository.getAccessToken()
                }

                // An empty or null token, for example from a refresh that yielded nothing, also
                // falls back to an interactive login.
                if (accessToken.isNullOrEmpty()) {
                    loginRepository.startLogin(this, request.id)
                } else {
                    presenter.send(
                        GetAccessTokenResponse(request.id, accessToken)
                    )
                }
            } catch (e: TokenExpiredException) {
                // An expired session leads to login. Any other LoginRepositoryException becomes
                // internalError without a login attempt.
                loginRepository.startLogin(this, request.id)
            } catch (e: LoginRepositoryException) {
                presenter.send(
                    BridgeError(request.id, BridgeError.Error.internalError())
                )
            }
        }
    }

    /**
     * Runs on the thread that httpRequest creates and blocks it until the call completes or times
     * out.
     */
    fun sendRequest(requestId: String, req: HttpRequest.Req) {
        val okHttpClient = MinpApp.getInstance().downloadRepository.minpHttpClient
        // newBuilder derives a client that shares the app's client's pool and settings; only the
        // whole-call timeout is set to req.timeout seconds.
        val builder = okHttpClient.newBuilder()
        builder.callTimeout(req.timeout, TimeUnit.SECONDS)
        val httpClient = builder.build()
        try {
            val request = Request.Builder()
            request.url(req.url)
            req.headers.entries.forEach { header ->
                request.addHeader(header.key, header.value)
            }
            // Request.Builder defaults to GET, so every non-POST call is a GET with the given
            // headers.
            val response = httpClient.newCall(request.build()).execute()
            val responseBody = response.body

            // Any status code, including 4xx and 5xx, is passed on with the body text; only a null
            // body or an exception becomes invalidError.
            if (responseBody != null) {
                val data = responseBody.string()
                val statusCode = response.code

                presenter.send(
                    HttpRequestResponse(requestId, data, statusCode)
                )
            } else {

                presenter.send(BridgeError(requestId, BridgeError.Error.invalidError()))
            }
        } catch (e: Exception) {
            // Bad URLs, network failures and timeouts all end up here as the same invalidError.
            presenter.send(BridgeError(requestId, BridgeError.Error.invalidError()))
        }
    }

    /**
     * Like sendRequest, but it sends req.data as a POST body and takes the body's media type from
     * the headers.
     */
    fun sendPostRequest(requestId: String, req: HttpRequest.Req) {
        val okHttpClient = MinpApp.getInstance().downloadRepository.minpHttpClient
        val builder = okHttpClient.newBuilder()
        builder.callTimeout(req.timeout, TimeUnit.SECONDS)
        val httpClient = builder.build()

        // Default body type when no content-type header is given.
        var mediaType: MediaType = "application/json; charset=UTF-8".toMediaType()

        try {
            val request = Request.Builder()
            request.url(req.url)
            req.headers.entries.forEach { header ->
                if (header.key.equals("content-type", ignoreCase = true)) {
                    mediaType = header.value.toMediaType()
                } else {
                    request.addHeader(header.key, header.value)
                }
            }
            // If several content-type headers appear, the last one iterated wins, since mediaType
            // is overwritten each time.
            request.post(req.data.toRequestBody(mediaType))
            val response = httpClient.newCall(request.build()).execute()
            val responseBody = response.body

            if (responseBody != null) {
                val data = responseBody.string()
                val statusCode = response.code

                presenter.send(
                    HttpRequestResponse(requestId, data, statusCode)
                )
            } else {

                presenter.send(BridgeError(requestId, BridgeError.Error.invalidError()))
            }
        } catch (e: Exception) {
            presenter.send(BridgeError(requestId, BridgeError.Error.invalidError()))
        }
    }

    /**
     * Button taps on a dialog from alert or showOpenUrlError reach the page as events that carry
     * the dialog id.
     */
    override fun onPositiveClick(id: String) {
        presenter.send(BridgeEvent(id, AlertEventType.ACTION))
    }

    override fun onNegativeClick(id: String) {
        presenter.send(BridgeEvent(id, AlertEventType.CANCEL))
    }

    /**
     * Dismissing the dialog without a button broadcasts both ACTION and CANCEL for the id, in that
     * order.
     */
    override fun onCancel(id: String) {
        presenter.broadcastEvent(BridgeEvent(id, AlertEventType.ACTION))
        presenter.broadcastEvent(BridgeEvent(id, AlertEventType.CANCEL))
    }

    /**
     * @param url `/road/road` のような path 部分、query 部分が入る
     */
    fun buildPageUrl(url: String): String {
        // Example: "/road/road?a=b c" gives the path "/road/road.html" and the decoded query "a=b
        // c", which is re-encoded with "=" and "&" kept, so the result is baseUrl +
        // "/road/road.html?a=b%20c".
        val uri = Uri.parse(url)
        // Any path that already contains ".html" anywhere is kept as it is; a missing path becomes
        // "".
        val pagePath = uri.encodedPath?.let {
            if (it.contains(".html")) {
                it
            } else {
                "$it.html"
            }
        } ?: ""
        // uri.query is the decoded form, and encoding it again keeps "=" and "&" so the key and
        // value pairs stay split.
        val query = uri.query?.let {
            val encodeQuery = Uri.encode(it, "=&")
            "?$encodeQuery"
        } ?: ""
        return "$baseUrl$pagePath$query"
    }

    /**
     * Detects the target package by whether it has a launcher intent. With no activity attached it
     * reports false.
     */
    private fun isMapAppInstalled(): Boolean {
        val packageName = "jp.co.weltalin.android.apps.map"
        val pm = activity?.packageManager
        return pm?.getLaunchIntentForPackage(packageName) != null
    }

    /**
     * Builds a view intent for a fixed web address and pins it to one package with setPackage.
     */
    private fun createMarketIntent(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data =
                Uri.parse("https://app.adjust.com/ADJUST_TRACKER_TOKEN?campaign=web2app_ytop&adgroup=MinpJSBridge&creative=android")
            setPackage("com.android.vending")
        }
    }

    /**
     * The route URI carries the requested coordinate as lat1 and lon1, the query as "to", and a
     * fixed client value. setPackage limits the intent to the same package that isMapAppInstalled
     * checks.
     */
    private fun createRouteIntent(request: OpenMapRequest): Intent {
        val scheme = "yjmap://route/"
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(scheme).buildUpon()
                .appendQueryParameter("lat1", request.req.coordinate.latitude.toString())
                .appendQueryParameter("lon1", request.req.coordinate.longitude.toString())
                .appendQueryParameter("to", request.req.query)
                .appendQueryParameter("client", "yjapp_minp")
                .build()
            setPackage("jp.co.weltalin.android.apps.map")
        }
    }

    /**
     * The page gets a response when the route opens, or openMapError before the store intent is
     * launched. startActivity is not guarded here, so a missing handler throws.
     */
    override fun onOpenMap(request: OpenMapRequest) {
        if (isMapAppInstalled()) {
            presenter.send(BridgeResponse(request.id))
            startActivity(createRouteIntent(request))
        } else {
            presenter.send(
                BridgeError(
                    request.id,
                    BridgeError.Error.openMapError()
                )
            )
            startActivity(
                createMarketIntent()
            )
        }
    }

    /**
     * The error dialog uses the bridge request id as its dialog id, so its OK button also reaches
     * the page through onPositiveClick.
     */
    private fun showOpenUrlError(requestId: String) {
        val message = getString(R.string.minp_open_url_error_dialog_message)
        val positiveLabel = getString(R.string.minp_ok)
        MinpAlertDialogFragment.newInstance(
            AlertDialogArgs(
                requestId,
                "",
                message,
                positiveLabel
            )
        ).showInParentFragment(this)
    }
}
