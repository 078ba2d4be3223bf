/*
 * Binds the weather notification settings view and wraps each of its three included rows in the
 * same Item type.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.notification.PushItemView

/** View binding of layout fragment_setting_notification_weather_info (its three included rows), written by hand. */
class FragmentSettingNotificationWeatherInfoBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Each row is found by its own id from the root and must be a PushItemView. Item looks up
     * nothing inside it.
     */
    val rainCloudItem = Item(rootView.findViewById(R.id.rain_cloud_item))
    val heatsItem = Item(rootView.findViewById(R.id.heats_item))
    val temperatureDiffItem = Item(rootView.findViewById(R.id.temperature_diff_item))

    override fun getRoot(): View = rootView

    class Item(val root: PushItemView)

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSettingNotificationWeatherInfoBinding = FragmentSettingNotificationWeatherInfoBinding(view)
    }
}
