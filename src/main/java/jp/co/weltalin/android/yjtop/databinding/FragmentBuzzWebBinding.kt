/*
 * Inflates fragment_buzz_web, whose root must be a StreamWebViewContainerImpl, and exposes that
 * root along with the web view and the skeleton, error and placeholder views found inside it. Each
 * lookup runs once, in the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.StreamWebViewContainerImpl

/** View binding of layout fragment_buzz_web, written by hand. */
class FragmentBuzzWebBinding private constructor(private val rootView: StreamWebViewContainerImpl) : ViewBinding {

    /**
     * Same object as the root, exposed under a second name.
     */
    val webViewContainer: StreamWebViewContainerImpl = rootView
    val webView: WebView = rootView.findViewById(R.id.buzz_web_view)
    val skeletonLayout: View = rootView.findViewById(R.id.buzz_web_skeleton)
    val errorLayout: View = rootView.findViewById(R.id.buzz_web_error)
    val placeholderBackground: View = rootView.findViewById(R.id.buzz_web_placeholder_background)
    val placeholderContainer: View = rootView.findViewById(R.id.buzz_web_placeholder)

    /**
     * Overrides with a narrower return type, so callers get the container type without a cast.
     */
    override fun getRoot(): StreamWebViewContainerImpl = rootView

    companion object {
        /**
         * Inflates against the parent, adds the view only if attachToParent is true and the parent
         * is not null, then casts the root; a root of another class throws ClassCastException.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBuzzWebBinding =
            FragmentBuzzWebBinding(inflater.inflate(R.layout.fragment_buzz_web, parent, false).also { if (attachToParent) parent?.addView(it) } as StreamWebViewContainerImpl)
    }
}
