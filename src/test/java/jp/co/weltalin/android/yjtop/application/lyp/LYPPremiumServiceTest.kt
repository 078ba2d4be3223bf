/*
 * Checks that LYPPremiumService returns the offer only to a logged-in user whose user info carries
 * the premium claim, and that it caches the offer it fetches. A guest call comes first and yields
 * Unavailable. The test then stores a login and user info, and the next call fetches from the
 * server. A third call on a new service instance gets the same result, and only one request is
 * recorded in total. That single request shows the guest call sent nothing and the last result
 * came from the disk cache.
 */
package jp.co.weltalin.android.yjtop.application.lyp

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.LYPPremium
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject
import jp.co.weltalin.yconnect.data.LoginDataManager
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
class LYPPremiumServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    /**
     * Each call builds a new service, so a repeated result has to come from the shared disk cache
     * and not from service fields.
     */
    private fun service(registry: DomainRegistry) = LYPPremiumService(registry.loginService, registry.apiRepository, registry.diskCache)

    @Test
    fun onlyAPremiumUserGetsTheOfferWhichIsThenCached() {
        api.server.enqueue(MockResponse().setBody("""{"title":"LYP premium","iconImageUrl":"https://i.example/p.png"}"""))
        val registry = DomainRegistry.init(context)
        // Clearing the cache first keeps an earlier copy from answering the premium call without a
        // request.
        registry.diskCache.remove(CachePolicy.LYP_PREMIUM.key()).blockingGet()
        val guest = service(registry).getLypPremiumStream().blockingGet()

        // URL-safe base64 without padding or line breaks, which is the encoding used for JWT
        // segments.
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The header says alg none and the payload has sub "user" with exp one day ahead. For
        // example, if now is 1,000,000 seconds, exp is 1,086,400. The signature part is a fixed
        // string.
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        // The access token expires 3600 seconds after now.
        LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        // The premium claim is the string "true". This claim separates this call's Success from
        // the guest's Unavailable.
        LoginDataManager.getInstance().saveUserInfo(context, UserInfoObject("""{"sub":"user","urn:yahoo:jp:userinfo:status:premium":"true"}"""))
        val premium = service(registry).getLypPremiumStream().blockingGet()
        val cached = service(registry).getLypPremiumStream().blockingGet()

        val expected = LYPPremiumResult.Success(LYPPremium("LYP premium", "https://i.example/p.png"))
        assertEquals(LYPPremiumResult.Unavailable, guest)
        assertEquals(expected, premium)
        assertEquals(expected, cached)
        assertEquals("/v1/lyp/premium", api.server.takeRequest().requestUrl!!.encodedPath)
        // One request in total: the guest call sent none and the cached call sent none.
        assertEquals(1, api.server.requestCount)
    }
}
