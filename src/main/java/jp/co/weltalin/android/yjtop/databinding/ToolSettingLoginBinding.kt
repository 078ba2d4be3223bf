/*
 * Wraps an inflated tool_setting_login view whose root is a StatefulFrameLayout, exposing the
 * root, a tab layout, a ViewPager2 and the failure view.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout tool_setting_login, written by hand. */
class ToolSettingLoginBinding private constructor(private val rootView: StatefulFrameLayout) : ViewBinding {

    /**
     * The same object as getRoot, which here also returns the StatefulFrameLayout type.
     */
    val statefulLayout: StatefulFrameLayout = rootView
    val tabLayout: TabLayout = rootView.findViewById(R.id.tab_layout)
    val viewPager: ViewPager2 = rootView.findViewById(R.id.view_pager)
    val errorView: ErrorView = rootView.findViewById(R.id.stateful_failure)

    override fun getRoot(): StatefulFrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ToolSettingLoginBinding = ToolSettingLoginBinding(view as StatefulFrameLayout)
    }
}
