package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout fragment_setting_registered_location (the registered locations' list; the error view is the layout's failure state), written by hand. */
class FragmentSettingRegisteredLocationBinding private constructor(private val rootView: StatefulFrameLayout) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val errorView: ErrorView = rootView.findViewById(R.id.stateful_failure)

    override fun getRoot(): StatefulFrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSettingRegisteredLocationBinding = FragmentSettingRegisteredLocationBinding(view as StatefulFrameLayout)
    }
}
