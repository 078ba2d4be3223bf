/*
 * Keeps one page through ReadItLaterProvider, opens ReadItLaterActivity and waits for the
 * background threads to fill its list. It then clicks the first row and checks that
 * BrowserActivity starts on the page's url, and that the bookmark store later marks the same
 * article read. The url carries System.nanoTime(), so an entry left by another run cannot match.
 */
package jp.co.weltalin.android.yjtop2.readItLater.ui

import android.os.Looper
import android.widget.ListView
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.provider.YJADataBookmarkStore
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle
import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The older read-it-later list: a kept page is listed by the data service and opens in the browser screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReadItLaterActivityTest {

    /** Waits until the data service's threads have made [read] answer. */
    private fun <T : Any> await(read: () -> T?): T = waitFor { shadowOf(YJABackgroundHandler.getLooper()).idle(); read() }

    @Test
    fun aKeptPageIsListedAndOpensInTheBrowser() {
        val url = "https://news.example/later/${System.nanoTime()}"
        ReadItLaterProvider.addReadItLaterArticle("あとで読む記事", url, null)
        // Idling the background looper runs the queued add before the provider is cleared and the
        // screen loads its list.
        shadowOf(YJABackgroundHandler.getLooper()).idle()
        ReadItLaterProvider.clear()

        val screen = Robolectric.buildActivity(ReadItLaterActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(android.R.id.list)
        // The wait ends only when the adapter holds more than one entry and its first item has the
        // newly kept url, so an older list state is not mistaken for the result.
        val article = await { (list.adapter.takeIf { it.count > 1 }?.getItem(0) as ReadItLaterArticle?)?.takeIf { it.url == url } }
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals("あとで読む記事", article.title)

        list.performItemClick(row, 0, 0)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertEquals(url, opened.dataString)
        // The read mark is written in the background, so the store is polled until the entry with
        // the same id shows isAlreadyRead, and the wait itself is the assertion.
        await { (YJADataBookmarkStore.getBookmarks("20") as List<ReadItLaterArticle>).firstOrNull { it.id == article.id && it.isAlreadyRead } }
    }
}
