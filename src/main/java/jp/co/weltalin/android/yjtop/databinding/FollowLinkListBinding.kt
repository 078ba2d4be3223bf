package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_linklist (the themes related to an article), written by hand. */
class FollowLinkListBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FollowLinkListBinding(view)
    }
}
