/*
 * Wraps the trend view and keeps the ComposeView under id compose_view, found once when bind
 * builds the binding.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_trend, written by hand. */
class FragmentTrendBinding private constructor(private val rootView: View) : ViewBinding {

    val composeView: ComposeView = rootView.findViewById(R.id.compose_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentTrendBinding = FragmentTrendBinding(view)
    }
}
