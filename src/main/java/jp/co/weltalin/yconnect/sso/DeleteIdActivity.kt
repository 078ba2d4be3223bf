/*
 * Runs an account-deletion flow inside a WebView: it opens a help page chosen by platform, sends
 * each navigation through handleUrl, and reacts to login and logout events published on the login
 * manager's LiveData. Links that need a login start a login screen. When block-dialog info came in
 * the intent, login is allowed only from the initial help page, and other pages show a blocking
 * dialog instead. Seeing the delete POST, or reaching the completion URL, sets deleteStarted and
 * starts an invisible logout. That logout's result then reloads the completion page in the
 * logged-out state.
 */
package jp.co.weltalin.yconnect.sso

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import java.util.regex.Pattern
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import jp.co.weltalin.yconnect.sdk.R

/**
 * Also listens to the block dialog and the error dialog it shows; both are shown with the same
 * fragment tag and told apart by request code.
 */
class DeleteIdActivity : SsoBaseActivity(), ErrorDialogFragment.Listener {

    companion object {
        /**
         * Matches the whole URL: https, the bare domain or one with any run of the two listed
         * prefixes, then either the end or a path starting with a slash.
         */
        private val yahooUrlPattern: Pattern =
            Pattern.compile("https://(www\\.|m\\.)*yahoo\\.co\\.jp(/.*|$)")
    }

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Read once in onCreate; when non-null, it turns on the login-blocking rules in handleUrl and
     * makes showBlockLoginDialog show something.
     */
    private var blockLoginDialogInfo: DeleteIdBlockLoginDialogInfo? = null

    override fun getLoginTypeDetail(): SSOLoginTypeDetail = SSOLoginTypeDetail.DELETE_ID

    // 削除完了処理を開始したか
    private var deleteStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        initBaseViews()

