/*
 * Builds ToolRouter on a fragment added to a bare FragmentActivity and reads the next activity
 * started from it through the activity's shadow. The tool helper fills a ToolList with fixed
 * fields; only the scheme, package name and URL vary. The radar and weather cases decode the
 * started intent with WeatherIntentFactory.requestOf. The app case checks the fallback to the
 * browser.
 */
package jp.co.weltalin.android.yjtop.toolaction

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.RadarPoint
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.android.yjtop.weather.WeatherRadarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ToolRouterTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment at once, so the router is given a fragment that already has
     * its host.
     */
    private val fragment = Fragment().also {
        activity.supportFragmentManager.beginTransaction().add(it, "tools").commitNow()
    }

    private fun tool(unionScheme: String, apkName: String = "", url: String = "") = ToolList(
        "1", "tool", "", unionScheme, apkName, url, "slk", BasicTool.SelectType.SELECTED, 1, ToolList.SectionType.MAIN
    )

    /**
     * Returns and removes the next start recorded on the activity; Robolectric returns null if
     * nothing was started.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun theRadarToolOpensTheRadarOfItsLayerAtTheCurrentLocation() {
        // The scheme's layer value wind selects RadarMode.WIND. No point is given, so the request
        // asks for the current location.
        ToolRouter(fragment).onToolSelected(tool("yjand://zoomradar?layer=wind", apkName = "jp.example.weather"))

        val started = nextStarted()
        assertEquals(WeatherRadarActivity::class.java.name, started.component?.className)
        val request = WeatherIntentFactory.requestOf(started)
        assertEquals(RadarMode.WIND, request.mode)
        assertTrue(request.isCurrentLocationRequested)
        assertEquals("promo_pkup", request.referrer)
    }

    @Test
    fun theWeatherOfALocationOpensTheRadarThere() {
        // Latitude and longitude go in as strings and come back in the request as the doubles 35.6
        // and 139.7.
        ToolRouter(fragment).openWeather("35.6", "139.7")

        val request = WeatherIntentFactory.requestOf(nextStarted())
        assertEquals(RadarPoint(35.6, 139.7), request.center)
        assertEquals("homentc", request.referrer)
    }

    @Test
    fun anAppToolWhoseAppIsMissingOpensItsPageInTheBrowser() {
        // jp.example.mail is not installed on the test device, so the tool's Url is opened in
        // BrowserActivity instead.
        ToolRouter(fragment).onToolSelected(tool("yjapp://mail", apkName = "jp.example.mail", url = "https://mail.example/"))

        val started = nextStarted()
        assertEquals(BrowserActivity::class.java.name, started.component?.className)
        assertEquals("https://mail.example/", started.dataString)
    }
}
