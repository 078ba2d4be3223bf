/*
 * Inflates dialog_tab_edit and keeps three of its views, typed only as View, found once at
 * construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout dialog_tab_edit, written by hand. */
class DialogTabEditBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Plain View fields give access to View members only, such as visibility.
     */
    val loadingView: View = rootView.findViewById(R.id.loading_view)
    val editUi: View = rootView.findViewById(R.id.edit_ui)
    val dismissFab: View = rootView.findViewById(R.id.dismiss_fab)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The root is returned without a parent; the caller attaches it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogTabEditBinding = DialogTabEditBinding(inflater.inflate(R.layout.dialog_tab_edit, null, false))
    }
}
