/*
 * Wraps the location selection view and holds its included location row as a PushItemView.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.notification.PushItemView

/** View binding of layout fragment_setting_notification_select_location (its included location row), written by hand. */
class FragmentSettingNotificationSelectLocationBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * If the view under container_select_location is not a PushItemView, the lookup's cast fails.
     */
    val containerSelectLocation = ContainerSelectLocation(rootView.findViewById(R.id.container_select_location))

    override fun getRoot(): View = rootView

    /**
     * ContainerSelectLocation only carries the row and resolves no child views of its own.
     */
    class ContainerSelectLocation(val root: PushItemView)

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSettingNotificationSelectLocationBinding = FragmentSettingNotificationSelectLocationBinding(view)
    }
}
