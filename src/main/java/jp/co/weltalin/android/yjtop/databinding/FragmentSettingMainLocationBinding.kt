/*
 * Wraps the given main location view and keeps the RecyclerView under id recycler_view.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_setting_main_location (the main location's choice), written by hand. */
class FragmentSettingMainLocationBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Any View is accepted. Nothing checks where it came from beyond the recycler_view lookup.
         */
        @JvmStatic
        fun bind(view: View): FragmentSettingMainLocationBinding = FragmentSettingMainLocationBinding(view)
    }
}
