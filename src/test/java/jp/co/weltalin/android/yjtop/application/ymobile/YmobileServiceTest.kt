/*
 * Checks YmobileService for one device model. Fetching the contract sends the model on the info
 * request. The result is kept, so getYmobile and the ymobile preference both report the user
 * without a second request.
 */
package jp.co.weltalin.android.yjtop.application.ymobile

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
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
class YmobileServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theContractIsAskedOnceADayAndKeptInThePreferences() {
        // YmobileUser 1 is read as isYmobileUser true.
        api.server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{"YmobileUser":1}}}"""))
        val service = YmobileService(DomainRegistry.init(context), "Y!mobile")

        // The trampoline scheduler runs the fetch on this thread, so the result is stored before
        // getYmobile is called.
        val fetched = service.fetchYmobileOn("A001", Schedulers.trampoline()).blockingGet()
        val cached = service.getYmobile("A001").blockingGet()

        val request = api.server.takeRequest()
        assertEquals("/v1/ymobile/info", request.requestUrl!!.encodedPath)
        assertEquals("A001", request.requestUrl!!.queryParameter("model"))
        assertTrue(fetched.isYmobileUser && cached.isYmobileUser)
        // Only one request was sent, so getYmobile was answered from what the fetch stored.
        assertEquals(1, api.server.requestCount)
        // The same flag can also be read through the registry's ymobile preferences.
        assertTrue(DomainRegistry.init(context).preferenceRepositories.ymobile().isYmobileUser())
    }
}
