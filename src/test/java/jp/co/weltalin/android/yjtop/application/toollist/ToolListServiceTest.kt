/*
 * Checks ToolListService.loadTools with isSoftBankUser true and isYmobileUser false. The request
 * goes to the personal tools path with the softbank flag set. The Lifetool block of the response
 * is mapped into the returned contents.
 */
package jp.co.weltalin.android.yjtop.application.toollist

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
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
class ToolListServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Test
    fun toolsOfALoggedOutUserAreFetchedByCarrierAndMapped() {
        server.enqueue(MockResponse().setBody(
            """{"Lifetool":{"MaxCapacity":20,
               "MainTools":[{"Id":"7","SelectedOrder":1,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"i","Slk":"tr"}],
               "AllTools":[{"Genre":"life","GenreTools":[{"Id":"8","SelectedOrder":0,"Title":"Mail","UnionScheme":"","ApkName":"","Url":"https://m.example/","Icon":"i","Slk":"ml"}]}]},
               "Skin":[]}"""
        ))
        val service = ToolListService(DomainRegistry.init(context), ApiErrorLog())
        // Clears any cached tools so loadTools has to reach the server.
        service.clearCache()

        val contents = service.loadTools(isYmobileUser = false, isSoftBankUser = true).blockingGet()

        val request = server.takeRequest().requestUrl!!
        assertEquals("/v4/personal/tools", request.encodedPath)
        // isSoftBankUser true is sent as softbank=1.
        assertEquals("1", request.queryParameter("softbank"))
        // Only the MainTools entry appears in mainTools; the AllTools entry "Mail" is not part of
        // it.
        assertEquals(listOf("Transit"), contents.mainTools.map { it.title })
        // MaxCapacity 20 from the response carries over unchanged.
        assertEquals(20, contents.maxCapacity)
    }
}
