/*
 * Shows one web page from a URL given in the fragment arguments, with a toolbar for the title and
 * host, a refresh/stop button, back and forward arrows, and pull-to-refresh. The WebChromeClient
 * progress callback sets the shared loading and refreshing flags, and the refresh button and the
 * page-start title logic read them. The WebViewClient callbacks update the title, the host, the
 * error layout and the arrow states, and they intercept navigation to a fixed set of hosts by
 * showing an alert dialog instead. onViewCreated must set webView before any listener or load uses
 * it. onDestroy detaches both clients and then destroys the view.
 */
package jp.co.weltalin.android.minp.bridge.openurl

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.dialog.AlertDialogArgs
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment
import jp.co.weltalin.android.minp.dialog.MinpMenuBottomSheetFragment
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.setting.SettingActivity
import jp.co.weltalin.android.minp.setting.VersionInfoActivity

/**
 * Handles picks from the bottom-sheet menu and the three dialog callbacks. All three dialog
 * callbacks do nothing.
 */
open class OpenUrlWebViewFragment : Fragment(),
    MinpMenuBottomSheetFragment.MenuCallback,
    OpenUrlIdListener,
    MinpAlertDialogFragment.DialogCallback {

    companion object Factory {

        /**
         * Bundle keys used by newInstance to store the arguments and by the lazy properties to
         * read them back.
         */
        private const val ARG_URL = "arg_url"
        private const val ARG_INFO = "arg_info"

        /**
         * Stores both values in the arguments Bundle; nothing is read until the lazy properties
         * url and info are first accessed.
         */
        fun newInstance(url: String, info: MiniProgramInfo): OpenUrlWebViewFragment {
            return OpenUrlWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putSerializable(ARG_INFO, info)
                }
            }
        }
    }

    /**
     * First read in onViewCreated, so a fragment built without ARG_URL throws
     * IllegalArgumentException there.
     */
    private val url: String by lazy {
        arguments?.getString(ARG_URL) ?: throw IllegalArgumentException()
    }

    lateinit var webView: WebView

    /**
     * Read only when a menu item is chosen; if the argument is absent the cast of null to a
     * non-null type throws at that point.
     */
    private val info: MiniProgramInfo by lazy {
        arguments?.getSerializable(ARG_INFO) as MiniProgramInfo
    }

    /**
     * True from the first progress report below 100 until progress reaches 100; the refresh button
     * stops loading while it is true and reloads while it is false.
     */
    private var loading = false

    /**
     * Set by the refresh button and the swipe gesture, and cleared when a load completes;
     * onPageStarted keeps the current title while it is true.
     */
    private var refreshing = false

    /**
     * Created and registered in onStart and removed in onStop, so onStop relies on onStart having
     * run first.
     */
    private lateinit var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
            R.layout.minp_fragment_open_url_web_view,
            container,
            false
    )

    /**
     * setupWebView must come first because it assigns the lateinit webView that the listeners and
     * loadUrl use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        bindToolbarListeners()
        bindNavigationButtons()
        loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = requireView().findViewById(R.id.web_view_open_url)
        webView.webChromeClient = object : WebChromeClient() {
            // The when acts only on state changes. For example, progress 10 with loading false
            // shows the bar, swaps in the close icon and sets loading; a later 50 matches no
            // branch; 100 with loading true hides the bar, restores the refresh icon and clears
            // both flags.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                with(requireView().findViewById<ProgressBar>(R.id.progress_bar)) {
                    progress = newProgress
                }

                when {
                    newProgress == 100 && loading -> {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                        animateRefreshIn()
                        requireView().findViewById<ImageButton>(R.id.image_button_refresh)
                            .setImageResource(R.drawable.minp_icon_navigation_bar_refresh)

                        loading = false
                        refreshing = false
                        // Stops the spinner started by a pull gesture, since the load it triggered
                        // has now completed.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            .isRefreshing = false
                    }
                    newProgress != 100 && !loading -> {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

                        animateRefreshIn()
                        requireView().findViewById<ImageButton>(R.id.image_button_refresh)
                            .setImageResource(R.drawable.minp_icon_navigation_bar_close)

                        loading = true
                    }
                }
            }

            // Fades the title and replaces it with the page's title as soon as it is known.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

                fadeTitle()
                requireView().findViewById<TextView>(R.id.text_view_title).text = title
            }
        }
        webView.webViewClient = object : WebViewClient() {
            // If no title has arrived yet (the placeholder is still shown), falls back to
            // webView.title when that is non-null.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val title = requireView().findViewById<TextView>(R.id.text_view_title)
                if (title.text == getString(R.string.minp_open_url_title_loading)) {
                    fadeTitle()
                    webView.title?.let {
                        requireView().findViewById<TextView>(R.id.text_view_title).text = it
                    }
                }
                requireView().findViewById<TextView>(R.id.text_view_domain).text = Uri.parse(url).host

                // Enables pull-to-refresh only when the page is taller than the layout.
                // contentHeight is in CSS pixels, so it is scaled by density: 800 × 2.0 = 1600 px
                // against a 1500 px layout enables it.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).height <
                        webView.contentHeight * resources.displayMetrics.density
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                requireView().findViewById<TextView>(R.id.text_view_domain).text = Uri.parse(url).host

                val layoutError = requireView().findViewById<View>(R.id.layout_error)
                // A new navigation, or a reload from the error page, shows the loading
                // placeholder; a plain reload keeps the old title visible.
                if (!refreshing || layoutError.visibility == View.VISIBLE) {
                    fadeTitle()
                    requireView().findViewById<TextView>(R.id.text_view_title).text =
                        getString(R.string.minp_open_url_title_loading)
                }
                // Hidden on every page start; onReceivedError shows it again if the main frame
                // fails.
                requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE

                // Arrows are refreshed here because a page start follows a change in history.
                updateArrowStates()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // Errors in subresources such as images are ignored; only a failed main document
                // shows the error layout.
                if (request?.isForMainFrame == true) {
                    requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE

                    webView.title?.let {
                        requireView().findViewById<TextView>(R.id.text_view_title).text = it
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Account pages are not opened here; an error dialog is shown instead
                for (domain in listOf(
                    "accounts.portal.example",
                    "login.portal.example",
                    "account.edit.portal.example"
                )) {
                    // A null request or URL gives an empty host, which matches no domain. endsWith
                    // also matches any host that merely ends with the same characters, subdomains
                    // included.
                    val host = request?.url?.host ?: ""
                    if (host.endsWith(domain)) {
                        MinpAlertDialogFragment.newInstance(
                            AlertDialogArgs(
                                "",
                                "",
                                getString(R.string.minp_open_url_error_dialog_message),
                                getString(R.string.minp_ok)
                            )
                        )
                            .showInParentFragment(this@OpenUrlWebViewFragment)
                        // Returning true keeps the WebView from navigating, and stopLoading halts
                        // whatever load is in progress.
                        webView.stopLoading()
                        return true
                    }
                }
                // All other hosts use the default behaviour, so the WebView loads them itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Pages get JavaScript and DOM storage (localStorage/sessionStorage).
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    private fun bindToolbarListeners() {
        // Finishes the host activity, not just this fragment.
        requireView().findViewById<ImageButton>(R.id.image_button_close).setOnClickListener {
            activity?.finish()
        }

        // The same button stops or reloads depending on loading, and its icon was swapped to match
        // in onProgressChanged.
        requireView().findViewById<ImageButton>(R.id.image_button_refresh).setOnClickListener {
            if (loading) {
                webView.stopLoading()
            } else {
                webView.reload()
                refreshing = true
            }
        }

        requireView().findViewById<ImageButton>(R.id.image_button_desc).setOnClickListener {
            MinpMenuBottomSheetFragment().showInParentFragment(this)
        }

        // Marks the reload as a refresh so the current title stays visible during it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            webView.reload()
            refreshing = true
        }
    }

    /**
     * Both arrows check history before moving, so a tap with no history does nothing.
     */
    private fun bindNavigationButtons() {
        requireView().findViewById<ImageButton>(R.id.image_button_arrow_left).setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }

        requireView().findViewById<ImageButton>(R.id.image_button_arrow_right).setOnClickListener {
            if (webView.canGoForward()) {
                webView.goForward()
            }
        }
    }

    /**
     * Sets alpha to 0 at once so the fade-in starts from invisible: the title vanishes, then
     * returns to full opacity over 100 ms after a 100 ms delay. A text change made right after the
     * call appears through this fade.
     */
    private fun fadeTitle() {
        ViewCompat.animate(requireView().findViewById<TextView>(R.id.text_view_title))
            .setInterpolator(FastOutSlowInInterpolator())
            .setStartDelay(0)
            .setDuration(100)
            .alpha(0.0f)
            .start()
        requireView().findViewById<TextView>(R.id.text_view_title).alpha = 0f
        ViewCompat.animate(requireView().findViewById<TextView>(R.id.text_view_title))
            .setInterpolator(FastOutSlowInInterpolator())
            .setStartDelay(100)
            .setDuration(100)
            .alpha(1f)
            .start()
    }

    /**
     * Same pattern as fadeTitle, applied to scale and alpha: the button snaps to nothing and grows
     * back, which hides the icon swap that follows each call.
     */
    private fun animateRefreshIn() {
        ViewCompat.animate(requireView().findViewById<ImageButton>(R.id.image_button_refresh))
            .setInterpolator(FastOutSlowInInterpolator())
            .setStartDelay(0)
            .setDuration(100)
            .scaleX(0f)
            .scaleY(0f)
            .alpha(0f)
            .start()
        requireView().findViewById<ImageButton>(R.id.image_button_refresh).scaleX = 0f
        requireView().findViewById<ImageButton>(R.id.image_button_refresh).scaleY = 0f
        requireView().findViewById<ImageButton>(R.id.image_button_refresh).alpha = 0f
        ViewCompat.animate(requireView().findViewById<ImageButton>(R.id.image_button_refresh))
            .setInterpolator(FastOutSlowInInterpolator())
            .setStartDelay(100)
            .setDuration(100)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .start()
    }

    /**
     * SRC_IN tints the icon's opaque pixels with the colour, so each arrow's tint and its enabled
     * state follow canGoBack and canGoForward.
     */
    private fun updateArrowStates() {
        val colorAccent = PorterDuffColorFilter(
            ContextCompat.getColor(requireContext(), R.color.minp_arrow_enabled),
            PorterDuff.Mode.SRC_IN
        )
        val colorAccentDisabled = PorterDuffColorFilter(
            ContextCompat.getColor(requireContext(), R.color.minp_arrow_disabled),
            PorterDuff.Mode.SRC_IN
        )

        requireView().findViewById<ImageButton>(R.id.image_button_arrow_left).isEnabled = webView.canGoBack()
        requireView().findViewById<ImageButton>(R.id.image_button_arrow_left).setColorFilter(
            if (webView.canGoBack()) {
                colorAccent
            } else {
                colorAccentDisabled
            }
        )

        requireView().findViewById<ImageButton>(R.id.image_button_arrow_right).isEnabled = webView.canGoForward()
        requireView().findViewById<ImageButton>(R.id.image_button_arrow_right).setColorFilter(
            if (webView.canGoForward()) {
                colorAccent
            } else {
                colorAccentDisabled
            }
        )
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * SETTING passes the service id from info.clientId along with info; VERSION passes only info;
     * any other menu item does nothing.
     */
    override fun onMenuSelected(menu: MinpMenuBottomSheetFragment.Menu) {
        when (menu) {
            MinpMenuBottomSheetFragment.Menu.SETTING -> {
                requireContext().let {
                    startActivity(SettingActivity.createIntent(it, info.clientId.serviceId, info))
                }
            }
            MinpMenuBottomSheetFragment.Menu.VERSION -> {
                requireContext().let {
                    startActivity(VersionInfoActivity.createIntent(it, info))
                }
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * Moves back through the page history first and finishes the activity only when there is no
     * history left.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()

        // Allows pull-to-refresh only at the top of the page: scrollY 0 enables it and any larger
        // value disables it. On the next scroll this replaces the value set in onPageFinished.
        onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = webView.scrollY == 0
        }.also {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).viewTreeObserver
                .addOnScrollChangedListener(it)
        }
    }

    override fun onStop() {
        // Removed before super.onStop so the listener does not outlive the started state and is
        // not added twice on the next onStart.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).viewTreeObserver
            .removeOnScrollChangedListener(onScrollChangedListener)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The clients are detached before destroy so no later callback reaches their requireView()
        // calls.
        webView.setWebViewClient(null)
        webView.setWebChromeClient(null)
        webView.stopLoading()
        webView.destroy()
    }

    /**
     * The blocked-URL dialog needs no response, so all three dialog callbacks are empty.
     */
    override fun onNegativeClick(id: String) {
        // no-op
    }

    override fun onPositiveClick(id: String) {
        // no-op
    }

    override fun onCancel(id: String) {
        // no-op
    }
}
