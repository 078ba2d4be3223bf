/*
 * Tests the clipboard suggestion view: an observer watches the clipboard and fills the view
 * whenever the copied text changes. Copied text that is an address is offered to be opened, and
 * any other text is offered as a search; tapping starts the browser either with that address or
 * with a search address built from the text.
 */
package jp.co.weltalin.android.yjtop.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClipboardSearchViewTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val view = ClipboardSearchView(activity).also { activity.setContentView(it) }

    /**
     * A new observer must start listening before the clip is set, or the change would go unseen;
     * idling the main looper then delivers the clipboard callback to the view.
     */
    private fun copy(text: String) {
        val observer = ClipboardObserver(activity, view)
        observer.startListening()
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("copied", text))
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun copiedUrlIsOfferedAndOpensInTheBrowser() {
        copy("https://news.portal.example/a/1")

        // The view is hidden until something is copied and becomes visible once it has text to
        // offer.
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("コピーしたURLを開く", text(R.id.clipboard_search_title))
        assertEquals("https://news.portal.example/a/1", text(R.id.clipboard_search_text))

        view.findViewById<View>(R.id.clipboard_search_text_container).performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertEquals(Uri.parse("https://news.portal.example/a/1"), opened.data)
    }

    @Test
    fun copiedWordIsOfferedAsASearchOfIt() {
        // The tab in the copied text becomes a space in the search query: "rain\ttomorrow" is
        // searched as "rain tomorrow".
        copy("rain\ttomorrow")

        assertEquals("コピーしたテキストで検索", text(R.id.clipboard_search_title))
        view.findViewById<View>(R.id.clipboard_search_text_container).performClick()

        val searched = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("rain tomorrow", searched.getQueryParameter("p"))
        // Only the end of "fr" is checked; the "_clpbrd" suffix marks a search that started from
        // the clipboard.
        assertEquals(true, searched.getQueryParameter("fr")!!.endsWith("_clpbrd"))
    }
}
