/*
 * Starts HomeActivity against a mock API whose dispatcher answers the cross-use offer path with
 * one personal link and every other path with an empty JSON object. setUp marks the terms as
 * agreed and the startup check as done, and clears any pending boot dialog, all before Home is
 * built. The test waits until the link's title appears in the pane, taps the pane's first row and
 * checks the intent that was started. tearDown stops the global Koin context after each test.
 */
package jp.co.weltalin.android.yjtop.personaltoplink1st

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The personal top link on Home: the cross-use offer's link shows under the header, and its tap opens the link. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PersonalTopLink1stTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        // DomainRegistry.init returns the registry, and later calls reach the same one through
        // getInstance.
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        // Every path gets a 200 response: the offer path gets the one-entry feed, and any other
        // path gets "{}".
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.requestUrl!!.encodedPath != "/v1/crossUse/offer") "{}"
                else """{"feed":{"totalResults":1,"startIndex":1,"itemsPerPage":1,"entry":[{"position":"yjapp_psnl_tl_sp_android","scenarioId":1,"offerId":2,"aggregateId":3,
                    "contents":[{"Id":"t1","Type":0,"Title":"あなたへのおすすめ","Url":"https://link.example/psnl","ImageUrl":"",
                    "ImageWidth":0,"ImageHeight":0,"ViewCounts":3}]}]}}""")
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Collects, depth first, the text of every TextView under the view; subclasses such as Button
     * count as TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theOffersLinkShowsOnHomeAndItsTapOpensIt() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pane = home.findViewById<ViewGroup>(R.id.home_pane_personal_toplink_1st)
        // The wait ends when the pane is on screen and some text inside it matches the offer's
        // title.
        waitUntil { pane.isShown && texts(pane).contains("あなたへのおすすめ") }
        assertTrue(pane.getChildAt(0).isShown)

        ((pane.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        // nextStartedActivity returns the intent the tap started; the !! on its component fails if
        // no component was set.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The intent's data is the Url field of the offer's content.
        assertEquals("https://link.example/psnl", opened.dataString)
    }
}
