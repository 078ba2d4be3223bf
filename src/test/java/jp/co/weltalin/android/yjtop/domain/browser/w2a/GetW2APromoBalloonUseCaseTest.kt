/*
 * Serves a canned cross-use offer feed from the ApiServerRule's mock server and calls
 * GetW2APromoBalloonUseCase twice with the registry's browser and debug preferences. The first
 * call returns the balloon text, and its request names the balloon's position. The second call
 * returns null, because the offer allows only one view.
 */
package jp.co.weltalin.android.yjtop.domain.browser.w2a

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.w2a.W2AEstablishDataSource
import jp.co.weltalin.android.yjtop.domain.repository.w2a.W2AEstablishRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class GetW2APromoBalloonUseCaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server
    /**
     * The feed has one entry at the balloon position whose content has the text "Add to home" and
     * ViewCounts 1.
     */
    private val offer = MockResponse().setBody(
        """{"feed":{"totalResults":1,"startIndex":1,"itemsPerPage":1,"entry":[{"position":"yjapp_w2a_blnv2_sp_and","scenarioId":1,
           "offerId":2,"aggregateId":3,"contents":[{"Id":"w1","Text":"Add to home","Url":"https://w.example/","ViewCounts":1}]}]}}"""
    )

    @Test
    fun theOfferedBalloonIsShownAsOftenAsItMayBe() = runBlocking {
        // The offer is queued twice, so the second call has a response to read if it fetches
        // again.
        server.enqueue(offer)
        server.enqueue(offer)
        val preferences = DomainRegistry.init(context).preferenceRepositories
        // The use case is built by hand from a fresh data source, so it uses the mock server set
        // up by the rule.
        val useCase = GetW2APromoBalloonUseCase(W2AEstablishRepository(W2AEstablishDataSource()), preferences.browser(), preferences.debug())

        assertEquals("Add to home", useCase()?.text)
        // takeRequest returns the first request, whose positions parameter matches the entry's
        // position.
        assertEquals("yjapp_w2a_blnv2_sp_and", server.takeRequest().requestUrl!!.queryParameter("positions"))
        assertNull(useCase()) // shown once, as the offer allows
    }
}
