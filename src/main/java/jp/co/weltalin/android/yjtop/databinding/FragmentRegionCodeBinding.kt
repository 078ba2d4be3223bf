package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** View binding of layout fragment_region_code (the region list itself), written by hand. */
class FragmentRegionCodeBinding private constructor(private val rootView: RecyclerView) : ViewBinding {

    override fun getRoot(): RecyclerView = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentRegionCodeBinding = FragmentRegionCodeBinding(view as RecyclerView)
    }
}
