/*
 * Feeds hand-built XML media feeds through YJASaxMediafeedHandler with the JDK's SAX parser. It
 * checks what lands in YJADataArticleStore and in the application's broadcast intents. The parse
 * helper wraps one section id, a success flag and one Article element per title into a ResultSet;
 * the tests then read the store back by section id. Stored articles stay between parse calls
 * within one test, and the second half of the first test relies on that.
 */
package jp.co.weltalin.android.yjtop.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory

/** The old media feed: a section that answers success has its articles stored and announced; a failed one keeps its articles. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJASaxMediafeedHandlerTest {

    /**
     * Each title becomes an Article with a description, a URL built from the title and a fixed
     * PubDate. image is raw XML placed inside every article and is empty by default.
     */
    private fun parse(sectionId: Int, success: Int, vararg titles: String, image: String = "") {
        val articles = titles.joinToString("") {
            "<Article><Title>$it</Title><Description>text of $it</Description><Url>http://n.example/$it</Url>$image" +
                "<Option><PubDate>2026-12-17 10:00</PubDate></Option></Article>"
        }
        // success goes into IsSuccess as given; the tests pass 1 or 0.
        val feed = "<ResultSet><Result><Section><Id>$sectionId</Id></Section><Process><IsSuccess>$success</IsSuccess></Process>" +
            "<ArticleList>$articles</ArticleList></Result></ResultSet>"
        // The platform's Expat parser (android.util.Xml) has no native part on this host: the JDK's SAX parser reads it.
        SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser()
            .parse(InputSource(StringReader(feed)), YJASaxMediafeedHandler())
    }

    @Test
    fun aSuccessfulSectionsArticlesAreStoredAndAnnouncedAFailedOneKeepsThem() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        parse(20, 1, "one&lt;br /&gt;(c) A", "two")
        val stored = YJADataArticleStore.getMediafeedArticles(20)
        assertEquals(listOf("one", "two"), stored.map { it.title })
        // The URL and PubDate are checked on the second article, whose URL comes from the plain
        // title two.
        assertEquals(listOf("(c) A", "http://n.example/two", "2026-12-17 10:00"), listOf(stored[0].copyright, stored[1].url, stored[1].pubDate))
        // last() takes the most recent broadcast, the one sent for section 20 by this parse.
        val announced = shadowOf(app).broadcastIntents.last()
        // getIntExtra falls back to 0, so a broadcast without the section id fails the comparison
        // with 20.
        assertEquals("jp.co.weltalin.android.yjtop.ACTION_CHANGE" to 20, announced.action to announced.getIntExtra("EXTRA_SECTION_ID", 0))

        // IsSuccess 0 must leave the two earlier articles in place, and article three is not
        // stored.
        parse(20, 0, "three")
        assertEquals(listOf("one", "two"), YJADataArticleStore.getMediafeedArticles(20).map { it.title })
    }

    @Test
    fun anArticlesImageKeepsItsWidthAndHeight() {
        // A separate section id, 21, keeps this test's read apart from section 20.
        parse(21, 1, "one", image = "<Image><Url>http://n.example/one.png</Url><Width>120</Width><Height>90</Height></Image>")
        val stored = YJADataArticleStore.getMediafeedArticles(21).single()
        // Width and height arrive as the texts 120 and 90 and must come back as numbers.
        assertEquals(listOf(120, 90), listOf(stored.imageWidth, stored.imageHeight))
    }
}
