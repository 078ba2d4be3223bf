/*
 * Checks that HomeBadgeService.updateBadge fetches the menu notices and the home notices and
 * stores each one's badge update time in the home preferences. A path-based dispatcher serves both
 * endpoints, and cached copies are removed first so both are fetched. The outcome is read back
 * through saveBadgeUpdateTime, which returns false for a time already stored and true for a new
 * one.
 */
package jp.co.weltalin.android.yjtop.application.tabbar

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.menu.MenuService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.assist.AssistEventIdProvider
import jp.co.weltalin.android.yjtop.domain.assist.GetAssistEventsBadgeUseCase
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.domain.util.Clock
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeBadgeServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Before
    fun setUp() {
        // Answers by path instead of from a queue, so the service may send its requests in any
        // order and any number of times. Any other path gets a 404. The served badge times are 500
        // for /v1/notice and 700 for /v1/home/notice.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/notice" -> MockResponse().setBody("""{"ResultSet":{"BadgeUpdateTime":500,"Result":[{"Title":"New theme","Url":"https://k.example/","Id":"1"}]}}""")
                "/v1/home/notice" -> MockResponse().setBody("""{"badgeUpdateTime":700,"badgeCacheDuration":60,"homeNoticeMessage":{"items":[]}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @Test
    fun badgeTimesOfTheMenuNoticesAndHomeNoticesAreSavedOnce() = runBlocking {
        val registry = DomainRegistry.init(context)
        // Both cached lists are removed so updateBadge cannot reuse old copies and has to fetch
        // each one.
        registry.diskCache.remove(CachePolicy.NOTICE_LIST.key()).blockingGet()
        registry.diskCache.remove(CachePolicy.HOME_NOTICE.key()).blockingGet()
        val koin = GlobalContext.get() // the shared module as the app started it (no area set: no assist badge request)
        val home = registry.preferenceRepositories.home()
        // HomeNoticeService runs on the trampoline scheduler, which executes work on the calling
        // thread, so its part finishes within updateBadge.
        val service = HomeBadgeService(
            registry.loginService, LocationService(registry), MenuService(registry),
            HomeNoticeService(registry, scheduler = Schedulers.trampoline(), homeNoticeRepository = koin.get()),
            home, AssistEventIdProvider(koin.get()), GetAssistEventsBadgeUseCase(koin.get()), Clock()
        )

        // updateBadge is a suspend call; runBlocking waits for it to return before the checks.
        service.updateBadge(isLocationAvailable = false)

        // Saving 500 again returns false, which shows that updateBadge already stored the menu
        // notices' time for KISEKAE.
        assertFalse(home.saveBadgeUpdateTime(MenuBadgeType.KISEKAE, null, 500)) // already saved
        assertFalse(home.saveBadgeUpdateTime(MenuBadgeType.PUSH_LIST, null, 700))
        // 701 differs from the stored 700, so this save returns true; this shows that the false
        // answers above are not given to every call.
        assertTrue(home.saveBadgeUpdateTime(MenuBadgeType.PUSH_LIST, null, 701))
    }
}
