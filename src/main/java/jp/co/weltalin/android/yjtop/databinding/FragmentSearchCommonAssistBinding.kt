/*
 * Inflates the web search screen with a LinearLayout root and holds its kisekaeBackground view,
 * its header and its suggestion WebView, each found once by id.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView

/** View binding of layout fragment_search_common_assist (the web search screen), written by hand. */
class FragmentSearchCommonAssistBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val kisekaeBackground: View = rootView.findViewById(R.id.kisekae_background)

    /**
     * The field name header differs from the id search_header. The view must be the app's
     * BaseHeaderView.
     */
    val header: BaseHeaderView = rootView.findViewById(R.id.search_header)

    val suggestWebView: WebView = rootView.findViewById(R.id.suggest_web_view)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Here the binding is built first and its root added afterwards. A failing lookup
         * therefore stops construction before the parent is touched.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchCommonAssistBinding =
            FragmentSearchCommonAssistBinding(inflater.inflate(R.layout.fragment_search_common_assist, parent, false) as LinearLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
