/*
 * Binds the notification settings screen, whose root must be a ScrollView. The two included appeal
 * layouts are wrapped by NotificationAppeal and LocationAppeal, which search only inside the view
 * handed to them. The containers, dividers and overlay are looked up from the root.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_setting_notification (with its two appeal layouts), written by hand. */
class FragmentSettingNotificationBinding private constructor(private val rootView: ScrollView) : ViewBinding {

    /**
     * layout_notification_setting_appeal and container_notification_setting_appeal are separate
     * ids. The appeal wrapper gets the first, and the container field gets the second.
     */
    val layoutNotificationSettingAppeal = NotificationAppeal(rootView.findViewById(R.id.layout_notification_setting_appeal))
    val layoutLocationSettingAppeal = LocationAppeal(rootView.findViewById(R.id.layout_location_setting_appeal))
    val containerNotificationSettingAppeal: LinearLayout = rootView.findViewById(R.id.container_notification_setting_appeal)
    val containerLocationSettingAppeal: LinearLayout = rootView.findViewById(R.id.container_location_setting_appeal)
    val settingNotificationSelectSubItemDivider: View = rootView.findViewById(R.id.setting_notification_select_sub_item_divider)
    val locationSettingSubItemDivider: View = rootView.findViewById(R.id.location_setting_sub_item_divider)
    val settingNotificationLogoutOverlay: View = rootView.findViewById(R.id.setting_notification_logout_overlay)

    override fun getRoot(): ScrollView = rootView

    /**
     * root is a plain constructor parameter, not a property. So the wrapper keeps only the button,
     * not the included view.
     */
    class NotificationAppeal(root: View) {
        val buttonNotificationSettingAppeal: Button = root.findViewById(R.id.button_notification_setting_appeal)
    }

    class LocationAppeal(root: View) {
        val buttonLocationSettingAppeal: Button = root.findViewById(R.id.button_location_setting_appeal)
        val textviewLocationSettingAppealDesc: TextView = root.findViewById(R.id.textview_location_setting_appeal_desc)
    }

    companion object {
        /**
         * The cast to ScrollView runs before any lookup, so a wrong root type fails first.
         */
        @JvmStatic
        fun bind(view: View): FragmentSettingNotificationBinding = FragmentSettingNotificationBinding(view as ScrollView)
    }
}
