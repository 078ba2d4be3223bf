/*
 * Inflates search_theme with no parent and resolves its toolbar, query field, clear control, focus
 * holder and theme list in the constructor, so each view is looked up once per binding.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.follow.view.SearchThemeListLayout

/** View binding of layout search_theme, written by hand. */
class SearchThemeBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Each lookup runs while the binding is built, so a layout without one of these ids fails at
     * construction rather than at first use.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val searchThemeQueryText: EditText = rootView.findViewById(R.id.search_theme_query_text)
    val searchThemeQueryClear: View = rootView.findViewById(R.id.search_theme_query_clear)
    val searchThemeDummyFocus: View = rootView.findViewById(R.id.search_theme_dummy_focus)
    val searchThemeList: SearchThemeListLayout = rootView.findViewById(R.id.search_theme_list)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The null parent means the root's layout_ attributes from the XML are not applied when
         * inflating.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SearchThemeBinding = SearchThemeBinding(inflater.inflate(R.layout.search_theme, null, false))
    }
}
