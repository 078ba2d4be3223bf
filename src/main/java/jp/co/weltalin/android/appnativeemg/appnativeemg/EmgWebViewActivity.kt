/*
 * Opens the URL passed in the intent inside a WebView with JavaScript on. The back key first steps
 * back through the page history and only closes the activity when there is none. start builds the
 * intent with FLAG_ACTIVITY_NEW_TASK, so it can be launched from a context that is not an
 * activity.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.appnativeemg.R

class EmgWebViewActivity : FragmentActivity() {

    private lateinit var webView: WebView

    override fun onBackPressed() {
        // Back goes through page history first and only closes the activity when there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emg_web_view)

        // A missing extra becomes an empty string, which is still passed to loadUrl.
        val url = intent.getStringExtra(BUNDLE_URL) ?: ""

        webView = findViewById(R.id.emg_web_view)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.webViewClient = WebViewClient()

        // JavaScript を使用可能にします
        webView.settings.javaScriptEnabled = true

        // 休止中の WebView のタイマーを再開します
        webView.resumeTimers()

        webView.loadUrl(url)
    }

    companion object {
        const val BUNDLE_URL = "BUNDLE_URL"

        fun start(context: Context, url: String) {
            val intent = Intent(context, EmgWebViewActivity::class.java).apply {
                putExtra(BUNDLE_URL, url)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
