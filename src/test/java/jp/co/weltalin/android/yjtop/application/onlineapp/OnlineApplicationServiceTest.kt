/*
 * Checks OnlineApplicationService against queued reference answers. getReadyFile keeps asking
 * until an answer carries the file and then returns the decoded bytes. isSubmitted turns a 503
 * maintenance body into MaintenanceException and an error status code into
 * ErrorStatusCodeException that carries the answer's errors.
 */
package jp.co.weltalin.android.yjtop.application.onlineapp

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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
class OnlineApplicationServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    /**
     * A null file is written as JSON null, and any other value is quoted. The errors default is
     * JSON null, and retryInterval is 1 in every answer.
     */
    private fun reference(code: String, file: String? = null, errors: String = "null") = MockResponse().setBody(
        """{"result":{"statusCode":"$code","fileForSignature":${file?.let { "\"$it\"" }}},"errors":$errors,"retryInterval":1}"""
    )

    private fun service() = OnlineApplicationService(DomainRegistry.init(context).apiRepository)

    @Test
    fun theFileToSignIsPolledUntilItIsReady() {
        // The first answer has no file, so the service must ask again. The second answer carries
        // "pdf" encoded in base64.
        api.server.enqueue(reference("2"))
        api.server.enqueue(reference("3", Base64.encodeToString("pdf".toByteArray(), Base64.NO_WRAP)))

        val file = service().getReadyFile("T-1").blockingGet()

        // The returned bytes are the base64 payload decoded back to "pdf".
        assertEquals("pdf", String(file))
        assertEquals("T-1", api.server.takeRequest().requestUrl!!.queryParameter("number"))
        // Two requests means exactly one extra poll after the answer without a file.
        assertEquals(2, api.server.requestCount)
    }

    @Test
    fun maintenanceAndErrorCodesBecomeTheirExceptions() {
        // The 503 body carries a maintenanceInfo object, and that object is what makes it a
        // MaintenanceException.
        api.server.enqueue(MockResponse().setResponseCode(503).setBody("""{"status":503,"error":{"maintenanceInfo":{}}}"""))
        // Code 801 arrives with two errors, EV001 and EV002. Only EV002 ends up in the exception.
        api.server.enqueue(reference("801", errors = """[{"code":"EV001","message":"a"},{"code":"EV002","message":"b"}]"""))

        // test().await() waits for the call to end, and errors().single() requires exactly one
        // error.
        val maintenance = service().isSubmitted("T-1").test().await().errors().single()
        val error = service().isSubmitted("T-1").test().await().errors().single()

        assertTrue(maintenance is OnlineApplicationService.MaintenanceException)
        assertEquals(listOf("EV002"), (error as OnlineApplicationService.ErrorStatusCodeException).errors!!.map { it.code })
    }
}
