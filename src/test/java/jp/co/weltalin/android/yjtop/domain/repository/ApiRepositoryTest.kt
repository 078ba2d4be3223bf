/*
 * Fetches a cross-use offer through the registry's apiRepository against the ApiServerRule's mock
 * server, whose base path is /api/. It checks the request path and which feed entries survive
 * parsing.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.CrossUseOffer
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
class ApiRepositoryTest {

    @get:Rule
    val api = ApiServerRule("/api/")
    private val server = api.server

    @Test
    fun crossUseOfferIsFetchedThroughTheRegistryAndKeepsOnlyKnownEntries() {
        // The feed has three entries: the known smartphone position with a bucketID content, an
        // unknown position, and a tablet entry that has no offerId.
        server.enqueue(MockResponse().setBody(
            """{"feed":{"totalResults":3,"startIndex":1,"itemsPerPage":3,"entry":[
               {"position":"yjapp_ppmdl_android_sp","scenarioId":1,"offerId":2,"aggregateId":3,"contents":[{"bucketID":"b"}]},
               {"position":"unknown_position","scenarioId":4,"offerId":5,"aggregateId":6,"contents":[]},
               {"position":"yjapp_ppmdl_android_tab","scenarioId":7,"aggregateId":9,"contents":[]}]}}"""))

        val apiRepository = DomainRegistry.init(ApplicationProvider.getApplicationContext()).apiRepository
        // The arguments are the bcookie, the position and the hasLineApp value.
        val offer = apiRepository.getCrossUseOffer("bc", "yjapp_ppmdl_android_sp", true).blockingGet()

        // Only the bcookie and the position are sent as query parameters; the boolean stays on the
        // client.
        assertEquals("/api/v1/crossUse/offer?bcookie=bc&positions=yjapp_ppmdl_android_sp", server.takeRequest().path)
        // The unknown position and the entry without an offerId are dropped; hasLineApp comes from the caller.
        assertEquals(listOf(CrossUseOffer.Entry("yjapp_ppmdl_android_sp", 1, 2, 3)), offer.entries)
        assertEquals(true, offer.hasLineApp)
        // The bucket id comes from the kept entry's bucketID content, "b".
        assertEquals("b", offer.ppaModalBucketInfo?.bucketId)
    }
}
