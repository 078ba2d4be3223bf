/*
 * Robolectric tests of AddItemActivity, started for a page while no login is stored. The first
 * test checks the login prompt's message, then checks that confirming it leaves the page's title
 * and url as the bookmark preference's pending item. The second test checks that recreating the
 * activity leaves exactly one login dialog fragment. tearDown stops the Koin context after each
 * test.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddItemActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun addingAPageWhileLoggedOutAsksToLogInAndKeepsThePage() {
        val intent = AddItemActivity.createIntent(RuntimeEnvironment.getApplication(), "Example", "https://example.jp/", false)
        Robolectric.buildActivity(AddItemActivity::class.java, intent).setup()
        // Idling the main looper runs the work the activity posted, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ブックマークに追加するにはログインしてください", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val pending = DomainRegistry.getInstance().preferenceRepositories.bookmark().getPendingItem()
        // Only the first two values of the pending item are compared, as one pair, so title and
        // url are checked in a single assertion.
        assertEquals("Example" to "https://example.jp/", pending.first to pending.second)
    }

    @Test
    fun turningTheDeviceWhileLoggedOutKeepsASingleLoginDialog() {
        val intent = AddItemActivity.createIntent(RuntimeEnvironment.getApplication(), "Example", "https://example.jp/", false)
        val controller = Robolectric.buildActivity(AddItemActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // recreate restores saved fragments, so a count of 2 here would mean the activity added a
        // second dialog on top of the restored one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "login_dialog" })
    }
}
