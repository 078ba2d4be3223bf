/*
 * Checks SkeletonService's two ways of fetching a skeleton page and the login event it sends to a
 * page. With fromBuzz, the page is asked for by prefecture, taken from the stored region code.
 * Otherwise it is fetched from the given URL. The login status is dispatched into the WebView as a
 * JavaScript CustomEvent.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus
import jp.co.weltalin.android.yjtop.domain.model.RegionCode
import jp.co.weltalin.android.yjtop.domain.util.PackageInfoManager
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SkeletonServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Test
    fun skeletonPagesAreFetchedForTheAreaOrTheUrlAndTheLoginStateIsSentToThePage() {
        server.enqueue(MockResponse().setBody("<html>buzz</html>"))
        server.enqueue(MockResponse().setBody("<html>page</html>"))
        val registry = DomainRegistry.init(context)
        // Region code 27100 is stored so the prefecture request has an area; it comes out as pref
        // 27 below.
        registry.preferenceRepositories.location().setRegionCode(RegionCode.create("27100"))
        val service = SkeletonService(registry, PackageInfoManager(context))

        // With fromBuzz the URL and name arguments are empty and the request path is fixed, so
        // only the stored region decides what is fetched.
        val buzz = service.getSkeleton("", "", 0, fromBuzz = true, forceRefresh = true).blockingGet().body()
        val buzzRequest = server.takeRequest().requestUrl!!
        assertEquals("/v1/skeleton/prefecture", buzzRequest.encodedPath)
        assertEquals("27", buzzRequest.queryParameter("pref"))
        assertEquals("<html>buzz</html>", buzz.html)

        // The URL points at the mock server so this request is recorded there as well, and its
        // path arrives unchanged.
        val page = service.getSkeleton(server.url("/tab/page").toString(), "skeleton_test", 60, fromBuzz = false, forceRefresh = false)
            .blockingGet().body()
        assertEquals("/tab/page", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("<html>page</html>", page.html)

        val webView = WebView(context)
        // BrowserEventLoginStatus(false) is sent as loginStatus "0" in the event's detail.
        // Robolectric's shadow WebView keeps the last script evaluated on it, which is the one
        // compared below.
        service.sendDetailLoginStatusEvent(BrowserEventLoginStatus(false), webView).blockingAwait()
        assertEquals(
            "javascript:window.dispatchEvent(new CustomEvent('yjtopapp.common.finishGetLoginStatus', {\"detail\":{\"loginStatus\":\"0\"}}));",
            shadowOf(webView).lastEvaluatedJavascript
        )
    }
}
