/*
 * Wraps an existing fragment_follow_content tree and resolves its ComposeView and a plain themed
 * view once, when bind runs.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_follow_content, written by hand. */
class FragmentFollowContentBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Typed as ComposeView, so the layout must declare that class under compose_view.
     */
    val composeView: ComposeView = rootView.findViewById(R.id.compose_view)
    val themedView: View = rootView.findViewById(R.id.themed_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No inflate is offered; the view must already be inflated.
         */
        @JvmStatic
        fun bind(view: View): FragmentFollowContentBinding = FragmentFollowContentBinding(view)
    }
}
