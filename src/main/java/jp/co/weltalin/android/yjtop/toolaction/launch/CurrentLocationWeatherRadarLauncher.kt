/*
 * Opens the weather radar for a tool, centred on the device's last known location when that can be
 * had. Location is only requested when coarse location permission is granted and device location
 * is enabled. Otherwise, and also when the location task fails or succeeds with null, the radar
 * opens with null latitude and longitude. The task's listeners run on a cached thread pool, so in
 * those cases the launch happens on a pool thread. Every path ends in launchWeatherRadar, which
 * reads the "layer" query parameter from the tool's unionScheme.
 */
package jp.co.weltalin.android.yjtop.toolaction.launch

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.net.Uri
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class CurrentLocationWeatherRadarLauncher : ToolLaunchers.Launcher {
    /**
     * The suppression rests on the permission check just below, which guards the only location
     * request.
     */
    @SuppressLint("MissingPermission")
    override fun launch(fragment: Fragment, tool: BasicTool) {
        val context = fragment.context ?: return
        if (PermissionUtils.hasPermissions(context, arrayOf(ACCESS_COARSE_LOCATION))
                && DeviceLocationSetting.checkLocationEnabled(context)
        ) {
            // A new pool is made on every launch call and is not shared between calls.
            val executor = Executors.newCachedThreadPool()
            DomainRegistry.getInstance().locationRepository.getLastLocationTask()
                .addOnSuccessListener(executor) { currentLocation: RestrictedLocation? ->
                    if (currentLocation != null) {
                        launchWeatherRadar(
                            fragment,
                            tool.unionScheme,
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude()
                        )
                    } else {
                        launchWeatherRadar(
                            fragment,
                            tool.unionScheme,
                            null,
                            null
                        )
                    }
                }
                .addOnFailureListener(executor) {
                    // A failed lookup falls back the same way as a missing location, so the radar
                    // still opens.
                    launchWeatherRadar(
                        fragment,
                        tool.unionScheme,
                        null,
                        null
                    )
                }
        } else {
            launchWeatherRadar(
                fragment,
                tool.unionScheme,
                null,
                null
            )
        }
    }

    private fun launchWeatherRadar(
        fragment: Fragment,
        scheme: String,
        lat: String?,
        lon: String?
    ) {
        // For example, a scheme ending in "?layer=rain" gives "rain" as the layer; a scheme with
        // no layer parameter gives null.
        val uri = Uri.parse(scheme)
        // Unlike the context check in launch, this throws if the fragment has been detached by the
        // time a location callback arrives.
        val context = fragment.requireContext()
        fragment.startActivity(
            WeatherIntentFactory.createIntent(
                context,
                uri.getQueryParameter("layer"),
                lat,
                lon,
                false,
                true,
                "promo_pkup"
            )
        )
    }
}
