/*
 * Checks the related-theme list under an article detail screen against a mock server whose
 * dispatcher answers by path. It serves the article, two related themes t1 and t2, and a follow
 * check that marks only t2 as followed. The follow endpoint refuses t2 with 409 and accepts any
 * other. Every follow request is recorded in follows as its method and body, so a test can tell
 * whether a tap reached the server. openArticle builds the activity and waits for both rows; the
 * tests then tap a row's name or its follow button, logged in or out, and read which state view
 * each row shows.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.bucket.DetailFollowRecommendModelTestingBucket
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The themes related to an article show under it: a theme's name opens the theme, its button follows it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ArticleFollowLinkListTest : SignInTestSupport() {

    /**
     * Each entry reads as method then body, for example PUT entityId=t1. It stays empty while no
     * follow request is made.
     */
    private val follows = mutableListOf<String>()

    /**
     * Builds one theme entity as JSON, using the given id as its entity id, in its name and in its
     * image path. All other fields are fixed.
     */
    private fun entity(id: String) = """{"entity_id":"$id","name":"Theme $id","follow_num":120,"image":{"url":"https://img.example/$id.png","width":1,"height":1},
        "update_time":1700000000,"info":"","fsbucket":"b","fsopti":"o","fsretrtp":"r","fsranktp":"k","fsinfo":"i","card":[]}"""

    @Before
    fun setUp() {
        setUpServer()
        // The API address points at the mock server before DomainRegistry.init, so the registry
        // made on the next line is created after it.
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
        DomainRegistry.init(context)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody("""{"article":{"html":"<p>Rain</p>","contentId":"c1","createTime":1700000000,"contentType":"article"}}""")
                "/v1/follow/related" -> MockResponse().setBody("""{"fsbucket":"b","fspinfo":"p","entity":[${entity("t1")},${entity("t2")}]}""")
                "/v1/follow/check" -> MockResponse().setBody("""{"entity":[{"entity_id":"t1","is_follow":false},{"entity_id":"t2","is_follow":true}]}""")
                "/v1/follow/entity" -> (if (request.body.peek().readUtf8() == "entityId=t2") MockResponse().setResponseCode(409) else MockResponse().setBody("""{"Author":{"Name":"a"},"Theme":{"Id":"t1","Type":"theme","UpdateTime":"1"},"FollowNum":121}"""))
                    .also { follows += "${request.method} ${request.body.readUtf8()}" }
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun tearDown() {
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        tearDownServer()
    }

    private fun openArticle(): Pair<ArticleDetailActivity, RecyclerView> {
        val intent = ArticleDetailActivity.createIntent(context, "c1", "news", StayingTimeLog.Origin.OTHER.value)
        val activity = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        // The recycler view is searched inside the follow list container, not across the whole
        // activity.
        val list = activity.findViewById<View>(R.id.follow_link_list_container).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil {
            list.measure(1080, 2000)
            list.layout(0, 0, 1080, 2000)
            // Done once the list is shown with exactly two rows, one for each served theme.
            list.isShown && list.childCount == 2
        }
        return activity to list
    }

    /**
     * Throws if the position has no bound view holder, so the list must be laid out first.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theArticlesRelatedThemesShowAndANameOpensTheTheme() {
        val (activity, list) = openArticle()

        assertEquals("Theme t1", row(list, 0).findViewById<TextView>(R.id.follow_theme_name).text.toString())
        // t1 is not followed per the check response, and its row shows the unfollow view.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.unfollow).visibility)
        row(list, 1).findViewById<View>(R.id.follow_theme_name).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val theme = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity", theme.component!!.className)
        // The theme screen is named by a class name string and receives the tapped row's theme id,
        // here t2.
        assertEquals("t2", theme.getStringExtra("themeID"))
    }

    /** In the recommend-model experiment the related themes are asked with its bucket. */
    @Test
    fun theThemesAreAskedWithTheRecommendModelBucket() {
        val bucket = DetailFollowRecommendModelTestingBucket.CONTROL
        // Storing the bucket preference before the screen opens puts the session in the
        // experiment's control bucket.
        Preference(context, BucketService.NAME).putString(bucket.experimentId, bucket.bucketId)
        openArticle()
        // Reads recorded requests until nextRequest returns null, which ends the sequence, and
        // takes the first one to the related path. first throws if no such request was made.
        val related = generateSequence { server.nextRequest() }
            .map { it.requestUrl!! }.first { it.encodedPath == "/v1/follow/related" }
        // The control bucket is sent as bucket=default.
        assertEquals("default", related.queryParameter("bucket"))
    }

    @Test
    fun aLoggedInFollowTapFollowsTheTheme() {
        storeLogin("user1")
        val (_, list) = openArticle()
        // t2 is followed per the check response, so its row shows the follow view.
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.follow).visibility)

        row(list, 0).findViewById<View>(R.id.follow_theme_button).performClick()
        // The list is laid out again on each check, since the row's state view changes only after
        // the response arrives.
        waitUntil {
            list.measure(1080, 2000)
            list.layout(0, 0, 1080, 2000)
            row(list, 0).findViewById<View>(R.id.follow).visibility == View.VISIBLE
        }

        // Exactly one follow request was made, a PUT for t1, and row 0 now shows the follow view.
        assertEquals(listOf("PUT entityId=t1"), follows)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.follow).visibility)
    }

    /** Logged out, a follow tap asks for the login; past the follow limit the server's refusal shows its dialog and the button stays. */
    @Test
    fun aLoggedOutTapAsksForTheLoginAndTheFollowLimitShowsItsDialog() {
        val (activity, list) = openArticle()
        row(list, 0).findViewById<View>(R.id.follow_theme_button).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // While logged out, the tap sends no follow request and starts another activity instead.
        assertEquals(emptyList<String>(), follows)
        assertNotNull(shadowOf(activity).nextStartedActivity)

        storeLogin("user1")
        row(list, 1).findViewById<View>(R.id.follow_theme_button).performClick()
        // The 409 for t2 shows up as a no-callback alert dialog fragment, found on the fragment
        // manager.
        waitUntil { activity.supportFragmentManager.fragments.any { it is NoCallbackAlertDialogFragment } }

        assertEquals(listOf("PUT entityId=t2"), follows)
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<NoCallbackAlertDialogFragment>().single()
        assertEquals(activity.getString(R.string.follow_reverse_error_title), dialog.requireArguments().getString("title"))
        // After the refusal, row 1 shows its unfollow view.
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.unfollow).visibility)
    }
}
