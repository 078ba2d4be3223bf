package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_others_copyright, written by hand. */
class FragmentOthersCopyrightBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * This is resolved at construction, so the binding fails at once if the view has no WebView
     * under this id.
     */
    val webView: WebView = rootView.findViewById(R.id.web_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentOthersCopyrightBinding = FragmentOthersCopyrightBinding(view)
    }
}
