/*
 * Inflates assist and keeps its root plus the FrameLayout with id tabbar, found once when the
 * binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout assist, written by hand. */
class AssistBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Typed as FrameLayout, so the layout must declare that class or a subclass here.
     */
    val tabbar: FrameLayout = rootView.findViewById(R.id.tabbar)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated without a parent; the caller attaches the root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AssistBinding = AssistBinding(inflater.inflate(R.layout.assist, null, false))
    }
}
