/*
 * Runs the home screen against a local API server and checks what the all tab lists and what its
 * rows do when tapped. setUp resets the default EventBus, marks the agreement and startup as done,
 * and installs a dispatcher that builds each answer from this test's fields when the request
 * arrives. A test therefore sets titles, videoIndex, videoDigest, followStock or readMore before
 * opening home to change what is served. openAllTab starts HomeActivity and waits until the
 * AllFragment's list shows a given text. Taps go to real child views, and started intents are read
 * from the activity's shadow.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import org.greenrobot.eventbus.Subscribe
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabDislikeBucket
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.follow.FollowActivity
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import jp.co.weltalin.android.yjtop.application.stream.FollowStockService
import jp.co.weltalin.android.yjtop.domain.bucket.FollowStockBucket
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabTrendRankingBucket
import jp.co.weltalin.android.yjtop.stream2.all.view.FollowStockEntrySportsGameDetailView
import jp.co.weltalin.android.yjtop.stream2.all.view.StreamEntryView
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.stream2.texts

/** The home's first page, the all tab: the recommendation answer of the API server listed as rows. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AllTabTest {

    /**
     * Gives the local server as api.server; setUp replaces its dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()
    /**
     * Counts all-tab load results heard by onEvent; only tests that register this object with the
     * EventBus change it.
     */
    private var loadsDone = 0
    /**
     * Volatile because the dispatcher reads it on the server's thread, while the refresh test
     * changes it on the test thread after the first load.
     */
    @Volatile private var titles = listOf("Rain in Tokyo", "New station opens")
    /** The follow module's answer (`v1/follow/stock`); none unless a test sets it. */
    @Volatile private var followStock: String? = null

    /** The index of the served article that comes with a video (the video row), none unless a test sets it. */
    @Volatile private var videoIndex = -1

    /** The title of the served digest that comes with a video (the video row), none unless a test sets it. */
    @Volatile private var videoDigest: String? = null

    /**
     * Index i gives articleID ai, contentID ci and serviceID si, so the title at index 1 opens
     * with c1 and s1. A movie block is added only when i equals videoIndex.
     */
    private fun entry(title: String, index: Int) =
        """{"articleID":"a$index","title":"$title","urls":[{"url":"https://news.invalid/a$index"}],"isPacific":0,
           ${if (index == videoIndex) "\"movie\":[{\"contentsID\":\"v$index\",\"time\":\"1:00\",\"autoplay\":0}]," else ""}
           "contentID":"c$index","serviceID":"s$index","isOptimizedContent":1,"contentType":"article"}"""

    @Before
    fun setUp() {
        // Sets EventBus's private default instance to null, so EventBus.getDefault() builds a new
        // bus and no subscriber from an earlier test remains registered.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        // The dispatcher runs for each request and reads the test's fields at that moment, so a
        // change made before a request takes effect in its answer.
        api.server.dispatcher = object : Dispatcher() {
            // Chooses by encoded path alone; any query string does not change the answer, and any
            // other path gets 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/quriosity" -> MockResponse().setBody(
                    """{"entry":[${titles.mapIndexed { i, t -> entry(t, i) }.joinToString(",")}],"openSearch":{"hasNext":0},
                       "digest":[${videoDigest?.let { """{"articleID":"d1","title":"$it","urls":[{"url":"https://news.invalid/d1"}],
                       "isPacific":0,"author":{"name":"Digest News"},"movie":[{"contentsID":"vd1","time":"2:00","autoplay":0}],
                       "contentID":"d1","serviceID":"s1","isOptimizedContent":1,"contentType":"article"}""" } ?: ""}]}"""
                )
                "/v1/crossUse/offer" -> MockResponse().setBody(
                    """{"feed":{"totalResults":1,"startIndex":1,"itemsPerPage":1,"entry":[{"position":"yjapp_stb1_cpn_sp_android",
                       "scenarioId":1,"offerId":2,"aggregateId":3,"contents":[{"ImageUrl":"https://img.invalid/c.png","ImageWidth":1,
                       "ImageHeight":1,"Url":"https://coupon.invalid/1","Text":"Coupon of the day","Service":"s","IsAlone":false}]}]}}"""
                )
                "/v1/follow/stock" -> followStock?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
                "/v1/trend/ranking" -> MockResponse().setBody(trendRanking)
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** The all tab's loads that have ended (a refresh during a load is not taken). */
    @Subscribe
    fun onEvent(event: LoadEventResult) {
        // Counts only all-tab results whose isCancelled() is true. The registering tests wait for
        // this count to reach one.
        if (event.matchesType(LoadEvent.Type.STREAM_ALL) && event.isCancelled()) loadsDone++
    }

    /**
     * Builds and sets up home, then waits for an AllFragment whose view is a RecyclerView showing
     * [shown], by default the first served title. Fails if the app rests first.
     */
    private fun openAllTab(shown: String = titles.first()): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var list: RecyclerView? = null
        waitUntil {
            // Looked up again each round, since the fragment and its view can appear only after
            // the app has run.
            list = home.supportFragmentManager.fragments.filterIsInstance<AllFragment>().firstOrNull()?.view as? RecyclerView
            list?.let { texts(it).contains(shown) } == true
        }
        return home to list!!
    }

    @Test
    fun theAllTabListsTheServedArticles() {
        val (_, list) = openAllTab()

        // Keeps only texts that are served titles, so the titles' order is checked while other
        // rows' texts are ignored.
        assertEquals(titles, texts(list).filter { it in titles })
    }

    @Test
    fun theFirstCrossUseSlotsCouponShowsBeforeTheArticlesAndOpensItsPage() {
        val (home, list) = openAllTab()
        // The coupon comes from a separate request, /v1/crossUse/offer, so the list is awaited
        // again for its text.
        waitUntil { texts(list).contains("Coupon of the day") }
        assertEquals(listOf("Coupon of the day") + titles, texts(list).filter { it == "Coupon of the day" || it in titles })

        // The coupon row is the child whose only text is the coupon's; its first child takes the
        // tap.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it) == listOf("Coupon of the day") }
        (row as ViewGroup).getChildAt(0).performClick()

        // The coupon's served Url is the data of the started intent.
        assertEquals("https://coupon.invalid/1", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun pullToRefreshLoadsTheStreamAgain() {
        // Registered before home opens so onEvent counts its loads.
        EventBus.getDefault().register(this)
        val (_, list) = openAllTab()
        waitUntil { loadsDone == 1 }
        // Changed only after the first load has ended, so the first answer still carries the two
        // original titles.
        titles = listOf("Snow in Sapporo")

        // Posted on the same default bus the app's refresh listens on.
        EventBus.getDefault().post(RefreshEvent())

        // Requires the new title to be listed and the old one gone, so the list was replaced, not
        // appended to.
        waitUntil { texts(list).contains("Snow in Sapporo") && !texts(list).contains("Rain in Tokyo") }
    }

    @Test
    fun anArticleTapOpensTheArticleScreen() {
        val (home, list) = openAllTab()

        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("New station opens") }.performClick()

        val started = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, started.component!!.className)
        // New station opens is index 1 in titles, so entry serves it with content id c1 and
        // service id s1.
        assertEquals("c1", started.getStringExtra("content_id"))
        assertEquals("s1", started.getStringExtra("service_id"))
    }

    @Test
    fun aVideoArticlesRowOpensTheArticleScreen() {
        // Index 1, New station opens, is served with a movie block.
        videoIndex = 1
        val (home, list) = openAllTab()
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("New station opens") }
        // The article served with a movie is expected in a row of view type 60.
        assertEquals(60, list.getChildViewHolder(row).itemViewType)

        row.performClick()

        val started = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, started.component!!.className)
        assertEquals("c1", started.getStringExtra("content_id"))
    }

    @Test
    fun aVideoDigestsRowShowsItsTitleAndOpensTheDigest() {
        videoDigest = "Festival highlights"
        // Waits for the digest's title rather than the first article's, since the digest row is
        // what is checked.
        val (home, list) = openAllTab("Festival highlights")
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Festival highlights") }
        // The digest row's texts in order: its title, the author's name and the movie's time as
        // served.
        assertEquals(listOf("Festival highlights", "Digest News", "2:00"), texts(row))
        assertEquals(60, list.getChildViewHolder(row).itemViewType)

        row.performClick()

        val started = shadowOf(home).nextStartedActivity
        assertEquals("d1", started.getStringExtra("content_id"))
        // Opened from the digest row, the article screen gets article_start_from set to digest.
        assertEquals("digest", started.getStringExtra("article_start_from"))
    }

    @Test
    fun scrollToTopBringsTheListBackToItsFirstRow() {
        // 30 titles give enough rows that showing position 29 moves the first visible position
        // past 0, which the next wait checks.
        titles = (1..30).map { "Article $it" }
        val (home, list) = openAllTab()
        list.scrollToPosition(29)
        waitUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }

        // The scroll-to-top view is looked up in home, outside the list.
        home.findViewById<View>(R.id.scroll_to_top).performClick()

        waitUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
    }

    @Test
    fun notInterestedPutsThePlaceholderInTheArticlesPlaceWhoseUndoBringsItBack() {
        // The dislike bucket is stored in the bucket preferences before home opens.
        Preference(ApplicationProvider.getApplicationContext(), BucketService.NAME)
            .putString(AllTabDislikeBucket.NEGATIVE.experimentId, AllTabDislikeBucket.NEGATIVE.bucketId)
        EventBus.getDefault().register(this)
        val (home, list) = openAllTab()
        waitUntil { loadsDone == 1 } // a load ending after the dislike takes the disliked rows, placeholder too
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("New station opens") }

        // The tap opens a DislikeDialogFragment in the AllFragment's child fragment manager, found
        // below by its tag once its view exists.
        row.findViewById<View>(R.id.dislike).performClick()
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        var dialog: DislikeDialogFragment? = null
        waitUntil {
            dialog = fragment.childFragmentManager.findFragmentByTag("DislikeDialogFragment") as? DislikeDialogFragment
            dialog?.view != null
        }
        // The positive button confirms the dislike.
        dialog!!.requireView().findViewById<View>(R.id.positive).performClick()

        var undo: View? = null
        waitUntil {
            // The placeholder is the row holding sdl_cancel_button. The wait also needs the
            // disliked title gone and the other article still listed.
            undo = (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<View>(R.id.sdl_cancel_button) }
            undo != null && !texts(list).contains("New station opens") && texts(list).contains("Rain in Tokyo")
        }
        // Only the disliked article's content id, c1, is stored.
        assertEquals(listOf("c1"), DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds())

        undo!!.performClick()

        waitUntil { texts(list).contains("New station opens") }
        // Undo also removes the id from the stored dislikes.
        assertEquals(emptyList<String>(), DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds())
    }

    @Test
    fun theFollowModuleShowsEachThemesCardsAndACardTapOpensItsPage() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        Preference(context, BucketService.NAME).putString(FollowStockBucket.TARGET.experimentId, FollowStockBucket.TARGET.bucketId)
        // The follow cache is cleared, blocking until done, so home asks the server for the follow
        // answer below.
        FollowStockService(DomainRegistry.getInstance()).clearCache().blockingAwait()
        // Keys spliced into the theme and into each card's entry.
        val keys = """"fsbucket":"b","fsopti":"o","fsranktp":"r","fsinfo":"i""""
        // One followed theme, Baseball, with an article card and a game-score card, served at
        // /v1/follow/stock.
        followStock = """{"exist_more_followed_entity":false,"update_time":100,"fsbucket":"b","fspinfo":"i","entity":[{$keys,"fsretrtp":"t",
            "entity_id":"t1","name":"Baseball","image":{"url":"https://img.invalid/t1.png","width":1,"height":1},"update_time":100,
            "is_follow":true,"badge":false,"card":[
            {"type":"article","entry":{$keys,"article":{"content_id":"","title":"Giants win","service_id":"","media":{"id":"m","name":"Sports paper"},
              "publish_time":0,"score":1,"url":"https://news.invalid/giants","is_optimized_content":false,"has_video":false,"shannon_content_type":"article"}}},
            {"type":"sports_game_detail","entry":{$keys,"sports_game_detail":{"url":"https://score.invalid/g1","title":"Giants - Tigers",
              "sports_type":"npb","team1":{"name":"Giants","score":3},"team2":{"name":"Tigers","score":2},"publish_time":0,"status":"Final",
              "media_name":"Scores","original_id":"g1"}}}]}]}"""
        val (home, list) = openAllTab("Baseball")
        waitUntil { texts(list).containsAll(listOf("Baseball", "Giants win", "Sports paper", "Giants - Tigers", "Final")) }
        // Walks up from the view showing [text] inside the Baseball row to the first
        // StreamEntryView or FollowStockEntrySportsGameDetailView, which is the card.
        fun card(text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Baseball") }
            .let { row -> generateSequence(row.findViewWithText(text)) { it.parent as? View }.first { it is StreamEntryView || it is FollowStockEntrySportsGameDetailView } }

        card("Giants win").performClick()
        assertEquals("https://news.invalid/giants", shadowOf(home).nextStartedActivity.dataString)
        (card("Giants - Tigers") as ViewGroup).getChildAt(0).performClick()
        // The score card's first child opens the game's url.
        assertEquals("https://score.invalid/g1", shadowOf(home).nextStartedActivity.dataString)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Baseball") }.findViewWithText("Baseball").performClick()
        // Tapping the theme's name opens the follow screen.
        assertEquals(FollowActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    /** Home in the trend ranking's bucket, once its row shows; [tap] taps a text of the row. */
    private fun openTrendRanking(): Pair<HomeActivity, (String) -> Unit> {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        Preference(context, BucketService.NAME)
            .putString(AllTabTrendRankingBucket.TARGET.experimentId, AllTabTrendRankingBucket.TARGET.bucketId)
        // Entries show their 1-based rank before the text, so "Quake drill", served first, reads
        // "1. Quake drill".
        val (home, list) = openAllTab("News ranking")
        waitUntil { texts(list).containsAll(listOf("News ranking", "1. Quake drill", "3. Bridge reopens")) }
        // The row is looked up again on every tap, so a row rebuilt in the meantime is still
        // found.
        return home to { text -> (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("News ranking") }
            .findViewWithText(text).performClick() }
    }

    @Test
    fun theTrendRankingRowShowsTheServedSectionWhoseArticleAndReadMoreOpenTheirPages() {
        val (home, tap) = openTrendRanking()

        tap("1. Quake drill")
        // Waits with peek, which leaves the intent for nextStartedActivity to take.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val article = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // Quake drill is served with shannonContentId r0, the id the article screen gets.
        assertEquals("r0", article.getStringExtra("content_id"))
        // The read-more text is the app's string resource; its tap opens readMore's linkUrl.
        tap(home.getString(R.string.trend_ranking_read_more))
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals("https://trend.invalid/news", shadowOf(home).nextStartedActivity.dataString)
    }

    /** A read-more link to a stream tab opens that tab; one the logged-out user can't have opens the tab editor on it. */
    @Test
    fun aReadMoreTabLinkOpensItsTabNotTheBrowser() {
        // Set before home opens, so the trend answer carries this tab link.
        readMore = "yjand://tab?tab=sports"
        val (home, tap) = openTrendRanking()

        tap(home.getString(R.string.trend_ranking_read_more))

        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        // The tab editor's activity is started, not a browser intent.
        assertEquals(TabEditActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    /**
     * Read by trendRanking each time the server answers, so a test sets it before opening home; it
     * is volatile for the server's thread.
     */
    @Volatile private var readMore = "https://trend.invalid/news"
    /** The trend ranking (`v1/trend/ranking`): one news section of three optimized articles. */
    private val trendRanking get() = """{"results":[{"type":"news","title":"News ranking","updatedText":"10:00","readMore":{"linkUrl":
        "$readMore","logParams":{"custom":[]}},"ranking":[${listOf("Quake drill", "Rail strike", "Bridge reopens")
        .mapIndexed { i, text -> """{"text":"$text","subText":"cp","imageUrl":null,"linkUrl":"https://news.invalid/r$i","isAscending":null,
            "retweetCount":null,"likesCount":null,"shannonServiceId":"s","shannonContentId":"r$i","isOptimizedContent":true,
            "logParams":{"custom":[]}}""" }.joinToString(",")}]}]}"""

    /**
     * Collects the views under this one whose text matches, through View.findViewsWithText;
     * first() fails if there are none.
     */
    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
}
