/*
 * Shows an account-settings page in a WebView and decides where each navigation goes. URLs that
 * YJLoginManager.isValidInput accepts start IssueRefreshTokenActivity through the result launcher.
 * Other http/https links that differ from the first page loaded open in an external browser, and
 * everything else loads in place. The URL of the first finished page is recorded so the starting
 * page can be told apart from later navigation. A successful login result loads its service URL
 * back into the WebView, while a cancel, a failure or a missing result closes the activity.
 */
package jp.co.weltalin.yconnect.sso

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.LoginUrl

/**
 * アカウント設定画面を表すアクティビティ
 */
class AccountManagementWebActivity : AppCompatActivity(R.layout.activity_account_management_web) {
    /**
     * This is set up as a property initializer so that it is registered before the activity
     * starts, which AndroidX requires. Each result goes to onLoginResult.
     */
    private val launcher = registerForActivityResult(StartActivityForResult()) { onLoginResult(it) }

    companion object {
        /**
         * AccountManagementWebActivityを起動するためのIntentを生成します。
         */
        fun createIntent(context: Context): Intent = Intent(context, AccountManagementWebActivity::class.java)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        LoginStatusUtil.configureWebView(findViewById(R.id.webView), true)
        findViewById<WebView>(R.id.webView).apply {
            setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY)
            settings.apply {
                //Javascriptの実行許可
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            setInitialScale(100)
            //初期表示ページ
            loadUrl("https://account.edit.weltalin.co.jp/authdevice")
            webViewClient = object : WebViewClient() {
                //最初に読み込んだURL
                private var loadedUrl: String? = null

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Only the first finished URL is kept, and later pages never overwrite it.
                    // Until that first page finishes, loadedUrl is null, so the external-browser
                    // branch below can never match.
                    if (loadedUrl == null) loadedUrl = url
                }

                override fun onReceivedSslError(v: WebView?, handler: SslErrorHandler?, er: SslError?) {
                    SslErrorHelper.handle(handler)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return when {
                        YJLoginManager.isValidInput(url) -> {
                            // The login result comes back through launcher to onLoginResult.
                            // Returning true stops the WebView from loading the URL itself.
                            launcher.launch(
                                IssueRefreshTokenActivity.createIntent(
                                    context = applicationContext,
                                    serviceUrl = LoginUrl(url).toUrl(),
                                    isHandleActivityResult = true,
                                    fidoReauthenticationEnabled = true,
                                    prompt = "login",
                                    fidoPromotionEnabled = false
                                )
                            )
                            true
                        }
                        loadedUrl?.let { it != url && (url.startsWith("http:") || url.startsWith("https:")) } == true -> {
                            openInBrowser(url)
                            true
                        }
                        else -> super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
        }
    }

    //ブラウザで指定のURLを開く
    private fun openInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // NEW_TASK together with MULTIPLE_TASK starts the browser in a separate task instead
            // of this activity's task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        })
    }

    //IssueRefreshTokenActivityの処理結果を受け取る
    private fun onLoginResult(result: ActivityResult) {
        // A canceled result, a result that LoginResult.fromIntent cannot read, and a Failure all
        // finish the activity. A Success with a null serviceUrl leaves the page as it is.
        if (result.resultCode == RESULT_CANCELED) return finish()
        val loginResult = LoginResult.fromIntent(result.data)?.also {
            if (it is LoginResult.Failure) return finish()
        } ?: return finish()
        when (loginResult) {
            is LoginResult.Success -> loginResult.serviceUrl?.also {
                findViewById<WebView>(R.id.webView).loadUrl(it)
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWebView()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers applies to the JavaScript timers of every WebView in the process, not only
        // this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
    }
}
