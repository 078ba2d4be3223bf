/*
 * Tests the saved-article screen, which reads a JSON file named after the article id in the app's
 * files/cache directory and builds the title, the description and the groups of links from it.
 * Each test writes its file before opening the screen; with no file for the id the screen finishes
 * during setup. The voice-search callback is driven directly, and the test checks both the search
 * results intent and the query history read back through SearchService over DomainRegistry.
 */
package jp.co.weltalin.android.yjtop.cache

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.voice.VoiceSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The saved-article screen: opened by an article id it shows the saved article; its voice search opens the results. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CacheActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The timestamp is a fixed value; these tests check only that the screen opens with it, and
     * aCategoryOpensItsOwnScreen checks that it is passed through.
     */
    private fun open(articleId: String) = Robolectric.buildActivity(
        CacheActivity::class.java,
        Intent(app, CacheActivity::class.java).putExtra("topics_article_id", articleId).putExtra("topics_timestamp", 1_700_000_000_000L),
    ).setup().get()

    @Test
    fun showsTheSavedArticleAndOpensItsLinksInTheBrowser() {
        // The file is "<article id>.json" under filesDir/cache; mkdirs is needed because a fresh
        // app has no such directory.
        File(app.filesDir, "cache").apply { mkdirs() }.resolve("a1.json").writeText(
            """{"title":{"text":"Rain tomorrow","url":"https://news.example/a1"},"description":"Take an umbrella.",
            "links":[{"title":"Links","links":[{"title":"Radar","url":"https://radar.example/"}]}]}"""
        )
        val screen = open("a1")

        assertEquals("Rain tomorrow", screen.findViewById<TextView>(R.id.cache_content_title).text.toString())
        assertEquals("Take an umbrella.", screen.findViewById<TextView>(R.id.content_description).text.toString())
        val section = screen.findViewById<LinearLayout>(R.id.container_list)
        // Each entry of "links" becomes one group view, in order; child 0 of the container is the
        // first group.
        val group = section.getChildAt(0) as CacheRelatedLinkView
        assertEquals("Links", group.findViewById<TextView>(R.id.caret).text.toString())
        // Child 0 of the group is its header, so child 1 is the first link, "Radar", which opens
        // in the browser with its url as data.
        group.getChildAt(1).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertEquals("https://radar.example/", opened.dataString)
    }

    @Test
    fun theHeadersVoiceButtonAsksForTheMicrophoneFirst() {
        File(app.filesDir, "cache").apply { mkdirs() }.resolve("a2.json").writeText("""{"title":{"text":"Sun","url":"https://news.example/a2"}}""")
        val screen = open("a2")

        // The voice button in the action bar first asks for RECORD_AUDIO and nothing else.
        screen.supportActionBar!!.customView.findViewById<View>(R.id.btnEdit).performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun withoutASavedArticleTheScreenCloses() {
        assertTrue(open("missing").isFinishing)
    }

    @Test
    fun aCategoryOpensItsOwnScreen() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The category "sports" selects a screen class of its own; the article id and timestamp
        // travel as the same extras open() sets.
        CacheActivity.open(from, "a1", "sec1", "sports", 5L)

        val intent = shadowOf(from).nextStartedActivity
        assertEquals(CacheActivitySports::class.java.name, intent.component?.className)
        assertEquals("a1", intent.getStringExtra("topics_article_id"))
        assertEquals(5L, intent.getLongExtra("topics_timestamp", 0L))
    }

    @Test
    fun aVoiceQueryOpensTheSearchAndIsKeptInTheHistory() {
        // The callback does not need a saved article, so a missing one is used even though the
        // screen is finishing.
        val screen = open("missing")
        screen.SearchCallback(screen).onQuerySubmitted(VoiceSearch(screen), "weather", Bundle())

        val results = Uri.parse(shadowOf(screen).nextStartedActivity.dataString)
        assertEquals("weather", results.getQueryParameter("p"))
        // The "fr" parameter marks a voice search from this screen; "p" carries the spoken query
        // as is.
        assertEquals("yjapp3_and_yjvoice_tpcache", results.getQueryParameter("fr"))
        val history = SearchService(DomainRegistry.getInstance()).getHistories().blockingGet()
        // The history holds exactly this query, so it starts empty for each test.
        assertEquals(listOf("weather"), history.map { it.query })
    }

    @Test
    fun aVoiceQueryIsNotKeptWhenTheHistoryIsOff() {
        // With history off, the query still opens the results in the browser, but nothing is
        // stored.
        DomainRegistry.getInstance().preferenceRepositories.search().setHistoryEnabled(false)
        val screen = open("missing")
        screen.SearchCallback(screen).onQuerySubmitted(VoiceSearch(screen), "weather", Bundle())

        assertEquals(BrowserActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(SearchService(DomainRegistry.getInstance()).getHistories().blockingGet().isEmpty())
    }
}
