/*
 * Checks that the tool list's balloon comes from the cross-use offer API. A canned feed holds one
 * entry for the lifetool notice position and one for an unknown position. The service built by
 * DefaultLifetoolContract must pick the first entry and keep only its app content, and its request
 * must ask for that position.
 */
package jp.co.weltalin.android.yjtop.application.crossuse

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.toollist.fragment.DefaultLifetoolContract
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
class CrossUseServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theToolListsBalloonsComeFromTheOffersLifetoolNoticePosition() {
        DomainRegistry.init(context)
        api.server.enqueue(
            MockResponse().setBody(
                """{"feed":{"totalResults":2,"startIndex":1,"itemsPerPage":2,"entry":[
                   {"position":"yjtop_lifetool_ntc_balloon_spapp","scenarioId":1,"offerId":2,"aggregateId":3,
                    "contents":[{"appAnd":[{"id":7,"message":"New: train delays"}],"tabAnd":[{"id":8,"message":"tablet"}]}]},
                   {"position":"unknown_position","scenarioId":4,"offerId":5,"aggregateId":6,"contents":[]}]}}"""
            )
        )
        val service = DefaultLifetoolContract().crossUseService(context)

        // The work runs on the io scheduler, and blockingGet waits for it on the test thread.
        val balloon = service.toolBalloonInfo(Schedulers.io()).blockingGet().body()

        // Only the appAnd item survives, with its numeric id turned into the string 7; the tablet
        // item and the unknown position's entry are dropped, and 1, 2, 3 are copied from the
        // entry.
        assertEquals(
            ToolBalloonInfo(listOf(ToolBalloonInfo.Info("7", "New: train delays")), "yjtop_lifetool_ntc_balloon_spapp", 1, 2, 3),
            balloon
        )
        val request = api.server.takeRequest()
        assertEquals("/v1/crossUse/offer", request.requestUrl!!.encodedPath)
        // positions is a comma-separated list, and the notice position need only be one of them.
        assertTrue(request.requestUrl!!.queryParameter("positions")!!.split(",").contains("yjtop_lifetool_ntc_balloon_spapp"))
        service.dispose()
    }
}
