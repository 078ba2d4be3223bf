/*
 * Drives ActionSheetManager on a Host activity that inflates the radar layout and takes its view
 * models from the radar factory. The sheet manager and the test therefore share RadarViewModel and
 * the view models for each mode. One path dispatcher, set in setUp, serves point rain, wind info
 * and wind point, the geocoder, typhoon info, typhoon details, other layer info, and "{}" for
 * anything else. Each test selects a mode through RadarViewModel, starts loading through a mode's
 * view model, and waits with idleUntil for views in binding.actionSheet. The tests cover the rain
 * slider, the wind sheet, typhoon pages and dragging, typhoon reordering, and drawing the
 * snow-depth graph.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarServerRule
import jp.co.weltalin.android.weather.feature.radar.RadarViewModelFactory
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.feature.radar.idleUntil
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.snowdepth.SnowDepthGraphView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon.TyphoonPagerAdapter
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ActionSheetTest {
    /** A host as the radar's: the radar screen's layout, its view models from the radar factory. */
    class Host : AppCompatActivity() {
        lateinit var binding: ActivityRadarBinding
        /**
         * Created lazily once per activity; ViewModelProvider(host) uses it, so the sheet manager
         * and the test get the same instances.
         */
        override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy { RadarViewModelFactory(application, "app-1") }
        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate and before the layout is inflated, so the inflated views
            // use the radar theme.
            setTheme(R.style.Theme_WeatherRadar)
            super.onCreate(savedInstanceState)
            binding = ActivityRadarBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }
    }

    @get:Rule
    val radarServer = RadarServerRule()
    private val server get() = radarServer.server

    @Before
    fun setUp() {
        // Branch order matters: "/info/typhoon" is tested before the broader "/info/" prefix, or
        // typhoon info would get the rain frames.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                when {
                    request.path!!.startsWith("/point/") ->
                        """{"features":[{"properties":{"summary":{"message":"10時ごろ雨がやみます","now":{"rainfall":true,"time":"202601010950"}},
                          "weatherList":{"weather":[{"date":"202601010950","rain":1.5,"rainsnow":3,"type":"observation","strength":"弱い雨"},
                          {"date":"202601011000","rain":0.0,"rainsnow":3,"type":"forecast","strength":"－"}]}}}]}"""
                    request.path!!.startsWith("/wind/info") ->
                        """{"features":[${windFeature("msm")},${windFeature("gsm")}]}"""
                    request.path!!.startsWith("/wind/point") ->
                        """{"features":[{"coordinates":{"latitude":35.681,"longitude":139.767},"properties":{"observation":"202601010900",
                          "weatherList":{"weather":[
                          {"type":"forecast","date":"202601010800","speed":"3.4","directionAngle":90.0,"directionExpression":"E","overview":"弱い東風"},
                          {"type":"forecast","date":"202601010900","speed":"5.6","directionAngle":180.0,"directionExpression":"S","overview":"やや強い南風"}]}}}]}"""
                    request.path!!.startsWith("/geo/") ->
                        """{"Feature":[{"Property":{"Country":{"Code":"JP"},"AddressElement":[
                          {"Name":"東京都","Kana":"とうきょうと","Level":"prefecture","Code":"13"},
                          {"Name":"千代田区","Kana":"ちよだく","Level":"city","Code":"13101"}]}}]}"""
                    request.path!!.startsWith("/info/typhoon") ->
                        """{"typhoonFlag":1,"observation":"202601010900","tileSet":"weather.t1","entireBoundingBox5Days":"120,15,150,45"}"""
                    request.path!!.startsWith("/weather/") ->
                        """{"ResultSet":{"Result":[${typhoon("202610", "10", "ハイシェン")},${typhoon("202611", "11", "ノグリー")}]}}"""
                    // Two frames: 0950, which matches the observation and is now, and 1000, one
                    // step later.
                    request.path!!.startsWith("/info/") ->
                        """{"observation":"202601010950","dataList":[{"time":"202601010950","tileset":"t","layer":"a"},
                          {"time":"202601011000","tileset":"t","layer":"b"}]}"""
                    else -> "{}"
                },
            )
        }
    }

    /**
     * Both model runs share one grid, base date and set of slider times.
     */
    private fun windFeature(model: String) =
        """{"observation":"202601010900","baseDate":"202601010900","model":"$model","minLat":22.4,"maxLat":47.6,"minLon":120.0,
           "maxLon":150.0,"latDiff":0.1,"lonDiff":0.125,"latPoints":253,"lonPoints":241,"minVectorValue":-40.0,"maxVectorValue":40.0,
           "dateList":["202601010800","202601010900","202601011000"]}"""

    /**
     * Builds one typhoon entry; the same point is used for both Estimated and Forecast.
     */
    private fun typhoon(id: String, number: String, name: String): String {
        val point = """{"RefTime":"202601010900","ObservationTime":"202601010900","Intensity":"強い","Location":"x",
           "Coordinates":{"Lat":"20.0","Lon":"130.0"},"CenterPressure":{"0":"965","@unit":"hPa"},"MaxWindSpeed":"35",
           "InstWindSpeed":{"0":"50","@unit":"m/s"},"MovingDirection":"北","MovingSpeed":{"0":"15","@unit":"km/h"}}"""
        return """{"TyphoonNumber":"$id","DisplayNumber":"$number","Name":"$name","RefTime":"202601010900",
          "ObservationTime":"202601010900","Mode":"x","Scale":"大型","Intensity":"強い","Location":"x","Coordinates":{"Lat":"20.0","Lon":"130.0"},
          "CenterPressure":{"0":"965","@unit":"hPa"},"MaxWindSpeed":"35","InstWindSpeed":{"0":"50","@unit":"m/s"},"MovingDirection":"北",
          "MovingSpeed":{"0":"15","@unit":"km/h"},"Gaikyo":"x","Estimated":[$point],"Forecast":[$point]}"""
    }

    @Test
    fun movingTheRainSheetsTimeSliderShowsThePointsRainAtThatTime() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val sheets = ActionSheetManager(host, host.binding)
        // The sheets are set up before any mode is chosen, so they follow the mode change that
        // comes after.
        sheets.setUp()
        val radar = ViewModelProvider(host)[RadarViewModel::class.java]
        val rain = ViewModelProvider(host)[RainViewModel::class.java]
        radar.requestMode(RadarMode.RAIN)
        rain.fetchLayerSet()
        // The camera's centre is the place for which the sheet shows rain.
        radar.emitCameraState(CameraState(Point.fromLngLat(139.767, 35.681), EdgeInsets(0.0, 0.0, 0.0, 0.0), 8.0))
        val sheet = host.binding.actionSheet
        // Uses the same parser and the local format of the hour of day, so the expected text
        // matches the sheet's in any time zone.
        fun hourOf(time: String) = DateFormat.format("H", DateTimeParser.instance().parse(time)).toString()
        // The point's rain and the layer set's times come by separate requests, in either order.
        idleUntil {
            sheet.findViewById<TextView>(R.id.rain_strength_text)?.text?.isNotEmpty() == true &&
                sheet.findViewById<TextView>(R.id.hour_text).text.toString() == hourOf("202601010950")
        }

        // Now: the observed rain, at the observation's time.
        assertEquals("弱い雨", sheet.findViewById<TextView>(R.id.rain_strength_text).text.toString())
        assertEquals("10時ごろ雨がやみます", sheet.findViewById<TextView>(R.id.forecast_text).text.toString())
        assertEquals(hourOf("202601010950"), sheet.findViewById<TextView>(R.id.hour_text).text.toString())

        // The slider one step on: the forecast frame, its rain and its time.
        sheet.findViewById<TimeSeekScrollView>(R.id.time_seek).scrollToOffset(1)
        val none = host.getString(R.string.radar_sheet_rain_strength_none)
        idleUntil {
            sheet.findViewById<TextView>(R.id.rain_strength_text).contentDescription == none &&
                sheet.findViewById<TextView>(R.id.hour_text).text.toString() == hourOf("202601011000")
        }
        assertEquals(1, rain.getCurrentOffset())
        assertEquals(DateTimeParser.instance().parse("202601011000"), rain.getCurrentTime())
        assertEquals(none, sheet.findViewById<TextView>(R.id.rain_strength_text).contentDescription)
        assertEquals(hourOf("202601011000"), sheet.findViewById<TextView>(R.id.hour_text).text.toString())
        assertEquals(host.getString(R.string.radar_sheet_time_state_future), sheet.findViewById<TextView>(R.id.time_label_state).text.toString())
        // The reload button shows once the slider is away from now.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.reload_button).visibility)

        // Reload goes back to now; tapping the summary goes to where the rain stops.
        sheet.findViewById<View>(R.id.reload_button).performClick()
        idleUntil { rain.getCurrentOffset() == 0 }
        assertEquals(0, rain.getCurrentOffset())
        // Offset 1, where the 1000 forecast has no rain, is where the summary's "rain stops" point
        // leads.
        sheet.findViewById<View>(R.id.forecast_text).performClick()
        idleUntil { rain.getCurrentOffset() == 1 }
        assertEquals(1, rain.getCurrentOffset())
    }

    @Test
    fun windSheetShowsTheWindAndAddressOfThePlaceOnTheMap() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        ActionSheetManager(host, host.binding).setUp()
        val radar = ViewModelProvider(host)[RadarViewModel::class.java]
        val wind = ViewModelProvider(host)[WindViewModel::class.java]
        radar.requestMode(RadarMode.WIND)
        wind.fetchWindInfo()
        // Waits until the wind info has loaded and the wind sheet's graph view is inflated.
        idleUntil { wind.currentSheetTimeMillis() != null && host.binding.actionSheet.findViewById<View>(R.id.wind_graph) != null }
        val center = Point.fromLngLat(139.767, 35.681)
        radar.emitCameraState(CameraState(center, EdgeInsets(0.0, 0.0, 0.0, 0.0), 8.0))
        // The map's wind layer reports what it shows; the sheet asks for that place's wind.
        wind.updateWindArguments(runBlocking { wind.distinctWindInfo().first() }!!, WindModel.MSM, center)
        val sheet = host.binding.actionSheet
        // Cast so the current centre address can be read from value.
        val address = wind.centerAddress() as StateFlow<WindViewModel.CenterAddress>
        idleUntil { sheet.findViewById<TextView>(R.id.forecast_text).text.isNotEmpty() && address.value.point != null }

        assertEquals("やや強い南風", sheet.findViewById<TextView>(R.id.forecast_text).text.toString())
        assertEquals("5.6", sheet.findViewById<TextView>(R.id.speed_text).text.toString())
        assertEquals("S", sheet.findViewById<TextView>(R.id.description_text).text.toString())
        // The address line is the geocoded name followed by the suffix string.
        assertEquals(address.value.address!!.name + host.getString(R.string.radar_sheet_address_suffix), sheet.findViewById<TextView>(R.id.address_text).text.toString())
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.go_detail).visibility)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun typhoonSheetHasAPagePerTyphoonAndDraggedUpShowsTheSelectedOnesLayer() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        ActionSheetManager(host, host.binding).setUp()
        val radar = ViewModelProvider(host)[RadarViewModel::class.java]
        val typhoon = ViewModelProvider(host)[TyphoonViewModel::class.java]
        radar.requestMode(RadarMode.TYPHOON)
        typhoon.fetchLayerSet()
        val sheet = host.binding.actionSheet
        idleUntil { sheet.findViewById<ViewPager2>(R.id.view_pager)?.adapter?.itemCount == 2 }
        val tabs = sheet.findViewById<TabLayout>(R.id.typhoon_tab)
        // Each tab shows DisplayNumber followed by "号", one for each typhoon, in list order.
        assertEquals(listOf("10号", "11号"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // No typhoon layer is picked while the sheet is still small.
        assertEquals("", typhoon.layerId)

        // Dragged up (slowly) from the small sheet to the large one: the page on show picks the map's layer.
        val small = host.resources.getDimensionPixelSize(R.dimen.radar_sheet_height_small)
        val large = host.resources.getDimensionPixelSize(R.dimen.radar_sheet_height_large)
        // Sends a single-pointer touch at x 10 and height y, with down time 0 and the given event
        // time.
        fun touch(action: Int, y: Float, time: Long) =
            sheet.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10f, y, 0))
        // Moves up by (large - small) in two halves, 1000 ms apart, so the gesture is a slow drag
        // rather than a fling.
        touch(MotionEvent.ACTION_DOWN, 2000f, 0)
        touch(MotionEvent.ACTION_MOVE, 2000f - (large - small) / 2, 1000)
        touch(MotionEvent.ACTION_MOVE, 2000f - (large - small), 2000)
        touch(MotionEvent.ACTION_UP, 2000f - (large - small), 3000)
        // The sheet's height view gets bottomMargin equal to the large height, and the page on
        // show, the first one, sets layerId to its TyphoonNumber, 202610.
        idleUntil { typhoon.layerId.isNotEmpty() && (host.binding.actionSheetHeight.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin == large }
        assertEquals(large, (host.binding.actionSheetHeight.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals("202610", typhoon.layerId)
        assertEquals(View.VISIBLE, tabs.visibility)
    }

    @Test
    fun typhoonSelectionFollowsTheChosenTyphoonWhenTheListComesInAnotherOrder() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        ActionSheetManager(host, host.binding).setUp()
        ViewModelProvider(host)[RadarViewModel::class.java].requestMode(RadarMode.TYPHOON)
        ViewModelProvider(host)[TyphoonViewModel::class.java].fetchLayerSet()
        val sheet = host.binding.actionSheet
        idleUntil { sheet.findViewById<ViewPager2>(R.id.view_pager)?.adapter?.itemCount == 2 }
        val pager = sheet.findViewById<ViewPager2>(R.id.view_pager)
        val adapter = pager.adapter as TyphoonPagerAdapter

        // The second typhoon is chosen; a new list puts it first.
        pager.currentItem = 1
        adapter.submitItems(listOf(adapter.detailAt(1), adapter.detailAt(0)))
        assertEquals("202611", adapter.detailAt(adapter.selectedIndex).id)
    }

    @Test
    fun snowDepthGraphWithNoSnowAtAnyHourIsDrawnOnARaisedSheet() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Both hours, one observed and one forecast, carry a depth of 0.
        val noSnow = PointSnowDepth.amountOf(0)
        val graph = SnowDepthGraphView(host)
        graph.setSnowDepth(PointSnowDepth("", listOf(PointSnowDepth.Entry("202601010900", noSnow, "observation"), PointSnowDepth.Entry("202601011000", noSnow, "forecast"))))
        // A motion offset of 0.5 puts the sheet halfway raised for drawing.
        graph.setActionSheetMotionOffset(0.5f)
        // Lays out and then draws into a 400x200 bitmap; the test makes no assertions and passes
        // if drawing does not throw.
        graph.layout(0, 0, 400, 200)
        graph.draw(Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)))
    }
}
