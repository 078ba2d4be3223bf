/*
 * Robolectric tests of the radar's dialogs, tutorial and typhoon page, each run inside Host. Host
 * supplies the radar's view model factory and records URLs opened through its router. Tests click
 * through the UI and idle the main looper after each step, so fragment transactions, results and
 * posted work run before asserting. The address test reads the activity's RadarViewModel through
 * ViewModelProvider, which returns the same instance the dialog used.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter
import jp.co.weltalin.android.weather.feature.common.router.UrlRouterProvider
import jp.co.weltalin.android.weather.feature.radar.RadarViewModelFactory
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.GoDetailDialog
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon.TyphoonPageFragment
import jp.co.weltalin.android.weather.feature.radar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RadarDialogsAndTyphoonPageTest {
    /** A host as the radar's: its view models from the radar factory, pages opened through its router. */
    class Host : AppCompatActivity(), UrlRouterProvider {
        val opened = mutableListOf<String>()
        /**
         * Lazy because application is not set until the activity is attached, after construction.
         */
        override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy { RadarViewModelFactory(application, "app-1") }
        /**
         * A new router object on each call, but all of them append to the same opened list.
         */
        override fun urlRouter() = object : UrlRouter {
            override fun open(context: Context, url: String) { opened += url }
        }
        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate so AppCompat finds its theme when the activity is created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }
    }

    private fun host() = Robolectric.buildActivity(Host::class.java).setup().get()

    @Test
    fun mapboxInformationOpensTheTelemetryChoiceAndReportsTheOptOut() {
        val host = host()
        val results = mutableListOf<Boolean>()
        // Registered under the key passed to MapboxInfoDialog.show, before the opt-out dialog
        // exists.
        TelemetryOptOutDialog.setResultListener(host, "telemetry") { results += it }
        MapboxInfoDialog.show(host, "telemetry", isTelemetryEnabled = true, observation = 0L)
        ShadowLooper.idleMainLooper()
        val info = host.supportFragmentManager.findFragmentByTag("MapboxInfoDialog") as MapboxInfoDialog
        val list = (info.dialog as AlertDialog).listView
        // Clicks the first two list items. The test expects one URL opened and the opt-out dialog
        // shown.
        list.performItemClick(list, 0, 0)
        list.performItemClick(list, 1, 1)
        ShadowLooper.idleMainLooper()

        val optOut = host.supportFragmentManager.findFragmentByTag("TelemetryOptOutDialog") as TelemetryOptOutDialog
        optOut.dialog!!.findViewById<TextView>(R.id.opt_out_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("https://www.mapbox.com/about/maps/"), host.opened)
        // The opt-out button reports false, once.
        assertEquals(listOf(false), results)
    }

    @Test
    fun tappedPlaceAddressOpensItsAreaWeather() {
        val host = host()
        // Arguments are positional, and the third is the code that areaCode() later returns.
        val address = GeolocationAddress(35.68, 139.76, "13101", "13101001", "東京都千代田区", "東京都千代田区丸の内")
        GoDetailDialog.show(host, address)
        ShadowLooper.idleMainLooper()
        val dialog = (host.supportFragmentManager.findFragmentByTag("GoDetailDialog") as GoDetailDialog).dialog as AlertDialog
        // The title is the first name string followed by a fixed suffix.
        assertEquals("東京都千代田区の天気", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val radar = ViewModelProvider(host)[RadarViewModel::class.java]
        // tryReceive does not suspend, so an empty channel gives null here and fails the
        // assertion.
        assertEquals(address, radar.addressEvents().tryReceive().getOrNull())
        assertEquals("13101", radar.areaCode())
    }

    @Test
    fun tutorialWalksThePagesAndCloses() {
        val host = host()
        jp.co.weltalin.android.weather.feature.radar.impl.tutorial.RadarTutorialView.start(host, androidx.core.graphics.Insets.NONE, 100)
        // Idles two seconds of main-looper time so delayed work from the tutorial's start runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val decor = host.window.decorView
        decor.findViewById<android.view.View>(R.id.next_button).performClick()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(host.getString(R.string.radar_tutorial_page2_title), decor.findViewById<TextView>(R.id.title_text).text.toString())

        decor.findViewById<android.view.View>(R.id.close_button).performClick()
        ShadowLooper.idleMainLooper()
        // After close, the tutorial views are gone from the decor view.
        assertEquals(null, decor.findViewById<android.view.View>(R.id.title_text))
    }

    @Test
    fun typhoonPageShowsTheTyphoonAndItsForecastsWithOneDatePerDay() {
        val host = host()
        // Minutes and seconds are set to zero, while milliseconds stay as the current time's. The
        // first two forecasts share a day, and the third falls on the next.
        fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2026, 8, day, hour, 0, 0) }.timeInMillis
        fun forecast(time: Long) = TyphoonInfo.TyphoonForecast(time, "強い", "北", "960", "35", "50", false)
        val detail = TyphoonInfo.TyphoonDetail(
            "202610", "10", "10", "ハイシェン", "台風10号", "Name", "2610", "960", "5", "35", "50", "",
            listOf(forecast(at(1, 9)), forecast(at(1, 21)), forecast(at(2, 9))),
        )
        // commitNow makes the fragment's view exist on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TyphoonPageFragment.create(detail)).commitNow()
        // Measured and laid out tall enough for all rows, or findViewHolderForAdapterPosition
        // would find no bound holders.
        val list = (host.supportFragmentManager.fragments.single().requireView() as RecyclerView).also { it.measure(0, 0); it.layout(0, 0, 1000, 5000) }

        // Info, image and no-data rows, three forecasts and the closing blank.
        assertEquals(7, list.adapter!!.itemCount)
        val info = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("台風10号 ハイシェン", info.findViewById<TextView>(R.id.typhoon_name).text.toString())
        assertEquals("ゆっくり", info.findViewById<TextView>(R.id.typhoon_speed).text.toString())
        val dates = (3..5).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.typhoon_date).visibility }
        // Rows 3 to 5 are the forecasts, where 0 is View.VISIBLE and 4 is View.INVISIBLE. The
        // second forecast falls on the same day as the first, so it hides its date but keeps the
        // space.
        assertEquals(listOf(0, 4, 0), dates)
    }
}
