/*
 * Drives the download dialog shown as a child of a host fragment, with a title and two listeners
 * set through its builder. A dialog lives in its own window rather than in the activity's view
 * tree, so its Compose content is searched across every window root. Clicking the download label
 * must call only the download listener and remove the dialog from the host's child fragment
 * manager.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadDialogFragmentTest {

    @Test
    fun choosingDownloadClosesTheDialogAndReachesTheHostsListener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Fragment(R.layout.activity_browser)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val chosen = mutableListOf<String>()

        DownloadDialogFragment.Builder(host)
            .setTitle("report.pdf")
            .setDownloadClickListener { chosen += "download" }
            .setOpenClickListener { chosen += "open" }
            .build()
            .show(host.childFragmentManager, "TagDownloadDialog")
        // show only queues a transaction; idling the main looper runs it and creates the dialog
        // window before the roots are searched.
        shadowOf(Looper.getMainLooper()).idle()

        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.mapNotNull { global.getRootView(it) }
        assertTrue(roots.any { ComposeNodes.texts(it).contains("report.pdf") })
        assertTrue(roots.any { ComposeNodes.click(it, "ダウンロード") })
        // Dismissal is posted as well, so this idle must run before the listener list and the
        // fragment lookup are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("download"), chosen)
        assertNull(host.childFragmentManager.findFragmentByTag("TagDownloadDialog"))
    }
}
