/*
 * Opens a find-in-page fragment over a BrowserActivity and checks its result bar. A match count is
 * fed in through the fragment's find controller, as the page's WebView would report it. Next and
 * previous then step the current number with wrap-around, and closing clears both the controller
 * and the typed keyword.
 */
package jp.co.weltalin.android.yjtop.browser

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowserFindInPageFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun typedKeywordShowsMatchesAndNextPreviousWrapAround() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(
            BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://www.portal.example/")
        ).setup().get()
        val fragment = BrowserFindInPageFragment()
        // commitNow adds the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        // Reads a view's text by id from the fragment's layout.
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        view.findViewById<EditText>(R.id.find_edit_text).setText("portal")
        // The page's WebView reports its matches: the first of three is active.
        fragment.findController!!.onFindResultReceived(0, 3, true)

        // Once a result with matches arrives, the result container is shown with the total and the
        // active match's number, counted from 1.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.find_result_container).visibility)
        assertEquals("3", text(R.id.find_matches))
        assertEquals("1", text(R.id.find_current_number))
        assertTrue(view.findViewById<View>(R.id.find_next_button).isEnabled)

        view.findViewById<View>(R.id.find_next_button).performClick()
        assertEquals("2", text(R.id.find_current_number))
        view.findViewById<View>(R.id.find_previous_button).performClick()
        // Two previous steps from match 2 go 2 → 1 → 3: stepping back from the first match wraps
        // to the last of the three.
        view.findViewById<View>(R.id.find_previous_button).performClick()
        assertEquals("3", text(R.id.find_current_number))

        // Closing drops the controller and empties the keyword field.
        fragment.closeFindInPage()
        assertNull(fragment.findController)
        assertEquals("", text(R.id.find_edit_text))
    }
}
