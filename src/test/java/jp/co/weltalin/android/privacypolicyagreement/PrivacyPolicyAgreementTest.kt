/*
 * Exercises the privacy-policy agreement flow under Robolectric against a mock server that serves
 * the config index, the user's agreement state, the modal contents and the agreement update. Both
 * remote URLs point at that server, and each request is logged as method, path and body so the
 * tests can check what was sent and count the calls. A test calls configure and setListener, then
 * fetchAndDisplayIfNeeded. The listener reports whether the modal should show, the dialog fragment
 * is added to a focused FragmentActivity, and onAgree or onSkip closes it. The choice of which
 * agreement entry applies at a given time is checked without the network.
 */
package jp.co.weltalin.android.privacypolicyagreement

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.privacypolicyagreement.sdk.ModalPresenter
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement
import jp.co.weltalin.android.privacypolicyagreement.sdk.constant.PrivacyPolicyAgreementEnv
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.ModalStatus
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.ConfigSelector
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.RemoteDataSource
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ConfigResponse
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PrivacyPolicyAgreementTest {

    private val server = MockWebServer()
    private val requests = mutableListOf<String>()

    /**
     * The config index gives agreement version 3 and one required agreement cached for 86400
     * seconds, with a period that spans the test run.
     */
    private val index = """{"isActive":{"android":true},"agreementVersion":3,
        "agreements":[{"cacheDurationSec":86400,"agreementType":"required",
        "periodStart":"2020-01-01T00:00:00+09:00","periodEnd":"2099-01-01T00:00:00+09:00"}],
        "timeout":{"getPpa":3000,"putPpa":3000}}"""
    /**
     * The stored agreement is at version 2 with status 0, below the index's version 3.
     */
    private val agreement = """{"agreement_group_id":"g","agreements":[
        {"agreement_id":1,"version":2,"status":0,"sub_agreements":[]}]}"""
    private val contents = """{"header":{"title":"Privacy policy"},
        "main":[{"type":"text","value":"We changed it.","items":[]}],
        "action":{"submit":"Agree","skip":null}}"""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Reading the body consumes it, and a GET has an empty body, which is why entries
                // such as "GET /svc/index.json " end with a space.
                requests += "${request.method} ${request.path} ${request.body.readUtf8()}"
                // The match uses the full path with its query, so the PUT, which carries
                // service_id=1, is told apart from the GET of the agreement.
                return when (request.path) {
                    "/svc/index.json" -> MockResponse().setBody(index)
                    "/v1/agreements/privacy_policy_consent" -> MockResponse().setBody(agreement)
                    "/svc/contents/3.json" -> MockResponse().setBody(contents)
                    "/v1/agreements/privacy_policy_consent?service_id=1" -> MockResponse().setBody("{}")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        System.setProperty(RemoteDataSource.CONFIG_URL_PROPERTY, server.url("/").toString())
        System.setProperty(RemoteDataSource.PPA_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)

    @Test
    fun fetchShowsDialogAndAgreementIsRecorded() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var shouldDisplay: Boolean? = null
        var agreed: Boolean? = null
        PrivacyPolicyAgreement.configure(app, "svc", PrivacyPolicyAgreementEnv.DEV, 3000, 3000)
        PrivacyPolicyAgreement.setListener(object : ModalPresenter {
            override fun onShouldDisplayModal(value: Boolean) { shouldDisplay = value }
            override fun onSetAgreementResponse(isSuccess: Boolean) { agreed = isSuccess }
        })
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Window focus is given before the fetch, so the dialog can be added as soon as the modal
        // is wanted; the next test covers the case without focus.
        controller.windowFocusChanged(true)
        val activity = controller.get()

        PrivacyPolicyAgreement.fetchAndDisplayIfNeeded("guid1", "token1")
        waitFor { shouldDisplay != null }
        // The request log is the failure message, so a wrong answer shows which calls were made.
        assertEquals(requests.toString(), true, shouldDisplay)
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        assertEquals("PrivacyPolicyAgreementDialogFragment",
            activity.supportFragmentManager.fragments.single().javaClass.simpleName)

        PrivacyPolicyAgreement.onAgree()
        waitFor { agreed != null }
        assertEquals(true, agreed)
        // The PUT sends the index's version 3 with status 1 to the path that carries service_id=1.
        assertTrue(requests.last(), requests.last().startsWith("PUT /v1/agreements/privacy_policy_consent?service_id=1 {\"version\":3,\"status\":1"))
        waitFor { activity.supportFragmentManager.fragments.isEmpty() }

        // Agreed locally: the next check asks no server.
        val count = requests.size
        shouldDisplay = null
        PrivacyPolicyAgreement.fetchAndDisplayIfNeeded("guid1", "token1")
        waitFor { shouldDisplay != null }
        assertEquals(false, shouldDisplay)
        assertEquals(count, requests.size)

        // Another user skips; within the config's cache duration the modal is not offered again
        // and the PPA host is not asked.
        shouldDisplay = null
        PrivacyPolicyAgreement.fetchAndDisplayIfNeeded("guid2", "token2")
        waitFor { shouldDisplay != null }
        assertEquals(true, shouldDisplay)
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        PrivacyPolicyAgreement.onSkip()
        waitFor { activity.supportFragmentManager.fragments.isEmpty() }
        shouldDisplay = null
        PrivacyPolicyAgreement.fetchAndDisplayIfNeeded("guid2", "token2")
        waitFor { shouldDisplay != null }
        assertEquals(false, shouldDisplay)
        // The last logged request is the index fetch, with an empty body after the trailing space.
        assertEquals("GET /svc/index.json ", requests.last())
    }

    /** A load error that comes while the activity lacks window focus is shown once the focus comes. */
    @Test
    fun loadErrorBeforeWindowFocusShowsDialogWhenFocused() {
        // No listener is set in this test, so it watches statusFlow instead.
        PrivacyPolicyAgreement.configure(ApplicationProvider.getApplicationContext<Application>(), "svc", PrivacyPolicyAgreementEnv.DEV, 3000, 3000)
        PrivacyPolicyAgreement.setListener(null)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()

        PrivacyPolicyAgreement.fetchAndDisplayIfNeeded("guid3", "token3")
        // Waits for the load to end in LoadError, then drains the main looper so any pending
        // dialog work has run.
        waitFor { PrivacyPolicyAgreement.statusFlow.value is ModalStatus.LoadError }
        shadowOf(Looper.getMainLooper()).idle()
        // Without window focus, no dialog fragment has been added.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())

        // Once focus comes, the held error is shown as a dialog, which onSkip then dismisses.
        controller.windowFocusChanged(true)
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        PrivacyPolicyAgreement.onSkip()
        waitFor { activity.supportFragmentManager.fragments.isEmpty() }
    }

    @Test
    fun selectsLatestStartedAgreementInPeriod() {
        // Builds an agreement with a 60-second cache and the given start and end times in
        // milliseconds.
        fun agreement(type: AgreementType, start: Long, end: Long) =
            ConfigResponse.Agreements(60, type, Date(start), Date(end))
        val config = ConfigResponse(
            ConfigResponse.IsActive(true), 5,
            listOf(
                agreement(AgreementType.OPTIONAL, 100, 1000),
                agreement(AgreementType.REQUIRED, 200, 1000),
                agreement(AgreementType.STRICTLY_REQUIRED, 200, 1000),
                agreement(AgreementType.OPTIONAL, 600, 1000),
            ),
            ConfigResponse.Timeout(1, 2)
        )
        // The first written of the latest started agreements in period wins; bounds are inclusive.
        assertEquals(AgreementType.REQUIRED, ConfigSelector.selectCurrentConfig(config, Date(500))!!.agreementType)
        // At 500, the entries started at 100 and 200 are in period, and the latest start, 200, is
        // shared by REQUIRED and STRICTLY_REQUIRED, so REQUIRED, written first, wins. At 1000, the
        // entry started at 600 is also in period and is the latest.
        assertEquals(AgreementType.OPTIONAL, ConfigSelector.selectCurrentConfig(config, Date(1000))!!.agreementType)
        // Past every end time, no agreement applies.
        assertNull(ConfigSelector.selectCurrentConfig(config, Date(1001)))
        // An inactive config yields null even inside a period.
        assertNull(ConfigSelector.selectCurrentConfig(config.copy(isActive = ConfigResponse.IsActive(false)), Date(500)))
        // At 100 only the first entry has started, and a start equal to the time counts.
        assertNotNull(ConfigSelector.selectCurrentConfig(config, Date(100)))
    }
}
