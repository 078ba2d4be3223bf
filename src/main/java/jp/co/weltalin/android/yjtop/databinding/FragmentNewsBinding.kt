/*
 * Inflates the news layout, whose top element is the app's NewsViewContainer, and holds its web
 * view and its error, loading, progress and overlay views. inflate casts the root, attaches it if
 * asked and wraps it, all in one expression.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.news.NewsViewContainer

/** View binding of layout fragment_news, written by hand. */
class FragmentNewsBinding private constructor(private val rootView: NewsViewContainer) : ViewBinding {

    /**
     * This is an alias of the root, so callers can reach the container under its own name.
     */
    val webViewContainer: NewsViewContainer = rootView
    val webView: WebView = rootView.findViewById(R.id.news_web_view)
    val errorView: View = rootView.findViewById(R.id.news_error)
    val loadingView: View = rootView.findViewById(R.id.news_loading)
    val progressBar: View = rootView.findViewById(R.id.news_progress)
    val overlay: View = rootView.findViewById(R.id.news_overlay)

    override fun getRoot(): NewsViewContainer = rootView

    companion object {
        /**
         * The optional addView in also runs on the cast container before the constructor. So a
         * root that is not a NewsViewContainer throws before anything is added, while a missing
         * child id throws after the view is already in the parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNewsBinding =
            FragmentNewsBinding((inflater.inflate(R.layout.fragment_news, parent, false) as NewsViewContainer).also { if (attachToParent) parent?.addView(it) })
    }
}
