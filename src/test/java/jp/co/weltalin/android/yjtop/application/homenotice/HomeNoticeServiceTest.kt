/*
 * Checks that home notices are fetched from the API and then filtered. The test clears the cached
 * notice entry so the request reaches the mock server, fetches three notices and marks one as
 * tapped with saveKey. It then expects filterNotices to keep only the notice that is neither
 * tapped-and-hidden nor ended.
 */
package jp.co.weltalin.android.yjtop.application.homenotice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import jp.co.weltalin.shared.data.homenotice.model.HomeNoticeResponse
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeNoticeServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    /**
     * Builds one notice in the API's JSON shape; only puid, hideInTap and endTime vary between
     * notices.
     */
    private fun item(puid: String, hideInTap: Boolean, endTime: Long) =
        """{"puid":"$puid","hideInTap":$hideInTap,"storeData":false,"linkUrl":"https://n.example/","openTarget":"browser",
           "imageUrl":"i","labelText":"info","pushType":"raincloud","mainMessage":"m","subMessage":"s",
           "startTime":0,"endTime":$endTime,"priority":10,"ult":{"ntcdate":"d","putype":"raincloud","puid":"$puid"}}"""

    @Test
    fun noticesAreFetchedAndTheHiddenAndEndedOnesAreFilteredOut() {
        // Times are in seconds: this is one hour from now, while an endTime of 1 lies long past.
        val future = System.currentTimeMillis() / 1000 + 3600
        server.enqueue(MockResponse().setBody(
            """{"badgeUpdateTime":1,"badgeCacheDuration":60,"homeNoticeMessage":{"items":[
               ${item("shown", false, future)},${item("tapped", true, future)},${item("ended", false, 1)}]}}"""
        ))
        val registry = DomainRegistry.init(context)
        // Removes any stored notice list so the fetch reaches the server.
        registry.diskCache.remove(CachePolicy.HOME_NOTICE.key()).blockingGet()
        val service = HomeNoticeService(
            registry,
            scheduler = Schedulers.trampoline(),
            homeNoticeRepository = object : HomeNoticeRepository {
                // A stub that always answers with an empty list; the assertions read only what
                // came over HTTP.
                override suspend fun getHomeNotice(localjis: String, bucketId: String) = HomeNoticeResponse(emptyList())
            }
        )

        val items = service.getHomeNotice(false).blockingGet().homeNoticeMessage.items
        service.saveKey("tapped")

        assertEquals("/v1/home/notice", server.takeRequest().requestUrl!!.encodedPath)
        // The fetch itself returns all three, unfiltered.
        assertEquals(3, items.size)
        // tapped is dropped because its key was saved and hideInTap is set, and ended is dropped
        // for its past endTime.
        assertEquals(listOf("shown"), service.filterNotices(items, isOnlyHighPriority = false).map { it.puid })
    }
}
