/*
 * Opens WeatherRadarActivity with an intent from WeatherIntentFactory for a lightning layer at a
 * given place. It waits for the map style to gain that layer, then checks the title, camera centre
 * and layer id. It then sends the running activity a typhoon intent and waits for the title to
 * change. The radar server answers only thunder info requests; everything else gets 404.
 */
package jp.co.weltalin.android.yjtop.weather

import android.widget.TextView
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarServerRule
import jp.co.weltalin.android.weather.feature.radar.idleUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherRadarActivityTest {
    @get:Rule
    val radarServer = RadarServerRule()
    /**
     * A getter, so each use reads the rule's server as it stands at that time.
     */
    private val server get() = radarServer.server

    @Test
    fun aPlaceOpensTheRadarThereWithTheRequestedLayer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/info/thunder?")) {
                    MockResponse().setBody(
                        """{"observation":"202601010950","dataList":[{"time":"202601010950","tileset":"t","layer":"liden"}]}""",
                    )
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        // As the weather tool's launcher opens it for the current location.
        val intent = WeatherIntentFactory.createIntent(
            RuntimeEnvironment.getApplication(), "lightning", "35.681", "139.767", false, true, "promo_pkup",
        )
        val controller = Robolectric.buildActivity(WeatherRadarActivity::class.java, intent).setup()
        val activity = controller.get()

        val map = activity.findViewById<MapView>(R.id.map_view).getMapboxMap()
        val title = activity.findViewById<TextView>(R.id.title)
        // The style and its layers load after setup(), so the asserts wait until a lightning layer
        // exists.
        idleUntil { map.getStyle()?.styleLayers.orEmpty().any { it.id.startsWith("LIGHTNING_LAYER") } }
        assertEquals(activity.getString(R.string.k1), title.text.toString())
        // Point.fromLngLat takes longitude first, so (139.767, 35.681) matches the intent's
        // latitude "35.681" and longitude "139.767".
        assertEquals(Point.fromLngLat(139.767, 35.681), map.getCameraState().getCenter())
        assertTrue(map.getStyle()!!.styleLayers.any { it.id == "LIGHTNING_LAYER_202601010950_liden" })

        // A new request to the open radar switches its layer.
        controller.newIntent(WeatherIntentFactory.createIntent(activity, "typhoon", null, null, false, false, "homentc"))
        // The second intent has no coordinates. Only the title switching to the typhoon string is
        // awaited and checked.
        idleUntil { title.text.toString() == activity.getString(R.string.p1) }
        assertEquals(activity.getString(R.string.p1), title.text.toString())
    }
}
