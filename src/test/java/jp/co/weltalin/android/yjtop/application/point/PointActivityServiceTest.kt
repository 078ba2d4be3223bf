/*
 * Checks that a logged-in user inside a running campaign gets a Success profit. The service reads
 * the campaign from the promotions endpoint first and the slot count second. The result carries
 * the displayed count, the campaign URL and an empty list of read articles. The server and login
 * come from SignInTestSupport, so the API URL property is pointed at that server before each test
 * and cleared after it.
 */
package jp.co.weltalin.android.yjtop.application.point

import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.coupon.PointActivityMyProfit
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PointActivityServiceTest : SignInTestSupport() {

    @Before
    fun setUp() {
        setUpServer()
        // The property is set before the test calls DomainRegistry.init, so the requests go to
        // this server.
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        // The property is cleared before the server is shut down, so later tests do not resolve
        // the API URL to a closed server.
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        tearDownServer()
    }

    @Test
    fun aLoggedInUserInACampaignGetsTheFilledSlotsWithTodaysActivity() {
        storeLogin("user1")
        val nowSec = (System.currentTimeMillis() / 1000).toInt()
        // The campaign window runs from 60 seconds before now to 3600 seconds after, so now falls
        // inside it.
        server.enqueue(MockResponse().setBody("""{"PointActivityCampaign":{"Url":"https://p.example/","Start":${nowSec - 60},"End":${nowSec + 3600}}}"""))
        // A count of 150 comes back as a displaySlotCount of 99.
        server.enqueue(MockResponse().setBody("""{"count":150}"""))
        val registry = DomainRegistry.init(context)
        registry.diskCache.remove(CachePolicy.PROMOTIONS.key()).blockingGet()
        val service = PointActivityService(registry.loginService, registry.apiRepository, registry.preferenceRepositories.coupon(), registry.diskCache)
        // Clearing the cache makes the call below send both the promotions request and the slot
        // count request.
        service.clearApiCache().blockingAwait()

        val profit = service.getPointActivityMyProfit(isUserVisible = true).blockingGet()

        assertEquals("/v1/promotions", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("/v1/coupon/slotCount", server.takeRequest().requestUrl!!.encodedPath)
        assertTrue(profit is PointActivityMyProfit.Success)
        // The Success check above smart-casts profit, which allows displaySlotCount to be read
        // directly.
        assertEquals(99, profit.displaySlotCount)
        assertEquals("https://p.example/", profit.campaignUrl)
        assertEquals(emptyList<String>(), profit.pointActivity!!.readingArticleContentIds)
    }
}
