/*
 * Builds a RadarViewModel from real repositories that share one memory cache and a MockWebServer,
 * plus a location source that never yields a place. It then checks mode switching and badges.
 * Flows are read with await, which collects on MainScope and runs the main looper with
 * runUntilRest until a value arrives.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.geolocation.CurrentLocation
import jp.co.weltalin.android.weather.core.common.geolocation.GeolocationRepository
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadges
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.datastore.repository.RadarExperienceRepositoryImpl
import jp.co.weltalin.android.weather.data.datastore.repository.RadarSettingsRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.badge.RadarBadgeRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.notice.RadarNoticeRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.status.RadarStatusRepositoryImpl
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RadarModeSwitchTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * One MemoryCache serves as both layers of every strategy. It is shared by the notice, badge
     * and status repositories, all on Dispatchers.Unconfined.
     */
    private fun viewModel(): RadarViewModel {
        val app = RuntimeEnvironment.getApplication()
        val cache = MemoryCache(dispatcher = Dispatchers.Unconfined)
        val url = server.url("/weather/").toString()
        // An empty stream, a failing foreground request, and start and stop that do nothing.
        val noLocation = object : GeolocationRepository {
            override val stream = emptyFlow<CurrentLocation>()
            override suspend fun requestForeground(): Result<CurrentLocation> = Result.failure(IllegalStateException())
            override fun start() = Unit
            override fun stop() = Unit
        }
        return RadarViewModel(
            app, RadarSettingsRepositoryImpl(app),
            RadarNoticeRepositoryImpl(OkHttpClient(), CacheStrategyConvertAfterMemory(cache, cache), ApplicationConfig("app-1"), url, Dispatchers.Unconfined),
            RadarBadgeRepositoryImpl(OkHttpClient(), CacheStrategyConvertAfterMemory(cache, cache), url, Dispatchers.Unconfined),
            RadarStatusRepositoryImpl(OkHttpClient(), CacheStrategyConvertAfterMemory(cache, cache), url, Dispatchers.Unconfined),
            noLocation, RadarExperienceRepositoryImpl(app),
        )
    }

    /**
     * value holds a Result so that a flow emitting null still ends the wait. A null value after
     * runUntilRest means nothing was emitted.
     */
    private fun <T> await(flow: Flow<T>): T {
        var value: Result<T>? = null
        val job = MainScope().launch { value = Result.success(flow.first()) }
        runUntilRest { value != null }
        // Stops the collector so it does not outlive the test.
        job.cancel()
        return value?.getOrThrow() ?: throw AssertionError("nothing emitted")
    }

    @Test
    fun switchingLayersGivesTransitionsAndTheHintOnlyForTheFirstLayer() {
        val viewModel = viewModel()
        viewModel.applyRequest(PrefetchRequest(mode = RadarMode.TYPHOON, showsHint = true))
        // The requested mode becomes the map's initial mode.
        assertEquals(RadarMode.TYPHOON, viewModel.mapStatus().initialMode())

        // Asks for the mode already shown, and the hint still shows for it.
        viewModel.requestMode(RadarMode.TYPHOON)
        assertTrue(viewModel.shouldShowHint())
        // A later layer no longer shows the hint.
        viewModel.requestMode(RadarMode.WIND)
        assertFalse(viewModel.shouldShowHint())
        // A repeated request for the current mode.
        viewModel.requestMode(RadarMode.WIND)

        val transition = await(viewModel.modeTransitions())
        // The first transition collected is the single switch, with WIND first and TYPHOON second.
        assertEquals(RadarViewModel.ModeTransition(RadarMode.WIND, RadarMode.TYPHOON), transition)
        assertEquals(RadarMode.WIND, viewModel.currentMode())
    }

    @Test
    fun badgesOfKnownLayersShowAndAnAppealBadgeMarksARequestedLayerWithout() {
        // One badge for a known mode and one for a mode the app does not know.
        server.enqueue(
            MockResponse().setBody(
                """{"module":[{"mode":"typhoon","id":"t1","label":"台風","color":"alert"},
                  {"mode":"unknown","id":"u1","label":"?","color":"alert"}]}""",
            ),
        )
        val viewModel = viewModel()
        // LIGHTNING is requested, but the server has no badge for it.
        viewModel.applyRequest(PrefetchRequest(mode = RadarMode.LIGHTNING))
        viewModel.fetchRadarBadge()

        // Filtering out empty lists skips any empty value emitted before the fetch finishes.
        val badges = await(viewModel.noticeEvents().filter { it.isNotEmpty() })
        assertEquals("/weather/radar/badge.json", server.takeRequest().path)
        // The unknown mode is dropped. The requested LIGHTNING layer gets the appeal badge with an
        // empty label, placed after the server's badges.
        assertEquals(
            listOf(
                RadarViewModel.Badge(RadarMode.TYPHOON, "t1", "台風", RadarBadges.BadgeColor.ALERT),
                RadarViewModel.Badge(RadarMode.LIGHTNING, "APPEAL_BADGE_ID", "", RadarBadges.BadgeColor.ALERT),
            ),
            badges,
        )
    }
}
