/*
 * Checks that LocalEmgService caches one emergency answer per region. Two calls for the same
 * region reach the server only once. After the stored region code changes, the next call fetches
 * again with the new code in the region parameter. Each queued answer echoes the Jis code it was
 * built with, so every result can be matched to the response that produced it.
 */
package jp.co.weltalin.android.yjtop.application.localemg

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.RegionCode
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
class LocalEmgServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    /**
     * The test compares regionCode() with the Jis value given here.
     */
    private fun answer(jis: String) = MockResponse().setBody(
        """{"LocalEmg":[{"UpdateTime":1,"Type":"region","AreaName":"area","Jis":"$jis","FirstView":0,
           "Lemg1":{"Alert":["heavy rain"],"Url":"https://e.example/"}}]}"""
    )

    @Test
    fun theRegionsSetIsCachedForThatRegionOnly() {
        // Queued in order: the first call receives 13101 and the call after the move receives
        // 27100. The cached call in between must not use up a response.
        api.server.enqueue(answer("13101"))
        api.server.enqueue(answer("27100"))
        val registry = DomainRegistry.init(context)
        registry.diskCache.remove(CachePolicy.LOCAL_EMG.key()).blockingGet()
        val service = LocalEmgService(registry)

        // No region has been set yet, and the first recorded request still carries region 13101.
        val first = service.getLocalEmg(false).blockingGet()
        val cached = service.getLocalEmg(false).blockingGet()
        registry.preferenceRepositories.location().setRegionCode(RegionCode.create("27100"))
        val moved = service.getLocalEmg(false).blockingGet()

        // Equal results from the first and second calls, with only two requests in total, show
        // that the second call came from the cache.
        assertEquals(first, cached)
        assertEquals("13101", first.localEmgForRegion().regionCode())
        assertEquals("27100", moved.localEmgForRegion().regionCode())
        assertEquals("13101", api.server.takeRequest().requestUrl!!.queryParameter("region"))
        assertEquals("27100", api.server.takeRequest().requestUrl!!.queryParameter("region"))
        // Two requests means one request per region.
        assertEquals(2, api.server.requestCount)
    }
}
