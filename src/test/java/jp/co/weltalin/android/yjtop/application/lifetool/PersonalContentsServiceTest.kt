/*
 * Checks that PersonalContentsService fetches the personal contents from the local API server and
 * keeps them in the disk cache. It then checks that the service falls back to that copy once it
 * has expired and the server fails. Two responses are queued in order: a JSON body for the first
 * request and a 500 for the second. The test reads both the recorded request and the two results,
 * so the order of the calls is part of what is checked.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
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
class PersonalContentsServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    /**
     * Responses are queued on the rule's server, and the requests the service makes are read back
     * from this same instance.
     */
    private val server = api.server

    @Test
    fun contentsAreFetchedAndAFailedRefreshServesTheExpiredCopyWithoutBadges() {
        server.enqueue(MockResponse().setBody(
            """{"Lifetool":{"MaxCapacity":20,"IsCustomizedOrder":false,
               "HomeTools":[{"Id":"7","SelectedOrder":1,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"i","Slk":"tr","Badge":{"Type":1,"Count":1}}]},
               "Skin":[]}"""
        ))
        server.enqueue(MockResponse().setResponseCode(500))
        val registry = DomainRegistry.init(context)
        val service = PersonalContentsService(registry, ApiErrorLog())
        val key = service.createCacheKey("dark")
        // The service builds this key from the same "dark" argument the calls pass, so removing it
        // here forces the first call to reach the server.
        registry.diskCache.remove(key).blockingGet()

        val fetched = service.getPersonalContents(false, false, "dark", 2f).blockingGet()!!

        // takeRequest returns requests in arrival order, so this is the first call's request.
        val request = server.takeRequest().requestUrl!!
        assertEquals("/v4/personal/contents", request.encodedPath)
        assertEquals("1", request.queryParameter("skinballoon")) // the kisekae balloon is on until closed
        assertTrue(fetched.response)
        assertEquals(Lifetool.BadgeType.BADGE, fetched.personalContents.lifetools.single().badgeType)

        // the cached copy runs out and the server fails: the old tools are served, without badges
        registry.diskCache.put(key, fetched.personalContents, -1, TimeUnit.MINUTES).blockingGet()
        // The put above stored the fetched copy with a lifetime of -1 minutes, so it is already
        // expired. This call must therefore ask the server, and it meets the queued 500.
        val fallback = service.getPersonalContents(false, false, "dark", 2f).blockingGet()!!

        // Two requests means the expired copy did not stop the second call from asking the server
        // before it fell back.
        assertEquals(2, server.requestCount)
        assertEquals(Lifetool.BadgeType.NONE, fallback.personalContents.lifetools.single().badgeType)
    }
}