        super.onCreate(savedInstanceState)
        val rootView = View.inflate(this, R.layout.appsso_activity_delete_id, null)
        webView = rootView.findViewById(R.id.appsso_delete_id_webview)
        progressBar = rootView.findViewById(R.id.appsso_progressbar)
        setContentView(rootView)
        // Must follow the findViewById calls and come before loadUrl, so the clients are in place
        // for the first page.
        setupWebView()
        // A missing extra, or one of another type, gives null through the safe cast, which keeps
        // the normal login flow.
        blockLoginDialogInfo =
            intent.extras?.getSerializable(DeleteIdBlockLoginDialogInfo.EXTRA_KEY) as? DeleteIdBlockLoginDialogInfo
        // Observe ログイン結果
        YJLoginManager.getInstance().liveData.apply {
            (this as? MutableLiveData<Any>)?.setValue(emptyMap<String, Any?>())
        }.observe(this) {
            // Before observing, the LiveData is reset to an empty map when it is mutable, so an
            // old event is not replayed on subscribe; an empty map has no event key and falls to
            // else.
            when (it["event"]) {
                "onLoginSuccessForWebView" -> {
                    // The cast expects service_url to be a String with this event; a missing or
                    // other value throws.
                    onLoginSuccess(it["service_url"] as String)
                }

                "onLoginSuccess" -> {
                    onLoginSuccessWithoutUrl()
                }

                "onLogoutSuccess" -> {
                    // Logout results go to onLogoutResult, whose handling depends on
                    // deleteStarted.
                    onLogoutResult(true)
                }

                "onLogoutFailure" -> {
                    onLogoutResult(false)
                }

                else -> {
                    // 処理の対象ではないので何もしない
                }
            }
        }
        // Both variants of the help article count as the initial page in onKeyUp and handleUrl.
        val initialUrl = if (PlatformChecker.isPc(this)) {
            // PCC プラットフォーム時
            "https://support.yahoo-net.jp/PccLogin/s/article/H000010768"
        } else {
            "https://support.yahoo-net.jp/SccLogin/s/article/H000010768"
        }
        webView.loadUrl(initialUrl)
    }

    override fun onDestroy() {
        destroyWebView()
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView history only if it has some and the page is neither initial help
        // page nor the completion page; otherwise the key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            val url = webView.url
            if (url != "https://support.yahoo-net.jp/SccLogin/s/article/H000010768" &&
                url != "https://support.yahoo-net.jp/PccLogin/s/article/H000010768" &&
                url != "https://account.edit.weltalin.co.jp/delete_user/complete"
            ) {
                // 初期表示のヘルプページ、削除完了ページ以外では前の画面に戻る
                webView.goBack()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun destroyWebView() {
        // Stops loading and detaches the view from its parent before destroy, so it is not
        // destroyed while still in the view tree.
        webView.stopLoading()
        webView.removeAllViews()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on all WebViews in the process, not only this one.
        webView.resumeTimers()
    }

    /**
     * Returns true when the activity handled the URL and the WebView must not load it, false to
     * let it load. While finishing, every URL counts as handled, so nothing loads. Order matters:
     * isYahooUrl is tested before needsLogin, so matching URLs reload the current page instead of
     * navigating.
     */
    private fun handleUrl(url: String): Boolean {
        val urlObject = LoginUrl(url)
        if (!isFinishing) {
            when {
                isYahooUrl(url) -> {
                    // WebView をリロードする
                    webView.reload()
                }

                urlObject.needsLogin() -> {
                    // Yahoo! アカウントへのログインが必要な場合
                    // ブロックログインダイアログの情報が存在する場合、初期表示のヘルプページからのみログインを許容する
                    if (blockLoginDialogInfo != null) {
                        // Checks the page currently shown, not the target. For example, a login
                        // link tapped on either help page starts login, but the same link on any
                        // later page shows the block dialog.
                        when (webView.url) {
                            "https://support.yahoo-net.jp/SccLogin/s/article/H000010768",
                            "https://support.yahoo-net.jp/PccLogin/s/article/H000010768" -> {
                                startLoginForUrl(url)
                            }

                            else -> {
                                showBlockLoginDialog()
                            }
                        }
                    } else {
                        startLoginForUrl(url)
                    }
                }

                else -> {
                    when {
                        // Signup links open the registration screen and never load in the WebView.
                        url.startsWith("https://account.edit.weltalin.co.jp/signup") -> {
                            startActivity(YJLoginManager.getInstance().getRegisterNewAccountIntent(this))
                        }

                        urlObject.isDeleteUserUrl() -> {
                            // A delete-user URL whose .done parameter is the completion URL starts
                            // completion at once. Any other delete-user URL shows the block dialog
                            // when info exists, or else the logout dialog.
                            if (isDoneUrl(url)) {
                                startDeleteCompletion()
                            } else {
                                if (blockLoginDialogInfo != null) {
                                    showBlockLoginDialog()
                                } else {
                                    startActivity(
                                        YJLoginManager.getInstance().getLogoutDialogIntent(
                                            this,
                                            false
                                        )
                                    )
                                }
                            }
                        }

                        // The first arrival starts the logout. Once deleteStarted is set, this
                        // URL, loaded again by onLogoutResult, returns false so the WebView loads
                        // it.
                        url == "https://account.edit.weltalin.co.jp/delete_user/complete" -> {
                            if (!deleteStarted) {
                                startDeleteCompletion()
                            } else {
                                return false
                            }
                        }

                        else -> {
                            // WebView に読み込みを任せる
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        LoginStatusUtil.configureWebView(webView, true)
        webView.settings.apply {
            javaScriptEnabled = true // javascript有効
            loadWithOverviewMode = true // 読み込み時に表示倍率を調整する
            useWideViewPort = true // HTMLのviewportタグを使う？
        }
        webView.setInitialScale(100) // 表示倍率
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onWebPageFinished()
                hideProgress()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures hide the WebView and show the error dialog; failing
                // subresources are ignored.
                if (request?.isForMainFrame == true) {
                    view?.isVisible = false
                    showErrorDialog()
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                SslErrorHelper.handle(handler)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                request?.let {
                    // Only a POST to exactly the delete-user URL, with no query, triggers
                    // onDeleteRequest; the request itself still goes ahead, because the super
                    // result is returned.
                    if (it.method == "POST" && it.url.toString() == "https://account.edit.weltalin.co.jp/delete_user") {
                        onDeleteRequest()
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // A null url is not overridden, so the WebView loads it.
                return url?.let { handleUrl(it) } ?: false
            }
        }
    }

    /** The deletion was posted (off the UI thread): the account's login ends with it. */
    private fun onDeleteRequest() {
        // The check and the write both happen on the UI thread, like the other paths that set
        // deleteStarted.
        runOnUiThread { if (!deleteStarted) startDeleteCompletion() }
    }

    /**
     * For example, a .done value equal to the completion URL after decoding gives true; a missing
     * parameter gives null and so false.
     */
    private fun isDoneUrl(url: String): Boolean {
        return Uri.parse(url)
            .getQueryParameter(".done") == "https://account.edit.weltalin.co.jp/delete_user/complete"
    }

    private fun isYahooUrl(url: String): Boolean {
        return yahooUrlPattern.matcher(url).matches()
    }

    private fun startLoginForUrl(url: String) {
        startActivity(YJLoginManager.getInstance().getLoginIntentForYid(this, url))
    }

    private fun startDeleteCompletion() {
        // Set before the logout starts, so onLogoutResult and handleUrl treat what follows as part
        // of deletion; nothing in this class resets it.
        deleteStarted = true
        showProgress()
        startActivity(
            YJLoginManager.getInstance().getLogoutInvisibleIntent(this).apply {
                // The extra key is the simple class name of LogoutTypeDetail, and it carries the
                // DELETE_ID value.
                putExtra(LogoutTypeDetail::class.simpleName, LogoutTypeDetail.DELETE_ID.value)
            }
        )
    }

    private fun onLogoutResult(isSuccess: Boolean) {
        // During deletion, success and failure are handled alike: the completion page loads and
        // the notification's onSuccess fires. Otherwise, success closes the screen and failure
        // shows the error dialog.
        if (deleteStarted) {
            // 削除関連のログアウト後はログアウト状態で WebView を表示する
            webView.loadUrl("https://account.edit.weltalin.co.jp/delete_user/complete")
            YJLoginManager.getInstance().notification?.onSuccess()
        } else {
            if (isSuccess) {
                finish()
            } else {
                showErrorDialog()
            }
        }
    }

    private fun showBlockLoginDialog() {
        // Does nothing without block info. Request code 1000 marks this dialog for
        // onDialogCancelled, and a missing positive title defaults to OK.
        blockLoginDialogInfo?.let { info ->
            ErrorDialogFragment.show(
                supportFragmentManager, DeleteIdActivity::class.java.simpleName,
                ErrorDialogFragment.ErrorDialogConfig(
                    1000,
                    info.message,
                    info.title,
                    info.positiveButtonTitle ?: "OK",
                    info.negativeButtonTitle
                )
            )
        }
    }

    private fun showErrorDialog() {
        // The check matches either dialog, so an open block dialog also suppresses the error
        // dialog.
        if (supportFragmentManager.fragments.any { it is ErrorDialogFragment }) {
            // すでにダイアログが表示されている場合は何もしない
            return
        }
        // Request code 0, so cancelling this dialog finishes the activity.
        ErrorDialogFragment.show(
            supportFragmentManager, DeleteIdActivity::class.java.simpleName,
            ErrorDialogFragment.ErrorDialogConfig(
                0,
                message = getString(R.string.appsso_error_dialog_message),
                title = getString(R.string.appsso_error_dialog_title),
            )
        )
    }

    private fun showProgress() {
        progressBar.isVisible = true
    }

    private fun hideProgress() {
        progressBar.isVisible = false
    }

    override fun onPositiveClicked(errorDialogFragment: ErrorDialogFragment) {
        // The positive button closes the screen for both dialogs.
        finish()
    }

    override fun onDialogCancelled(errorDialogFragment: ErrorDialogFragment) {
        // Cancelling the block dialog only dismisses it and keeps the WebView; cancelling any
        // other dialog finishes.
        if (errorDialogFragment.errorDialogConfig.requestCode != 1000) {
            finish()
        }
    }

    /*
     * ログイン完了
     */
    override fun onLoginSuccessWithoutUrl() {
        hideProgress()
    }

    override fun onLoginSuccess(serviceUrl: String) {
        hideProgress()
        // Service URLs matching isYahooUrl are not loaded after login; any other is loaded in the
        // WebView.
        if (!isYahooUrl(serviceUrl)) {
            webView.loadUrl(serviceUrl)
        }
    }

    override fun onLoginFailure(yjLoginException: YJLoginException) {
        // On failure the WebView stays on its current page; only the progress bar changes.
        hideProgress()
    }
}
