package jp.co.weltalin.android.yjtop.others

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.databinding.FragmentOthersCopyrightBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.WebSettingsHelper
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.IOException

internal class LicenseFragment : Fragment(R.layout.fragment_others_copyright) {

    private var binding: FragmentOthersCopyrightBinding
        by BindingDelegates.of(this)

    /**
     * Kept apart from the binding so that onDestroyView tears the WebView down only once and then
     * clears it; it is null before onViewCreated and after teardown.
     */
    private var webView: WebView? = null

    override fun onDestroyView() {
        webView?.let {
            it.stopLoading()
            unregisterForContextMenu(it)
            // Drops the WebView's reference to the anonymous client, which refers back to this
            // fragment, before the view is destroyed.
            it.webViewClient = WebViewClient()
            it.destroy()
            webView = null
        }

        super.onDestroyView()
    }


    override fun onPause() {
        binding.webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentOthersCopyrightBinding.bind(view)
        webView = binding.webView

        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                activity?.applicationContext?.let {
                    startActivity(BrowserIntents.createIntent(it, request.url.toString()))
                }
                // Returning true cancels navigation inside the WebView even when no activity is
                // attached and so nothing is started.
                return true
            }
        }

        binding.webView.webViewClient = webViewClient

        WebSettingsHelper.setup(binding.webView.settings, requireContext())

        // Scoped to the view lifecycle, so the read and load are cancelled if the view is
        // destroyed before they finish.
        viewLifecycleOwner.lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    val assetManager = resources.assets
                    BufferedReader(assetManager.open("Copyright.html").reader()).use {
                        it.readText()
                    }
                }
                catch (e: IOException) {
                    ""
                }
            }

            // The assets base URL lets relative links and resources in the page resolve against
            // the app's assets folder.
            binding.webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null)
        }
    }

    companion object
}
