/*
 * Checks FollowStockService's bucket gating and caching against the mock API server. Without the
 * target bucket stored, getFollowStock answers an empty stock and sends no request. With the
 * bucket stored, the first call fetches and a repeated unforced call is served from the cache. A
 * forced refresh that gets a 500 still answers the cached stock.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.bucket.FollowStockBucket
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FollowStockServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Test
    fun outsideTheTargetBucketNothingIsFetched() {
        // No bucket preference is written in this test, so both an empty entity list and zero
        // requests must follow from that alone.
        val stock = FollowStockService(DomainRegistry.init(context)).getFollowStock("bc", 10L, false).blockingGet()
        assertTrue(stock.body().entity.isEmpty())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun stockIsFetchedCachedAndKeptWhenARefreshFails() {
        // Writes the target experiment's bucket id into the bucket preferences before the service
        // is built, which places this device in the target bucket.
        Preference(context, BucketService.NAME).putString(FollowStockBucket.TARGET.experimentId, FollowStockBucket.TARGET.bucketId)
        server.enqueue(MockResponse().setBody(
            """{"exist_more_followed_entity":true,"update_time":100,"fsbucket":"b","fspinfo":"i","entity":[]}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val service = FollowStockService(DomainRegistry.init(context))
        // Clears any stock cached earlier so the first call has to reach the server.
        service.clearCache().blockingAwait()

        assertEquals("b", service.getFollowStock("bc", 10L, false).blockingGet().body().fsbucket)
        // The 10L passed as the second argument comes out as the lvt query parameter "10".
        assertEquals("10", server.takeRequest().requestUrl!!.queryParameter("lvt"))
        assertEquals("b", service.getFollowStock("bc", 10L, false).blockingGet().body().fsbucket) // cached
        assertEquals(1, server.requestCount)
        // With true as the last argument the call sends a request even though a copy is cached;
        // that request gets the queued 500, and the cached body still comes back.
        assertEquals("b", service.getFollowStock("bc", 10L, true).blockingGet().body().fsbucket) // 500: cache
        assertEquals(2, server.requestCount)
    }
}
