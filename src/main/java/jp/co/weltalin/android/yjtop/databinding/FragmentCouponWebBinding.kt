/*
 * Inflates fragment_coupon_web, whose root must be a StreamWebViewContainerImpl, and exposes that
 * root, the web view and four state views found under it, each looked up once at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.StreamWebViewContainerImpl

/** View binding of layout fragment_coupon_web, written by hand. */
class FragmentCouponWebBinding private constructor(private val rootView: StreamWebViewContainerImpl) : ViewBinding {

    /**
     * Same object as the root, exposed under a second name.
     */
    val webViewContainer: StreamWebViewContainerImpl = rootView
    val webView: WebView = rootView.findViewById(R.id.coupon_web_view)
    val errorView: View = rootView.findViewById(R.id.coupon_web_error)
    val loadingView: View = rootView.findViewById(R.id.coupon_web_loading)
    val stateLayout: View = rootView.findViewById(R.id.coupon_web_state)
    val stateBackground: View = rootView.findViewById(R.id.coupon_web_state_background)

    /**
     * The narrower return type spares callers a cast.
     */
    override fun getRoot(): StreamWebViewContainerImpl = rootView

    companion object {
        /**
         * Attaches only when asked and the parent is not null, then casts the root; any other root
         * class throws ClassCastException.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCouponWebBinding =
            FragmentCouponWebBinding(inflater.inflate(R.layout.fragment_coupon_web, parent, false).also { if (attachToParent) parent?.addView(it) } as StreamWebViewContainerImpl)
    }
}
