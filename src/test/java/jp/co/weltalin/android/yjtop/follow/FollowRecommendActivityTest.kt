/*
 * Opens the recommended-themes activity against a mock server that serves two recommendations,
 * Golf and Rugby, on page 1 and answers 404 to anything else. It reads the theme names off the
 * grid's attached rows. It then checks that tapping a row opens the theme detail for that theme's
 * id. With no login stored, a follow button starts an activity from the sign-in library's package.
 */
package jp.co.weltalin.android.yjtop.follow

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/** The recommended themes: the served recommendations are shown, and a theme tap opens its theme detail, a follow tap logged out the sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FollowRecommendActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theServedRecommendationsAreShownAndATapOpensTheTheme() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
        api.server.dispatcher = object : Dispatcher() {
            // Each theme's id equals its name, which is why the started intent below carries
            // "Rugby" as its id.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/v1/follow/themes/recommend?page=1") MockResponse().setBody(
                """{"ResultSet":{"@totalResultsReturned":2,"@totalResultsAvailable":2,"@firstResultPosition":1,"Result":[""" +
                    listOf("Golf", "Rugby").joinToString(",") {
                        """{"Id":"$it","Name":"$it","Url":"","ImageUrl":"https://i.example/$it.png","CreateTime":1,"UpdateTime":1,"FollowUserNum":7,"IsFollow":0}"""
                    } + "]}}"
            ) else MockResponse().setResponseCode(404)
        }
        val activity = Robolectric.buildActivity(FollowRecommendActivity::class.java, FollowRecommendActivity.createIntent(ApplicationProvider.getApplicationContext())).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Re-reads the attached rows on each call, so the wait sees the grid as it fills.
        val names = { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.follow_theme_name).text.toString() } }
        waitUntil { names().size >= 2 }
        assertEquals(listOf("Golf", "Rugby"), names())

        // The second row is Rugby.
        grid.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("Rugby", intent.getStringExtra("themeID"))

        // Logged out, a theme's follow button opens the sign-in.
        grid.getChildAt(0).findViewById<View>(R.id.follow).performClick()
        // No login is stored in this test, so the tap starts the sign-in rather than a follow.
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.startsWith("jp.co.weltalin.yconnect."))
    }
}
