/*
 * Builds the rain share link from the RadarViewModel and RainViewModel of a RadarMapActivity, with
 * one queued rain layer-set reply. With no camera state the link is the bare page. Once there is a
 * camera and a chosen frame, the link carries latitude, longitude, zoom and frame time as query
 * parameters.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.share

import androidx.lifecycle.ViewModelProvider
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import jp.co.weltalin.android.weather.feature.radar.RadarServerRule
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.RadarMapActivity
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ShareRadarTest {
    @get:Rule
    val radarServer = RadarServerRule()
    private val server get() = radarServer.server

    @Test
    fun rainLinkCarriesThePlaceTheCappedZoomAndTheSlidersFrame() {
        server.enqueue(
            MockResponse().setBody(
                """{"observation":"202601010950","dataList":[{"time":"202601010945","tileset":"t","layer":"a"},
                  {"time":"202601010950","tileset":"t","layer":"b"}]}""",
            ),
        )
        val activity = Robolectric.buildActivity(RadarMapActivity::class.java).setup().get()
        val radar = ViewModelProvider(activity)[RadarViewModel::class.java]
        val rain = ViewModelProvider(activity)[RainViewModel::class.java]
        // The share page that every rain link starts from.
        val base = "https://weather.weltalin.co.jp/weather/zoomradar/"
        // No camera yet: the bare page.
        assertEquals(base, ShareRadar.makeShareUrlForRain(activity, radar))

        // Camera at longitude 139.76712, latitude 35.68123, zoom 14.2.
        radar.emitCameraState(CameraState(Point.fromLngLat(139.76712, 35.68123), EdgeInsets(0.0, 0.0, 0.0, 0.0), 14.2))
        rain.fetchLayerSet()
        rain.setOffset(-1)
        // The frame time is known only after the layer set has loaded.
        runUntilRest { rain.getCurrentLayerSet() != null }
        // Coordinates are cut to three decimals (35.68123 becomes 35.681), zoom 14.2 is capped at
        // 12.0, and offset -1 from the 0950 frame gives t=202601010945.
        assertEquals("${base}?lat=35.681&lon=139.767&z=12.0&t=202601010945", ShareRadar.makeShareUrlForRain(activity, radar))
    }
}
