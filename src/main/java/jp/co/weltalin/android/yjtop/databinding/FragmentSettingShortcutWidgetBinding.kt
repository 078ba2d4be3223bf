/*
 * Binds the shortcut and widget setting view. Item wraps each of its four included rows, which
 * come from one shared layout.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_setting_shortcut_widget (its four included add rows), written by hand. */
class FragmentSettingShortcutWidgetBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Each Item searches only its own row. So the repeated ids already_added and add_button
     * resolve to that row's views, not to the first match on the screen.
     */
    val widgetItem = Item(rootView.findViewById(R.id.widget_item))
    val searchShortcutItem = Item(rootView.findViewById(R.id.search_shortcut_item))
    val voiceShortcutItem = Item(rootView.findViewById(R.id.voice_shortcut_item))
    val cameraShortcutItem = Item(rootView.findViewById(R.id.camera_shortcut_item))
    /**
     * shortcutGroup is looked up from the screen root, not from a row.
     */
    val shortcutGroup: View = rootView.findViewById(R.id.shortcut_group)

    override fun getRoot(): View = rootView

    /** The included layout layout_setting_shortcut_widget_item. */
    class Item(val root: View) {
        val alreadyAdded: View = root.findViewById(R.id.already_added)
        val addButton: View = root.findViewById(R.id.add_button)
    }

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSettingShortcutWidgetBinding = FragmentSettingShortcutWidgetBinding(view)
    }
}
