/*
 * Feeds the old parsers hand-written JSON and XML and reads back what the providers list from the
 * old data store. After each parse, a test calls the provider's change method before reading its
 * lists. The notice tests build their Home entries with notice() and show how the type and the
 * presence of both images decide whether an entry is a plain notice, an image campaign or a
 * campaign top. The batch test points TaskApiJob at a MockWebServer through a system property. It
 * then waits on the background looper for the teams to appear.
 */
package jp.co.weltalin.android.yjtop2.provider

import jp.co.weltalin.android.toptab.pim.model.NPBTeam
import jp.co.weltalin.android.toptab.pim.parser.NPBTeamParser
import jp.co.weltalin.android.toptab.pim.provider.NPBTeamProvider
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.model.CloseupArticle
import jp.co.weltalin.android.yjtop2.model.NoticeArticle
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle
import jp.co.weltalin.android.yjtop2.parser.QuriosityJsonParser
import jp.co.weltalin.android.yjtop2.parser.TopappCloseupJsonParser
import jp.co.weltalin.android.yjtop2.parser.TopappNoticeJsonParser
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.io.BufferedInputStream

/** The older generations' feeds: parsed into the old data store and listed from it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldDataStoreTest {

    /**
     * Every notice gets a big image, and the small image is added only when small is true, so
     * notice(3, 4, false) has a big image and no small one.
     */
    private fun notice(id: Int, type: Int, small: Boolean) = """
        {"Id":$id,"Title":"notice $id","Url":"http://127.0.0.1/$id","Rd":{"Url":"http://127.0.0.1/rd/$id"},"Type":$type,
         "BigImage":{"Url":"http://127.0.0.1/big$id.png","Width":320,"Height":100}
         ${if (small) ""","SmallImage":{"Url":"http://127.0.0.1/small$id.png","Width":80,"Height":25}""" else ""}}"""

    @Test
    fun homeNoticesAreStoredAndSplitIntoNoticesAndCampaigns() {
        // Three notices: id 1 of type 1 and id 2 of type 3, both with both images, and id 3 of
        // type 4 without its small image.
        TopappNoticeJsonParser.parse(
            """{"ResultSet":{"Result":{"Home":[${notice(1, 1, true)},${notice(2, 3, true)},${notice(3, 4, false)}]}}}"""
        )
        NoticeProvider.changeNoticeArticles()

        // A campaign needs both images; the one without its small image is a plain notice.
        assertEquals(listOf(1, 3), NoticeProvider.getNoticeArticles().map { (it as NoticeArticle).id })
        // Only notice 2 comes back as an image campaign, while ids 1 and 3 stay in the plain
        // notice list in their feed order.
        assertEquals(listOf("notice 2"), NoticeProvider.getImageCampaignArticles().map { (it as NoticeArticle).title })
        // Notice 3 has type 4 but lacks its small image, so here nothing becomes a campaign top,
        // unlike the type 4 notice with both images in the next test.
        assertEquals(0, NoticeProvider.getImageCampaignTopArticles().size)
        // Both images are kept only when both are given.
        assertEquals("", (NoticeProvider.getNoticeArticles()[1] as NoticeArticle).bigImageUrl)
    }

    @Test
    fun clearedNoticesLeaveNoCampaignTopBehind() {
        // A type 4 notice with both images is the one case in these tests that yields a campaign
        // top.
        TopappNoticeJsonParser.parse("""{"ResultSet":{"Result":{"Home":[${notice(4, 4, true)}]}}}""")
        NoticeProvider.changeNoticeArticles()
        assertEquals(1, NoticeProvider.getImageCampaignTopArticles().size)

        // clear() must empty the campaign top list as well as the notices.
        NoticeProvider.clear()
        assertEquals(0, NoticeProvider.getImageCampaignTopArticles().size)
    }

    @Test
    fun quriosityArticlesAreListedWhenOneHasNoDate() {
        // One entry has a published date and the other has none, and only the dated one is listed,
        // so the undated entry neither stops the parse nor shows up.
        QuriosityJsonParser.parse(
            """{"entry":[{"articleID":"1","title":"dated","published":"2026-01-01 12:00:00","score":"2"},""" +
                """{"articleID":"2","title":"undated","score":"1"}]}"""
        )
        QuriosityProvider.changeQuriosityArticles()
        assertEquals(listOf("dated"), QuriosityProvider.getQuriosityArticles().map { (it as QuriosityArticle).title })
    }

    @Test
    fun baseballTeamsAreReadFromTheirResultsAndANamelessTeamIsAnError() {
        // The first team has a nested Home element with its own Id of 9, yet the parsed id must
        // still be the Result-level 1.
        val xml = "<ResultSet><Result><Id>1</Id><Name>Lions</Name><Home><Id>9</Id></Home></Result>" +
            "<Result><Id>2</Id><Name>Hawks</Name></Result></ResultSet>"
        val teams = NPBTeamParser.parse(BufferedInputStream(xml.byteInputStream())).map { it as NPBTeam }
        assertEquals(listOf(1 to "Lions", 2 to "Hawks"), teams.map { it.id to it.name })

        // A Result with an Id but no Name makes the parse throw instead of yielding a team with a
        // missing name.
        assertThrows(Exception::class.java) {
            NPBTeamParser.parse(BufferedInputStream("<ResultSet><Result><Id>3</Id></Result></ResultSet>".byteInputStream()))
        }
    }

    @Test
    fun aBatchUpdateWithTheCentralLeaguesSectionStoresItsTeams() {
        val server = MockWebServer()
        // The job's feed requests go to the mock server through this property, and the finally
        // block clears it and shuts the server down even if an assertion fails.
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
        server.enqueue(MockResponse().setBody("<ResultSet><Result><Id>1</Id><Name>Lions</Name></Result></ResultSet>"))
        try {
            DataUpdaterService.performSectionIds(listOf(-10010))
            // Each round idles the background looper and then reads the central list, and takeIf
            // turns an empty list into null so the wait keeps going until teams are stored.
            val teams = waitFor { shadowOf(YJABackgroundHandler.getLooper()).idle(); NPBTeamProvider.getCentral().takeIf { it.isNotEmpty() } }
            assertEquals(listOf("Lions"), teams.map { (it as NPBTeam).name })
        } finally {
            System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
            server.shutdown()
        }
    }

    @Test
    fun closeUpIsStoredWithItsReadArticlesMarkedAndANonObjectResultEmptiesIt() {
        TopappCloseupJsonParser.parse(
            """{"ResultSet":{"Result":{"Text":"Today","Image":{"Text":"pic","Url":"http://127.0.0.1/p.png","LinkUrl":"http://127.0.0.1/p"},""" +
                """"Article":[{"Text":"one","LinkUrl":"http://127.0.0.1/1"},{"Text":"two","LinkUrl":"http://127.0.0.1/2"}]}}}"""
        )
        // The close-up is loaded, the second article is marked read, the background looper is
        // idled so the mark is written, and the list is loaded again so it reflects the mark.
        CloseupProvider.changeCloseupArticles()
        CloseupProvider.setAlreadyRead("http://127.0.0.1/2")
        shadowOf(YJABackgroundHandler.getLooper()).idle()
        CloseupProvider.changeCloseupArticles()

        val list = CloseupProvider.getCloseupArticles().map { it as CloseupArticle }
        // The list flattens the result in order: the Text heading, then the Image, then each
        // Article, and only the image entry carries an imageUrl.
        assertEquals(listOf("Today", "pic", "one", "two"), list.map { it.title })
        assertEquals(listOf(null, "http://127.0.0.1/p.png", null, null), list.map { it.imageUrl })
        // Only the second article, the one marked read, has isAlreadyRead set.
        assertEquals(listOf(false, false, false, true), list.map { it.isAlreadyRead })

        // A Result that is an array rather than an object leaves the close-up list empty after the
        // next change call.
        TopappCloseupJsonParser.parse("""{"ResultSet":{"Result":[]}}""")
        CloseupProvider.changeCloseupArticles()
        assertEquals(0, CloseupProvider.getCloseupArticles().size)
    }
}
