/*
 * Hosts the weather library's radar screen. onCreate makes the delegate and hands it the intent's
 * request, a new intent passes on its new request, and saved state goes through the delegate. The
 * activity supplies the radar's dependencies: a view model factory built from the app id, a router
 * that opens pages in an outside viewer, and the Mapbox token. A tapped area opens its city's
 * weather page.
 */
package jp.co.weltalin.android.yjtop.weather

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.common.config.MapboxConfig
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter
import jp.co.weltalin.android.weather.feature.radar.RadarActivityDelegate
import jp.co.weltalin.android.weather.feature.radar.RadarActivityDelegateFactory
import jp.co.weltalin.android.weather.feature.radar.RadarViewModelFactory
import jp.co.weltalin.android.weather.feature.radar.impl.RadarActivityDelegateImpl
import jp.co.weltalin.android.yjtop.R

/**
 * The app's weather radar screen: it hosts the weather library's radar
 * ([RadarActivityDelegateFactory]) with the request of its intent ([WeatherIntentFactory]), hands
 * the radar its view models, pages and Mapbox token, and opens a tapped area's weather page.
 */
class WeatherRadarActivity : AppCompatActivity(), RadarActivityDelegateImpl.RadarDependencies {

    private lateinit var delegate: RadarActivityDelegate

    /**
     * Lazy, so application and getString are read only once the activity is attached; every
     * ViewModelProvider on this activity without its own factory uses it.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy {
        RadarViewModelFactory(application, getString(R.string.weather_app_id))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate must exist before onNewIntent or onSaveInstanceState use it, and they come
        // only after onCreate.
        delegate = RadarActivityDelegateFactory.createDelegate(this, openWeatherArea = ::openWeatherArea)
        delegate.onCreate(savedInstanceState, WeatherIntentFactory.requestOf(intent))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This makes later reads of intent see the newest request, not the one that launched the
        // screen.
        setIntent(intent)
        delegate.onNewRequest(WeatherIntentFactory.requestOf(intent))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.onSaveInstanceState(outState)
    }

    override fun urlRouter(): UrlRouter = object : UrlRouter {
        override fun open(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun mapboxConfig(): MapboxConfig = MapboxConfig(getString(R.string.mapbox_access_token))

    /** The weather page of the tapped place's city. */
    private fun openWeatherArea(address: GeolocationAddress) {
        urlRouter().open(this, getString(R.string.weather_area_url_format, address.code))
    }
}
