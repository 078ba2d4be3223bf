/*
 * Inflates the notification help layout and wraps its single included push row. PushItem receives
 * that row as the app's PushItemView and finds the icon, texts, check box and arrow inside it.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.notification.PushItemView

/** View binding of layout fragment_setting_notification_help (its included push row), written by hand. */
class FragmentSettingNotificationHelpBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The view under push_item must be a PushItemView, or construction fails.
     */
    val pushItem = PushItem(rootView.findViewById(R.id.push_item))

    override fun getRoot(): View = rootView

    class PushItem(val root: PushItemView) {
        val icon: ImageView = root.findViewById(R.id.push_item_icon)
        val title: TextView = root.findViewById(R.id.push_item_title)
        val subTitle: TextView = root.findViewById(R.id.push_item_sub_title)
        /**
         * The field checkBox maps to id setting_push_check, not to a push_item_ name like its
         * neighbours.
         */
        val checkBox: CheckBox = root.findViewById(R.id.setting_push_check)
        val arrow: ImageView = root.findViewById(R.id.push_item_arrow)
    }

    companion object {
        /**
         * The optional addView runs before the binding is built. A missing id therefore throws
         * after the view is already in the parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingNotificationHelpBinding =
            FragmentSettingNotificationHelpBinding(inflater.inflate(R.layout.fragment_setting_notification_help, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
