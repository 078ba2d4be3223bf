/*
 * Shows at most one personal top link in a TopLink1stView, which the presenter fills or hides
 * through showTopLink1st and hideTopLink1st. onAttach builds the presenter and URL handler from
 * the factory, so both exist before any view or click callback runs. onResume refreshes the login
 * state that the presenter receives on clicks and views, and lifecycle callbacks are passed on to
 * the presenter. A clicked link goes to the URL handler first and falls back to a browser intent.
 */
package jp.co.weltalin.android.yjtop.personaltoplink1st

import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.toplink1st.ui.view.TopLink1stView

class PersonalTopLink1stFragment : Fragment(), TopLinkView2 {

    /**
     * Links with a null or empty url are ignored. Otherwise the presenter gets the login state
     * from the last onResume, which may still be null, before the URL opens.
     */
    private val itemClickListener = TopLink1stView.OnTopLinkClickListener { topLink, _ ->
        val url = topLink.url
        if (url.isNullOrEmpty()) {
            return@OnTopLinkClickListener
        }

        presenter.onTopLinkClick(isLoggedIn)
        openUrl(url)
    }

    private lateinit var topLink1stView: TopLink1stView
    private lateinit var presenter: TopLinkPresenter
    private lateinit var urlHandler: UrlHandler

    /**
     * Stays null until onResume, and is also null when no context is attached then.
     */
    private var isLoggedIn: Boolean? = null
    private var host: CrossUseListener? = null
    private var urlHandlerFactory: UrlHandlerFactory = DefaultUrlHandlerFactory()

    init {
        // Keeps this instance across configuration changes, so fields such as isLoggedIn survive
        // recreation.
        retainInstance = true
    }

    private fun openUrl(url: String) {
        if (isUnavailable()) {
            return
        }

        val c = context ?: return
        // Both a false result and a UrlHandleException fall through to the browser intent.
        val handled = try {
            urlHandler.handleUrl(url)
        } catch (e: UrlHandler.UrlHandleException) {
            false
        }

        if (!handled) {
            startActivity(BrowserIntents.createIntent(c, url))
        }
    }

    /**
     * True once the fragment is being removed or has no activity, so show, hide and open calls do
     * nothing then.
     */
    private fun isUnavailable() = isRemoving || activity == null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CrossUseListener) {
            host = context
        }
        // host is null when the context is not a CrossUseListener, and a new presenter is made on
        // each attach.
        presenter = urlHandlerFactory.createPresenter(this, host)
        if (context is ScreenProvider<*>) {
            presenter.setScreenProvider(context)
        }
        urlHandler = urlHandlerFactory.createUrlHandler(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout root must be a TopLink1stView, or this cast throws.
        topLink1stView = inflater.inflate(R.layout.top_link_1st_layout, container, false) as TopLink1stView

        return topLink1stView.apply {
            setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            setOnItemClickListener(itemClickListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is created in onAttach, so a later onCreateView reuses the disposed one.
        presenter.dispose()
    }

    override fun hideTopLink1st() {
        if (isUnavailable()) {
            return
        }

        topLink1stView.apply {
            setTopLinks(null)
            isVisible = false
        }

        presenter.onTopLinkHidden()
    }

    override fun showTopLink1st(personalTopLink1st: PersonalTopLink1st) {
        if (isUnavailable()) {
            return
        }
        topLink1stView.apply {
            // Expects topLink to be non-null; a null value throws here.
            setTopLinks(listOf(personalTopLink1st.topLink!!))
            isVisible = true
        }

        presenter.onTopLinkShown()
        // The link is reported as shown before it is reported as viewed.
        presenter.onTopLinkViewed(isLoggedIn)
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        isLoggedIn = context?.let { YConnectLoginChecker.isLoggedIn(it) }
        presenter.resume()
    }

    override fun updateTopPadding(isTopLink1stVisible: Boolean) {
        // The top padding is only applied while isTopLink1stVisible is false
        val topMarginOfTopLink1stWhenBridgeViewShown = resources.getDimensionPixelSize(R.dimen.personal_toplink_top_margin_when_bridge_view_shown)
        val topMarginOfTopLink1stWhenBridgeViewHidden = 0

        // For example, isTopLink1stVisible = true gives setPadding(0, 0, 0, bottom).
        val topMarginOfTopLink1st = if (!isTopLink1stVisible) {
            topMarginOfTopLink1stWhenBridgeViewShown
        } else {
            topMarginOfTopLink1stWhenBridgeViewHidden
        }
        // it should keep the bottom spacing and not consider the margin changes
        val bottomMarginOfTopLink1st = resources.getDimensionPixelSize(R.dimen.personal_toplink_bottom_margin)
        topLink1stView.setPadding(0, topMarginOfTopLink1st, 0, bottomMarginOfTopLink1st)
    }
}
