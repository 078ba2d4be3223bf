/*
 * Inflates activity_tool_list and keeps its root plus one view found by id
 * home_header_search_root; the lookup runs once, in the constructor, before the binding is handed
 * out.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_tool_list, written by hand. */
class ActivityToolListBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The view is read as a Toolbar whatever its name suggests, so the layout must declare a
     * Toolbar under this id or the typed assignment fails.
     */
    val homeHeaderSearchRoot: Toolbar = rootView.findViewById(R.id.home_header_search_root)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * A null parent means the layout_ attributes on the layout's root tag are dropped, as no
         * parent exists to build layout params from.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityToolListBinding =
            ActivityToolListBinding(inflater.inflate(R.layout.activity_tool_list, null, false))
    }
}
