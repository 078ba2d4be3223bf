/*
 * Wraps the root of activity_tool_setting and resolves its toolbar once at construction, so the
 * field keeps pointing at that view even if the tree is later changed.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_tool_setting, written by hand. */
class ActivityToolSettingBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Typed as the AppCompat Toolbar, so the layout must use that class under this id.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates unattached; attaching the root is up to the caller.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityToolSettingBinding =
            ActivityToolSettingBinding(inflater.inflate(R.layout.activity_tool_setting, null, false))
    }
}
