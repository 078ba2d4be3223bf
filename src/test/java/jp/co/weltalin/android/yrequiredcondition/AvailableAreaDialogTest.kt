/*
 * Shows AvailableAreaDialog from a FragmentActivity and checks its positive button. A valid URL in
 * the config makes that button open the URL in a view intent and close the dialog. A URL that
 * doesn't parse leaves no visible button.
 */
package jp.co.weltalin.android.yrequiredcondition

import android.app.AlertDialog
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yrequiredcondition.config.AvailableAreaCheckConfiguration.AlertConfig
import jp.co.weltalin.android.yrequiredcondition.view.AvailableAreaDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AvailableAreaDialogTest {

    /**
     * Returns the host activity, whose started intents are checked, together with the dialog the
     * fragment built.
     */
    private fun show(config: AlertConfig): Pair<FragmentActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AvailableAreaDialog.newInstance(config)
        fragment.show(activity.supportFragmentManager, "area")
        // Runs the show transaction now, so fragment.dialog exists on return.
        activity.supportFragmentManager.executePendingTransactions()
        // Lets main-looper work posted while showing finish before the dialog is checked.
        ShadowLooper.idleMainLooper()
        return activity to fragment.dialog as AlertDialog
    }

    @Test
    fun buttonOpensTheAreaPageAndClosesTheDialog() {
        val (activity, dialog) = show(AlertConfig("title", "message", false, "https://area.example/error.html"))
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://area.example/error.html", opened.dataString)
        // The click both starts the activity and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun invalidUrlGivesNoButton() {
        val (_, dialog) = show(AlertConfig(null, null, true, "not a url"))
        // Passes when getButton returns null or the button is there but not visible.
        assertNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.takeIf { it.visibility == android.view.View.VISIBLE })
    }
}
