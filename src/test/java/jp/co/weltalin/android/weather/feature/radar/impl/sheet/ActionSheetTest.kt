package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarServers
import jp.co.weltalin.android.weather.feature.radar.RadarViewModelFactory
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActionSheetTest {
    /** A host as the radar's: the radar screen's layout, its view models from the radar factory. */
    class Host : AppCompatActivity() {
        lateinit var binding: ActivityRadarBinding
        override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy { RadarViewModelFactory(application, "app-1") }
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_WeatherRadar)
            super.onCreate(savedInstanceState)
            binding = ActivityRadarBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                when {
                    request.path!!.startsWith("/point/") ->
                        """{"features":[{"properties":{"summary":{"message":"10時ごろ雨がやみます","now":{"rainfall":true,"time":"202601010950"}},
                          "weatherList":{"weather":[{"date":"202601010950","rain":1.5,"rainsnow":3,"type":"observation","strength":"弱い雨"},
                          {"date":"202601011000","rain":0.0,"rainsnow":3,"type":"forecast","strength":"－"}]}}}]}"""
                    request.path!!.startsWith("/info/") ->
                        """{"observation":"202601010950","dataList":[{"time":"202601010950","tileset":"t","layer":"a"},
                          {"time":"202601011000","tileset":"t","layer":"b"}]}"""
                    else -> "{}"
                },
            )
        }
        RadarServers.baseUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        RadarServers.baseUrl = null
        server.shutdown()
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun movingTheRainSheetsTimeSliderShowsThePointsRainAtThatTime() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val sheets = ActionSheetManager(host, host.binding)
        sheets.setUp()
        val radar = ViewModelProvider(host)[RadarViewModel::class.java]
        val rain = ViewModelProvider(host)[RainViewModel::class.java]
        radar.requestMode(RadarMode.RAIN)
        rain.fetchLayerSet()
        radar.emitCameraState(CameraState(Point.fromLngLat(139.767, 35.681), EdgeInsets(0.0, 0.0, 0.0, 0.0), 8.0))
        val sheet = host.binding.actionSheet
        idleUntil { sheet.findViewById<TextView>(R.id.rain_strength_text)?.text?.isNotEmpty() == true }

        // Now: the observed rain, at the observation's time.
        assertEquals("弱い雨", sheet.findViewById<TextView>(R.id.rain_strength_text).text.toString())
        assertEquals("10時ごろ雨がやみます", sheet.findViewById<TextView>(R.id.forecast_text).text.toString())
        fun hourOf(time: String) = DateFormat.format("H", DateTimeParser.instance().parse(time)).toString()
        assertEquals(hourOf("202601010950"), sheet.findViewById<TextView>(R.id.hour_text).text.toString())

        // The slider one step on: the forecast frame, its rain and its time.
        sheet.findViewById<TimeSeekScrollView>(R.id.time_seek).scrollToOffset(1)
        idleUntil { rain.getCurrentOffset() == 1 }
        assertEquals(DateTimeParser.instance().parse("202601011000"), rain.getCurrentTime())
        assertEquals(host.getString(R.string.radar_sheet_rain_strength_none), sheet.findViewById<TextView>(R.id.rain_strength_text).contentDescription)
        assertEquals(hourOf("202601011000"), sheet.findViewById<TextView>(R.id.hour_text).text.toString())
        assertEquals(host.getString(R.string.radar_sheet_time_state_future), sheet.findViewById<TextView>(R.id.time_label_state).text.toString())
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.reload_button).visibility)
    }
}
