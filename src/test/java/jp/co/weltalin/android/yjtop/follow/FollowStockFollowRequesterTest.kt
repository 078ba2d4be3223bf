/*
 * Runs FollowStockFollowRequester against the rule's mock server, whose responses are queued in
 * order. Each callback is recorded as a string, so the order of loading, success and error shows
 * in one list. After each request the test polls until the requester's state reaches END. A last
 * test checks the page time-out flow on the runTest virtual clock.
 */
package jp.co.weltalin.android.yjtop.follow

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.network.api.json.MaxSubscribedException
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/** The follow request of a theme: it reaches the server and reports loading, then the result or the error */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FollowStockFollowRequesterTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Filled by callBack in call order; success carries the follow flag, and error carries the
     * exception's simple class name.
     */
    private val calls = mutableListOf<String>()
    private val callBack = object : FollowStockFollowRequestCallBack {
        override fun onLoading() { calls += "loading" }
        override fun onSuccess(isFollow: Boolean) { calls += "success $isFollow" }
        override fun onError(e: Throwable) { calls += "error ${e.javaClass.simpleName}" }
    }

    @Before
    fun setUp() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext<Context>())
    }

    @Test
    fun followAndUnfollowReachTheServer() {
        // Two empty 200 answers, used by the follow and then by the unfollow.
        api.server.enqueue(MockResponse())
        api.server.enqueue(MockResponse())
        val requester = FollowStockFollowRequester("theme1").apply { addCallBack(callBack) }

        requester.followRequest()
        awaitEnd(requester)
        val follow = api.server.takeRequest()
        // encodedPath leaves out any query, so only the method and the path are compared.
        assertEquals("PUT /v1/follow/stock/entity", "${follow.method} ${follow.requestUrl!!.encodedPath}")
        assertEquals("entityId=theme1", follow.body.readUtf8())

        requester.unFollowRequest()
        awaitEnd(requester)
        assertEquals("DELETE", api.server.takeRequest().method)
        assertEquals(listOf("loading", "success true", "loading", "success false"), calls)
    }

    @Test
    fun theSubscriptionLimitIsItsOwnErrorAndOtherFailuresPassOn() {
        // A 400 with status 4001 comes back as MaxSubscribedException; the 500 with status 5000
        // comes back as RemoteApi.HttpException.
        api.server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":{"message":"max","status":4001}}"""))
        api.server.enqueue(MockResponse().setResponseCode(500).setBody("""{"error":{"message":"down","status":5000}}"""))
        val requester = FollowStockFollowRequester("theme1").apply { addCallBack(callBack) }

        requester.followRequest()
        awaitEnd(requester)
        requester.followRequest()
        awaitEnd(requester)

        assertEquals(
            listOf("loading", "error ${MaxSubscribedException::class.java.simpleName}", "loading", "error ${RemoteApi.HttpException::class.java.simpleName}"),
            calls
        )
    }

    @Test
    fun thePageLoadTimesOutAfterTenSeconds() = runTest {
        var timedOut = false
        // Invoking the use case gives a flow; first() takes its first value.
        launch { timedOut = GetTimeOutUseCase()().first() }
        // 9,999 ms is still short of ten seconds; 2 more make 10,001, and the time-out's value
        // comes through as true.
        advanceTimeBy(9_999)
        runCurrent()
        assertFalse(timedOut)
        advanceTimeBy(2)
        runCurrent()
        assertTrue(timedOut)
    }

    private fun awaitEnd(requester: FollowStockFollowRequester) = waitUntil { requester.state == FollowRequestState.END }
}
