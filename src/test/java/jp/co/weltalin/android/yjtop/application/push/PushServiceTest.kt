/*
 * Checks PushService against three requests queued in order. The push list is fetched for the
 * stored area code. An opt-in then first obtains a token and posts the settings with a signature
 * built from that token, the public key and the device id.
 */
package jp.co.weltalin.android.yjtop.application.push

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.RegionCode
import jp.co.weltalin.android.yjtop.domain.push.PushKeyProvider
import jp.co.weltalin.android.yjtop.domain.push.PushSignature
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder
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
class PushServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Test
    fun thePushListIsFetchedForTheAreaAndAnOptinIsSignedWithTheDevicesPushToken() {
        // The responses are queued in order: the list, the token with "tok", and the opt-in
        // result.
        server.enqueue(MockResponse().setBody("""{"badgeUpdateTime":9,"badgeCacheDuration":60,"notifications":[]}"""))
        server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}"""))
        server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{"Status":"ok"}}}"""))
        val registry = DomainRegistry.init(context)
        // The region is stored before the service is built, and the list request carries it as
        // areacode.
        registry.preferenceRepositories.location().setRegionCode(RegionCode.create("13101"))
        val service = PushService(registry)
        // Both cache keys are built by the service itself. Removing them makes the list call and
        // the token call reach the server.
        registry.diskCache.remove(service.buildCacheKey(CachePolicy.PUSH_LIST)).blockingGet()
        registry.diskCache.remove(service.buildCacheKey(CachePolicy.PUSH_TOKEN)).blockingGet()

        // With the cache cleared, cachedPushList fetches from the server, and 9 is the
        // badgeUpdateTime from the queued body.
        assertEquals(9L, service.cachedPushList.blockingGet().badgeUpdateTime)
        val list = server.takeRequest().requestUrl!!
        assertEquals("/v1/push/list", list.encodedPath)
        assertEquals("13101", list.queryParameter("areacode"))

        // setDisaster(true) is written as disaster=1 in the posted form body.
        service.postPushOptin("did1", RequestBuilder().setDisaster(true)).blockingGet()
        assertEquals("/v1/push/token", server.takeRequest().requestUrl!!.encodedPath)
        // The third request is the opt-in post sent after the token request.
        val optin = server.takeRequest().body.readUtf8()
        assertTrue(optin.contains("disaster=1"))
        // The signature is recomputed from "tok", the public key and "did1". An exact match shows
        // the token from the second response was used.
        assertTrue(optin.contains("signature=" + PushSignature.sign("tok", PushKeyProvider.publicKey(), "did1")))
    }
}
