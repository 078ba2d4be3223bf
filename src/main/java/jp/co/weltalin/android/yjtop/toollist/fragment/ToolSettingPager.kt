/*
 * Lists the two tool setting pages with their tab titles, and a ViewPager2 adapter that builds
 * each page's fragment in the order of the given list.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.co.weltalin.android.yjtop.R

/** The pages of the tool settings: adding tools and sorting the user's tools. */
enum class ToolSettingPageType(private val title: Int) {
    ADD(R.string.tool_setting_tab_add),
    SORT(R.string.tool_setting_tab_sort);

    fun getPageTitle(context: Context): String = context.getString(title)
}

class ToolSettingPagerAdapter(
    fragment: Fragment,
    private val pageTypeList: List<ToolSettingPageType>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = pageTypeList.size

    /**
     * The when covers every page type, so a new type needs a fragment here before the code
     * compiles.
     */
    override fun createFragment(position: Int): Fragment = when (pageTypeList[position]) {
        ToolSettingPageType.ADD -> ToolEditFragment.create()
        ToolSettingPageType.SORT -> ToolSortFragment()
    }
}
