/*
 * Drives the radar map in a Robolectric activity against a mock server, and checks what the map's
 * style and the legend image show. The server answers only rain layer-set requests, with two
 * frames, and sends 404 for everything else. MapboxManager, LegendManager and the test all get
 * their RadarViewModel and RainViewModel from the same activity, so each provider call returns the
 * same shared instances. The test changes the mode and the slider through those view models and
 * then waits on the style's fill layers, the style URI and the legend drawable to see the managers
 * react.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarServerRule
import jp.co.weltalin.android.weather.feature.radar.RadarViewModelFactory
import jp.co.weltalin.android.weather.feature.radar.idleUntil
import jp.co.weltalin.android.weather.feature.radar.impl.LegendManager
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An activity giving the radar's view models, as the radar host does. */
class RadarMapActivity : FragmentActivity() {
    /**
     * ViewModelProvider(activity) builds view models with this factory, created from the
     * application and an app id; each provider call for the same class on the same activity then
     * returns one shared instance.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = RadarViewModelFactory(application, "app-1")
}

@RunWith(RobolectricTestRunner::class)
class MapboxManagerTest {
    @get:Rule
    val radarServer = RadarServerRule()
    private val server get() = radarServer.server

    @Test
    fun switchingLayersAndTheSliderChangesWhatTheMapDrawsAndTheLegend() {
        // The body is the same for every matching request: observation 0950 equals the later
        // frame's time, so frame "b" at 0950 is current and frame "a" at 0945 is one step back.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/info/rain?")) {
                    MockResponse().setBody(
                        """{"observation":"202601010950","dataList":[{"time":"202601010945","tileset":"t","layer":"a"},
                          {"time":"202601010950","tileset":"t","layer":"b"}]}""",
                    )
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        val activity = Robolectric.buildActivity(RadarMapActivity::class.java).setup().get()
        // The radar theme is set before the map and legend views are created from this context.
        activity.setTheme(R.style.Theme_WeatherRadar)
        val mapView = MapView(activity)
        val legend = ImageView(activity)
        // The manager is not kept; the test sees its work only through the map's style.
        MapboxManager(activity, mapView, mapView.getMapboxMap())
        LegendManager(activity, legend).register()
        val radar = ViewModelProvider(activity)[RadarViewModel::class.java]
        val rain = ViewModelProvider(activity)[RainViewModel::class.java]

        radar.requestMode(RadarMode.RAIN)
        rain.fetchLayerSet()
        // Returns null while no style is loaded or the layer id RAIN_LAYER_<time>_<layer> is
        // absent, so the idleUntil checks keep looping until the layer exists with the expected
        // opacity.
        fun opacity(time: String, layer: String) =
            mapView.getMapboxMap().getStyle()?.getLayerAs<FillLayer>("RAIN_LAYER_${time}_$layer")?.fillOpacity
        // The selected frame is drawn at 0.5, and the other frame stays in the style at 0.0
        // instead of being removed.
        idleUntil { opacity("202601010950", "b") == 0.5 }
        assertEquals(0.5, opacity("202601010950", "b"))
        assertEquals(0.0, opacity("202601010945", "a"))
        assertEquals(R.drawable.legend_rain, shadowOf(legend.drawable).createdFromResId)

        // The time slider one frame back shows the earlier frame.
        rain.setOffset(-1)
        // Offset -1 moves from index 1 (0950) to index 0 (0945), so layer "a" now gets the 0.5
        // opacity.
        idleUntil { opacity("202601010945", "a") == 0.5 }
        assertEquals(0.5, opacity("202601010945", "a"))

        // The wind layer has its own map style; the rain frames go with the old one.
        radar.requestMode(RadarMode.WIND)
        // Waits for the style URI to change, because the wind mode loads a different style that
        // replaces the old one's layers.
        idleUntil { mapView.getMapboxMap().getStyle()?.styleURI?.contains("clctwatq5") == true }
        val style = mapView.getMapboxMap().getStyle()!!
        assertEquals("mapbox://styles/weather-maps/clctwatq5000714o1s9s3ca32", style.styleURI)
        // Only these two layer ids remain, in this order, so no rain layer carries over into the
        // wind style.
        assertEquals(listOf("AREA_MARKER_LAYER", "WIND_DISTRIBUTION_LAYER"), style.styleLayers.map { it.id })
        assertEquals(R.drawable.legend_wind, shadowOf(legend.drawable).createdFromResId)
    }
}
