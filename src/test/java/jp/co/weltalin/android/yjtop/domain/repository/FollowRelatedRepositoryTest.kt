/*
 * Checks that following a theme through the registry's follow repository depends on the login
 * state. With no saved login the call gives NotLoggedIn. After a login is saved, the first PUT
 * takes the first queued response and succeeds, and the next call takes the queued 409 and gives
 * FollowConflict. The first recorded request is expected to be that PUT, so the guest call must
 * not send a request that uses up a queued response.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.FollowRelatedRepository.FollowResult
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.data.LoginDataManager
import kotlinx.coroutines.runBlocking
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
class FollowRelatedRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aFollowIsSentForTheLoggedInUserAndTheServersRefusalIsAConflict() = runBlocking {
        api.server.enqueue(MockResponse().setBody("""{"Author":{"Name":"a"},"Theme":{"Id":"t1","Type":"theme","UpdateTime":"0"},"FollowNum":12}"""))
        api.server.enqueue(MockResponse().setResponseCode(409))
        val registry = DomainRegistry.init(context)
        val guest = registry.followRelatedRepository.dispatchFollow("t1", "UA")

        // URL-safe Base64 with no padding and no line breaks, the encoding used for each
        // dot-separated part of the ID token below.
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The expiry is in seconds and one day ahead, so the saved login is still valid when the
        // following calls read it.
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        // The access token expires one hour ahead. Saving the login between the calls is what
        // moves the later two calls from NotLoggedIn to real requests.
        LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        val followed = registry.followRelatedRepository.dispatchFollow("t1", "UA")
        val refused = registry.followRelatedRepository.dispatchFollow("t2", "UA")

        val request = api.server.takeRequest()
        assertEquals(FollowResult.NotLoggedIn, guest)
        assertEquals(FollowResult.Following, followed)
        assertEquals(FollowResult.FollowConflict, refused)
        assertEquals("PUT /v1/follow/entity", request.method + " " + request.requestUrl!!.encodedPath)
        assertEquals("UA", request.getHeader("User-Agent"))
        // A successful follow also marks the follow stream as needing a refresh.
        assertTrue(registry.preferenceRepositories.followStream().isFollowStreamRefreshNeeded())
    }
}
