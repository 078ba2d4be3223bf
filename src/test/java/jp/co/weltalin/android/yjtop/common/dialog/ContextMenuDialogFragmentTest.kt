/*
 * Tests the news article context menu: the dialog fragment is created from NewsShareData and shown
 * through the activity's fragment manager, and each row starts an activity built from that data.
 * The share row starts a chooser that wraps an ACTION_SEND carrying the article URL and then
 * dismisses the dialog. The post row opens a view intent whose query holds the title with the
 * source name, and the URL.
 */
package jp.co.weltalin.android.yjtop.common.dialog

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ContextMenuDialogFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun showMenu(title: String, url: String, cpName: String?): ContextMenuDialogFragment {
        val dialog = ContextMenuDialogFragment.newInstance(ContextMenuDialogFragment.NewsShareData(title, url, cpName))
        dialog.show(activity.supportFragmentManager, "ContextMenuDialogFragment")
        // Runs the show transaction now so that the dialog exists before requireDialog() is
        // called.
        activity.supportFragmentManager.executePendingTransactions()
        return dialog
    }

    @Test
    fun shareHandsTheArticleUrlToTheShareSheetAndCloses() {
        val dialog = showMenu("Rain tomorrow", "https://news.portal.example/a/1", "Weather News")

        dialog.requireDialog().findViewById<android.view.View>(R.id.news_article_context_menu_share).performClick()
        // Idles the looper so that the dismissal the click caused has completed before isAdded is
        // checked.
        ShadowLooper.idleMainLooper()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, so the URL is read from that
        // inner intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://news.portal.example/a/1", send.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun postToXCarriesTheTitleWithItsSourceAndTheUrl() {
        val dialog = showMenu("Rain tomorrow", "https://news.portal.example/a/1", "Weather News")

        dialog.requireDialog().findViewById<android.view.View>(R.id.news_article_context_menu_twitter).performClick()

        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        val uri: Uri = view.data!!
        // The source name is put after the title inside full-width parentheses, with no space
        // between them.
        assertEquals("Rain tomorrow（Weather News）", uri.getQueryParameter("text"))
        assertEquals("https://news.portal.example/a/1", uri.getQueryParameter("url"))
    }
}
