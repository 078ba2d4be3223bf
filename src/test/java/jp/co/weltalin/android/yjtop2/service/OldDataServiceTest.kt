/*
 * Exercises the old data service end to end: before each test, TaskApiJob's feed URL property is
 * pointed at a MockWebServer, and afterwards it is cleared and the server shut down.
 * ShadowExpatXml lets the jobs' XML parsing run on the JVM. The weather test stores an area,
 * queues one forecast, sends the refresh broadcast and polls WeatherProvider through the
 * background looper until a forecast text arrives. The mail test follows a mail notification's tap
 * through YJTopMailActivity into BrowserActivity and checks that a count of zero removes the
 * notification.
 */
package jp.co.weltalin.android.yjtop2.service

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.text.format.Time
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.YJTopMailActivity
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The old data service: the receiver's broadcasts start its jobs, which read their feeds from the server of `yjtop.feedUrl`. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowExpatXml::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldDataServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh server per test instance, which tearDown shuts down after the property is cleared.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
        server.shutdown()
    }

    /** Waits until the jobs' worker threads have made [read] answer. */
    private fun <T : Any> await(read: () -> T?): T = waitFor { shadowOf(YJABackgroundHandler.getLooper()).idle(); read() }

    /**
     * Formats the date that lies offset days from now as yyyy-MM-dd, adding 86,400,000 ms per day,
     * so day(0) is today and day(1) is tomorrow.
     */
    private fun day(offset: Int): String {
        val now = Time().apply { setToNow() }.toMillis(true)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now + offset * 86_400_000L))
    }

    @Test
    fun theWeatherRefreshBroadcastFetchesTheAreasForecast() {
        WeatherProvider.clearWeatherAll()
        WeatherProvider.setWeatherSetting("東京", 35.68, 139.76, "0")
        YJASharedPreferencesHelper.getInstance().setDataCacheTime(-101, 0)
        // The forecast's day is dated day(0), so it is read as today's forecast, and only the area
        // name, the telop and the two temperatures are checked.
        server.enqueue(MockResponse().setBody("<days><pref><area><name>東京</name><url>http://w.example/tokyo</url><jis>13101</jis>" +
            "<day><date>${day(0)}</date><telop>曇り</telop><icon>http://i.example/a/b/c/d/k0.gif</icon><max_precip>30</max_precip>" +
            "<temp><min>5</min><max>12</max></temp></day></area></pref></days>"))

        app.sendBroadcast(Intent("jp.co.weltalin.android.yjtop.ACTION_REFRESH_WEATHER").setPackage(app.packageName))

        // telop stays null until the fetched forecast is stored, so the wait is keyed on it rather
        // than on the article existing.
        val today = await { WeatherProvider.getWeatherArticle().takeIf { it.telop != null } }
        assertEquals(listOf("東京", "曇り", "5", "12"), listOf(today.areaName, today.telop, today.tempMin, today.tempMax))
        // The check covers only the request's encoded path, not its query.
        assertEquals("/Weather/V1/forecastByGPS", server.takeRequest().requestUrl?.encodedPath)
    }

    @Test
    fun theMailNotificationOpensTheMailPageInTheBrowserWhenNoMailAppIsInstalled() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A count of 3 posts notification id 1, whose content intent must target
        // YJTopMailActivity.
        YJAMailNotificationUtils.mailNotification(3)
        val opened = shadowOf(notifications.getNotification(1).contentIntent).savedIntent
        assertEquals(YJTopMailActivity::class.java.name, opened.component?.className)

        val mail = Robolectric.buildActivity(YJTopMailActivity::class.java, opened).setup().get()
        // With no mail app installed, the mail screen starts the browser on the mail page and
        // finishes itself.
        val browser = shadowOf(mail).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name to "http://mail.weltalin.co.jp/", browser.component?.className to browser.dataString)
        assertTrue(mail.isFinishing)

        // A count of zero must cancel notification 1 instead of posting a new one.
        YJAMailNotificationUtils.mailNotification(0)
        assertNull(notifications.getNotification(1))
    }
}
