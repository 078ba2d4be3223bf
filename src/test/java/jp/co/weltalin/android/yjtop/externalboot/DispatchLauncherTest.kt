/*
 * Drives the external-link entry activity in Robolectric. An incoming view intent resolves to it,
 * and it first starts the splash for a result. Once the test marks the startup steps as done and
 * returns RESULT_OK, it starts the browser screen with the decoded target URL and then finishes.
 * The second test calls the launcher directly: a tab link starts home and records the tab in the
 * registry's stream state, and a radar link starts the radar screen with the mode taken from the
 * layer parameter.
 */
package jp.co.weltalin.android.yjtop.externalboot

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.splash.SplashActivity
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.android.yjtop.weather.WeatherRadarActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** A link from another app: on a first start the splash runs first, then the link's page opens in the browser screen; tab and radar links. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DispatchLauncherTest {

    @After
    fun tearDown() {
        // Stops any Koin context left running, so the next test's setup can start its own.
        stopKoin()
    }

    @Test
    fun viewLinkOpensItsPageAfterTheSplash() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // setPackage limits resolution to this app, so the assertion checks that the app's own
        // manifest routes the link to the dispatch activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("yjand://browser/open?url=https%3A%2F%2Fexample.test%2Fpage"))
            .setPackage(context.packageName)
        assertEquals(DispatchLauncherActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(DispatchLauncherActivity::class.java, link).setup().get()
        // The splash is started for a result, so the dispatch activity waits for its answer before
        // opening anything.
        val splash = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SplashActivity::class.java.name, splash.intent.component!!.className)

        // The splash's check ran, the terms were agreed and the login was offered before.
        AgreementUtils.agree(context)
        DomainRegistry.getInstance().preferenceRepositories.let {
            it.startup().setStartupChecked(true)
            it.home().setLoginPrompted(true)
        }
        // Delivers OK as though the splash had finished. Only after this does the dispatch
        // activity start the page.
        shadowOf(activity).receiveResult(splash.intent, Activity.RESULT_OK, null)

        val page = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        // The percent-encoded url parameter arrives decoded as the intent's data.
        assertEquals("https://example.test/page", page.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tabAndRadarLinksOpenHomeOnThatTabAndTheRadar() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain Activity hosts the call, so only the launcher's own routing is tested.
        DispatchLauncherModule.Launcher().launch(activity, Uri.parse("yjand://tab?tab=sports"))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The chosen tab is not checked on the intent. It is read from the registry's stream state
        // holder, where home is expected to find it.
        assertEquals(StreamCategory.Sports, DomainRegistry.getInstance().streamStateHolder.linkToCategory)

        DispatchLauncherModule.Launcher().launch(activity, Uri.parse("yjand://zoomradar?layer=wind&lat=35.6&lon=139.7"))
        val radar = shadowOf(activity).nextStartedActivity
        assertEquals(WeatherRadarActivity::class.java.name, radar.component!!.className)
        // requestOf reads the radar request back from the intent, and the wind layer must map to
        // RadarMode.WIND.
        assertEquals(RadarMode.WIND, WeatherIntentFactory.requestOf(radar).mode)
    }
}
