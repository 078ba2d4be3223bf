/*
 * Shows a single settings row for the user's location and opens a further setting screen when it
 * is tapped. onViewCreated obtains the LocationService, configures the bound row and keeps a
 * reference to it. onResume then refreshes the row's subtitle from the service's area name, so the
 * row reflects any change made on the other screen. Both lateinit fields must be set in
 * onViewCreated before onResume runs.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingNotificationSelectLocationBinding
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.setting.SettingHost

class SelectLocationFragment : Fragment(R.layout.fragment_setting_notification_select_location) {

    init {
        // The instance is kept across configuration changes.
        retainInstance = true
    }

    private val bindingDelegate = BindingDelegates.of<FragmentSettingNotificationSelectLocationBinding>(this)
    private var binding: FragmentSettingNotificationSelectLocationBinding by bindingDelegate

    private lateinit var locationService: LocationService
    /**
     * Assigned inside the apply block in onViewCreated; onResume and the click handler depend on
     * it.
     */
    private lateinit var selectLocationView: PushItemView
    private var locationServiceFactory: ServiceProviders = DefaultSettingComponent()

    override fun onResume() {
        super.onResume()
        val locationName = locationService.areaName
        // An empty area name falls back to the placeholder string; otherwise the stored name is
        // shown.
        selectLocationView.setSubTitle(if (locationName.isEmpty()) {
            getString(R.string.setting_select_location)
        } else locationName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        locationService = locationServiceFactory.provideLocationService()
        binding = FragmentSettingNotificationSelectLocationBinding.bind(view)

        binding.containerSelectLocation.root.apply {
            showIcon()
            setIcon(R.drawable.ic_location)
            setTitle(R.string.setting_my_location_title)
            showSubTitle()
            showOption()
            setOnClickListener(this@SelectLocationFragment::onLocationItemClick)
            selectLocationView = this
        }
    }

    private fun onLocationItemClick(v: View) {
        (selectLocationView.context as? SettingHost)?.let {
            it.showFragment(10)
        }
    }
}
