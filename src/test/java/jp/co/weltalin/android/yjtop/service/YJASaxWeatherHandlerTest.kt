/*
 * Runs a hand-built weather feed for one area through YJASaxWeatherHandler with the JDK's SAX
 * parser, then reads back what WeatherProvider keeps for today and tomorrow. Days are written
 * relative to the current clock, so the feed holds yesterday, today, tomorrow and the day after,
 * and only today and tomorrow must be stored. A second test writes a record with
 * setWeatherArticle, reloads it, and checks that an empty precipitation survives.
 */
package jp.co.weltalin.android.yjtop.service

import android.text.format.Time
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.xml.sax.InputSource
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.xml.parsers.SAXParserFactory

/** The old weather feed: today's and tomorrow's forecast of the area go to the weather store, other days don't. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJASaxWeatherHandlerTest {

    /** The day [offset] days from now, by the clock the app reads (the host's). */
    private fun day(offset: Int): String {
        // Offsets are added as whole steps of 86,400,000 ms, so offset -1 is exactly 24 hours
        // earlier. The date is formatted in the default time zone.
        val now = Time().apply { setToNow() }.toMillis(true)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now + offset * 86_400_000L))
    }

    /**
     * Each day's max_precip is offset times 10, so today gives 0 and tomorrow 10; the assertions
     * use this to tell which day was stored. The icon name also carries the offset.
     */
    private fun dayXml(offset: Int, telop: String, min: String, max: String) =
        "<day><date>${day(offset)}</date><telop>$telop</telop><icon>http://i.example/a/b/c/d/k$offset.gif</icon><max_precip>${offset * 10}</max_precip>" +
            "<temp><min>$min</min><max>$max</max></temp></day>"

    @Test
    fun todaysAndTomorrowsForecastOfTheAreaAreStored() {
        // The four days run from offset -1 to 2 in ascending order, after the area's name, URL and
        // jis code.
        val feed = "<days><pref><area><name>東京</name><url>http://w.example/tokyo</url><jis>13101</jis>" +
            dayXml(-1, "晴れ", "1", "2") + dayXml(0, "曇り", "5", "12") + dayXml(1, "雨", "7", "10") + dayXml(2, "雪", "0", "3") +
            "</area></pref></days>"
        // The platform's Expat parser (android.util.Xml) has no native part on this host: the JDK's SAX parser reads it.
        SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser()
            .parse(InputSource(StringReader(feed)), YJASaxWeatherHandler())

        val today = WeatherProvider.getWeatherArticle()
        // Today's values come from the offset-0 day: 曇り, min 5, max 12 and precipitation 0 times
        // 10 = 0.
        assertEquals(listOf("東京", "http://w.example/tokyo", "曇り", "5", "12", "0"),
            listOf(today.areaName, today.url, today.telop, today.tempMin, today.tempMax, today.precipMax))
        val tomorrow = WeatherProvider.getTomorrowWeatherArticle()
        // Tomorrow is offset 1, so its precipitation is 1 times 10 = 10, the same value as its max
        // temperature.
        assertEquals(listOf("雨", "7", "10", "10"), listOf(tomorrow.telop, tomorrow.tempMin, tomorrow.tempMax, tomorrow.precipMax))
    }

    @Test
    fun aStoredForecastWithoutPrecipitationIsReadBack() {
        // The values are given in the same order as the feed's fields, with an empty precipitation
        // last.
        WeatherProvider.setWeatherArticle("東京", "http://w.example/tokyo", day(0), "曇り", "http://i.example/a/b/c/d/k0.gif", "5", "12", "")
        // Reloading before the read makes the check go through loadWeatherArticle as well as
        // setWeatherArticle.
        WeatherProvider.loadWeatherArticle()

        val today = WeatherProvider.getWeatherArticle()
        assertEquals(listOf("曇り", "12", ""), listOf(today.telop, today.tempMax, today.precipMax))
    }
}
