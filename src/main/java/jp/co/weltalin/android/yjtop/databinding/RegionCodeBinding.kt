package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout region_code (toolbar over the region list's container), written by hand. */
class RegionCodeBinding private constructor(private val rootView: View) : ViewBinding {

    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RegionCodeBinding =
            RegionCodeBinding(inflater.inflate(R.layout.region_code, null, false))
    }
}
