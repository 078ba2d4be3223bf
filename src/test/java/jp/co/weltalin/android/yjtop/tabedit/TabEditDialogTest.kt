/*
 * Shows TabEditDialogFragment twice through showIfAbsent on a bare FragmentActivity and checks
 * that only one instance exists. It then moves the dialog to its loaded and success states and
 * checks that the activity finishes after 2000 ms and not before.
 */
package jp.co.weltalin.android.yjtop.tabedit

import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.tabedit.fragment.TabEditDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TabEditDialogTest {

    @Test
    fun savedTabsShowSuccessThenCloseTheEditor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        TabEditDialogFragment.showIfAbsent(manager)
        // Running pending transactions adds the first dialog, so the second request can find it.
        manager.executePendingTransactions()
        // A second request while it shows stacks no second dialog.
        TabEditDialogFragment.showIfAbsent(manager)
        manager.executePendingTransactions()
        assertEquals(1, manager.fragments.count { it is TabEditDialogFragment })

        val dialog = manager.findFragmentByTag("TabEditDialogFragment") as TabEditDialogFragment
        dialog.showLoadedState()
        dialog.showSuccessAndScheduleClose()
        // 1999 ms leaves the activity running; the next 1 ms reaches 2000, and by then the
        // scheduled close has finished the activity.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }
}
