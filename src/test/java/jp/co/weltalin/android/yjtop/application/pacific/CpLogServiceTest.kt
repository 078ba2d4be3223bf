/*
 * Checks that CpLogService keeps a finance log it could not deliver and sends it again together
 * with the next one. A 503 leaves the first log stored and the call returns a non-null value. The
 * next call sends logs 1 and 2 in one body. A 400 on the third call gives null and leaves no
 * stored logs, so the refused log is not kept.
 */
package jp.co.weltalin.android.yjtop.application.pacific

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class CpLogServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    /**
     * The id sets contentId and title as the sent body shows them. mediaId is always m1.
     */
    private fun article(id: String) =
        PacificArticle("<p/>", id, 0L, "https://d.example/$id", ShannonContentType.ARTICLE, "title $id", "https://s.example/$id", "a$id", "m1", "")

    @Test
    fun aLogIsKeptUntilTheServerTakesItAndDroppedWhenTheServerRefusesIt() {
        // Three responses queued in order, one for each call below.
        api.server.enqueue(MockResponse().setResponseCode(503))
        api.server.enqueue(MockResponse())
        api.server.enqueue(MockResponse().setResponseCode(400))
        val registry = DomainRegistry.init(context)
        val service = CpLogService(registry)

        val unavailable = service.sendFinanceCpLog(article("1")).blockingGet()
        service.sendFinanceCpLog(article("2")).blockingAwait()
        val refused = service.sendFinanceCpLog(article("3")).blockingGet()

        // The first request, the one answered with 503, is skipped. The second is the one that
        // carries both logs.
        api.server.takeRequest()
        val sent = api.server.takeRequest()
        assertNotNull(unavailable)
        assertEquals(null, refused)
        assertEquals("/v1/finance/cplog", sent.requestUrl!!.encodedPath)
        assertEquals(
            """{"logs":[{"contentId":"1","mediaId":"m1","title":"title 1"},{"contentId":"2","mediaId":"m1","title":"title 2"}]}""",
            sent.body.readUtf8()
        )
        // After the refusal the stored list is empty, so neither the delivered logs nor the
        // refused one remain.
        assertTrue(registry.preferenceRepositories.cpLog().getAll().isEmpty())
    }
}
