/*
 * Wraps the location editor view and holds its list and its error view, each looked up once at
 * construction. bind does no inflating.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout fragment_setting_editor_location (the location editor), written by hand. */
class FragmentSettingEditorLocationBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    /**
     * The layout's error_view must be the app's ErrorView, or creation fails on the cast.
     */
    val errorView: ErrorView = rootView.findViewById(R.id.error_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSettingEditorLocationBinding = FragmentSettingEditorLocationBinding(view)
    }
}
