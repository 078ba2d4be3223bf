/*
 * Shows the location error dialog for ErrorType.EXIST over a browser activity. It checks the title
 * and message against the string resources for that type and checks that the icon view is GONE. It
 * then confirms that tapping the positive button dismisses the dialog.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationErrorDialogFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun preciseLocationErrorExplainsItselfWithoutIconAndClosesOnOk() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(
            BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://weather.portal.example/")
        ).setup().get()

        LocationErrorDialogFragment.newInstance(LocationErrorDialogFragment.ErrorType.EXIST)
            .show(activity.supportFragmentManager, "location_register_unavailable_dialog")
        // show only queues a fragment transaction; idling runs it, so findFragmentByTag finds the
        // fragment and requireDialog has a dialog to return.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("location_register_unavailable_dialog")
            as LocationErrorDialogFragment).requireDialog()

        assertEquals(context.getString(R.string.location_permission_need_exist_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(context.getString(R.string.location_permission_need_exist), dialog.findViewById<TextView>(R.id.message).text.toString())
        // GONE rather than INVISIBLE, so the hidden icon also takes no room in the dialog layout.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.icon).visibility)

        dialog.findViewById<View>(R.id.positive_button).performClick()
        // Dismissal is posted too; without this idle the tag would still resolve and assertNull
        // would fail.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("location_register_unavailable_dialog"))
    }
}
