/*
 * Opens ServiceListActivity against a local MockWebServer and checks its two tabs, a login-only
 * row and the error state. The server's URL is put in the stream.apiUrl system property before
 * DomainRegistry is set up. Every request gets the same JSON body of three services and one
 * pickup, with its status taken from the mutable status field, so a test changes status before
 * open() to make the load fail. Helpers find a tab's fragment view by type, read its rows as
 * texts, and wait on a condition. tearDown clears the property, stops the server and stops Koin.
 */
package jp.co.weltalin.android.yjtop.servicelist

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.stream.common.model.PickupItem
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelist.fragment.PickupTabFragment
import jp.co.weltalin.android.yjtop.servicelist.fragment.ServiceFragment
import jp.co.weltalin.android.yjtop.servicelist.fragment.ServiceTabFragment
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The service list: its tabs show the served list (`stream.apiUrl`), a login-only service asks for the login. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ServiceListActivityTest {

    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Read by the dispatcher at each request, so a change made before open() applies to the
     * activity's load; it is 200 unless a test sets it.
     */
    private var status = 200

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // The body is sent even with status 500, so the error case depends on the status
            // alone, not on a missing body.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(status).setBody(
                """{"services":[{"title":"Mail","url":"https://mail.example/"},""" +
                    """{"title":"Carrier","url":"https://carrier.example/","ymobile":true},""" +
                    """{"title":"Wallet","url":"https://wallet.example/","login":true}],""" +
                    """"pickups":[{"title":"Weather app","url":"https://weather.example/"}]}"""
            )
        }
        server.start()
        System.setProperty("stream.apiUrl", server.url("/").toString())
        DomainRegistry.init(app)
    }

    @After
    fun tearDown() {
        System.clearProperty("stream.apiUrl")
        server.shutdown()
        // stopKoin closes the global Koin context, so no test starts with one left over from the
        // previous test.
        stopKoin()
    }

    private fun open(): ServiceListActivity {
        val intent = Intent(app, ServiceListActivity::class.java)
            .putExtra("appli_pickup", PickupItem("Opened pickup", "https://pickup.example/"))
        return Robolectric.buildActivity(ServiceListActivity::class.java, intent).setup().get()
    }

    /**
     * Takes the first fragment of type F among the activity's fragments; requireView throws if
     * that fragment has no view yet.
     */
    private inline fun <reified F : Fragment> page(activity: ServiceListActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first().requireView()

    /**
     * Each child of service_list_items is read as a TextView; a child of any other type makes the
     * cast throw.
     */
    private fun rows(page: View) = page.findViewById<LinearLayout>(R.id.service_list_items).let { items ->
        (0 until items.childCount).map { (items.getChildAt(it) as TextView).text.toString() }
    }

    private fun waitFor(check: () -> Boolean) = waitUntil(done = check)

    @Test
    fun showsTheServedServicesAndPickupsInItsTabs() {
        val activity = open()
        // The tab strip is the first child of the tab_indicator group, and its children are the
        // tab labels.
        val strip = activity.findViewById<ViewGroup>(R.id.tab_indicator).getChildAt(0) as ViewGroup
        assertEquals(listOf("サービス", "ピックアップ"), (0 until strip.childCount).map { (strip.getChildAt(it) as TextView).text.toString() })

        // The rows fill only after the served list loads, so reading them before this wait could
        // find none.
        waitFor { rows(page<ServiceTabFragment>(activity)).isNotEmpty() }
        // The Y!mobile-only service is not shown to others.
        assertEquals(listOf("Mail", "Wallet"), rows(page<ServiceTabFragment>(activity)))
        // The pickup tab fills separately, so it has its own wait.
        waitFor { rows(page<PickupTabFragment>(activity)).isNotEmpty() }
        assertEquals(listOf("Opened pickup", "Weather app"), rows(page<PickupTabFragment>(activity)))
    }

    @Test
    fun aLoginOnlyServiceAsksTheLoggedOutUserToLogIn() {
        val activity = open()
        waitFor { rows(page<ServiceTabFragment>(activity)).isNotEmpty() }
        // Row 1 is Wallet, the login-only service; idle() lets the main looper finish adding the
        // ServiceFragment that the tap opens.
        page<ServiceTabFragment>(activity).findViewById<LinearLayout>(R.id.service_list_items).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        page<ServiceFragment>(activity).findViewById<View>(R.id.service_list_login).performClick()
        // The login screen is started for a result with request code 10.
        assertTrue(shadowOf(activity).nextStartedActivityForResult.requestCode == 10)
    }

    @Test
    fun showsTheErrorWhenTheListCannotBeLoaded() {
        // Set before open() so that the very first load already gets 500.
        status = 500
        val activity = open()
        // The message view turning visible is the only check in this test.
        waitFor { page<ServiceTabFragment>(activity).findViewById<View>(R.id.service_list_message).visibility == View.VISIBLE }
    }
}
