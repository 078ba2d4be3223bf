/*
 * Builds the radar screen's delegate by passing the caller's activity, streams and callbacks
 * straight into RadarActivityDelegateImpl, so callers only see the RadarActivityDelegate type.
 */
package jp.co.weltalin.android.weather.feature.radar

import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.impl.RadarActivityDelegateImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress

object RadarActivityDelegateFactory {

    /**
     * Only openWeatherArea is required; if omitted, the login stream emits nothing, the default
     * center supplier returns null, and openKizashiPost stays null.
     */
    @Suppress("LongParameterList")
    fun createDelegate(
        activity: AppCompatActivity,
        loginStateStream: Flow<Boolean> = emptyFlow(),
        defaultCenterSupplier: suspend () -> RadarPoint? = { null },
        openKizashiPost: ((RadarMode) -> Unit)? = null,
        openWeatherArea: (GeolocationAddress) -> Unit,
    ): RadarActivityDelegate {
        return RadarActivityDelegateImpl(
            activity = activity,
            loginStateStream = loginStateStream,
            defaultCenterSupplier = defaultCenterSupplier,
            openKizashiPost = openKizashiPost,
            openWeatherArea = openWeatherArea,
        )
    }
}
