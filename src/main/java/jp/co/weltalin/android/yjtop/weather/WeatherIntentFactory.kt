package jp.co.weltalin.android.yjtop.weather

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest
import jp.co.weltalin.android.weather.feature.radar.RadarPoint
import jp.co.weltalin.android.weather.feature.radar.impl.RadarModeMapper

/**
 * Intents that open the weather radar ([WeatherRadarActivity]): the layer by its scheme name
 * ("rain", "wind", "typhoon", "lightning", "rainsnow", "snowdepth"; rain when absent or unknown), an
 * optional center, whether to show the layer's hint, whether to move to the current location, and
 * where the request came from.
 */
object WeatherIntentFactory {
    private const val EXTRA_REQUEST = "jp.co.weltalin.android.yjtop.weather.EXTRA_REQUEST"

    @JvmStatic
    fun createIntent(
        context: Context,
        layer: String?,
        lat: String?,
        lon: String?,
        showsHint: Boolean,
        moveToCurrentLocation: Boolean,
        from: String,
    ): Intent {
        val latitude = lat?.toDoubleOrNull()
        val longitude = lon?.toDoubleOrNull()
        val request = PrefetchRequest(
            mode = layer?.let(RadarModeMapper::map) ?: RadarMode.RAIN,
            center = if (latitude != null && longitude != null) RadarPoint(latitude, longitude) else null,
            referrer = from,
            showsHint = showsHint,
            isCurrentLocationRequested = moveToCurrentLocation,
        )
        return Intent(context, WeatherRadarActivity::class.java).putExtra(EXTRA_REQUEST, request)
    }

    /** From a radar scheme such as `…?layer=wind&lat=35.6&lon=139.7`. */
    @JvmStatic
    fun createIntent(context: Context, uri: Uri, moveToCurrentLocation: Boolean, from: String): Intent =
        createIntent(
            context, uri.getQueryParameter("layer"), uri.getQueryParameter("lat"), uri.getQueryParameter("lon"),
            false, moveToCurrentLocation, from,
        )

    /** What [intent] asks the radar to open; rain at the default place when it asks nothing. */
    @JvmStatic
    fun requestOf(intent: Intent?): PrefetchRequest =
        @Suppress("DEPRECATION")
        (intent?.getSerializableExtra(EXTRA_REQUEST) as? PrefetchRequest) ?: PrefetchRequest()
}
