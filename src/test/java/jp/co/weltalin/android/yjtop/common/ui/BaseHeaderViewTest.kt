/*
 * A single Robolectric test builds a BaseHeaderView from the application context and checks,
 * through its view binding, how applyHeaderStyle and updateQueryButtons change the views. The same
 * BrowserReload style is applied twice: once with no kisekae id stored, and once after an id is
 * written to the registry's kisekae preference. This shows that the stored id, not the style
 * argument, decides the frame colour and whether the border is touched. The query buttons are then
 * switched by a non-empty query and by an empty one.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BaseHeaderViewTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theReloadStyleFollowsTheKisekaeAndTypingSwapsTheButtons() {
        val header = BaseHeaderView(context)
        // Running inside the binding lets the asserts name the header's views directly.
        with(header.headerBinding) {
            header.applyHeaderStyle(BaseHeaderView.HeaderStyle.BrowserReload)
            assertFalse(headerSearchFrameBorder.isVisible)
            assertEquals(ContextCompat.getColor(context, R.color.bg_gray), headerSearchFrame.cardBackgroundColor.defaultColor)

            // Under a kisekae the frame turns white and its border is left as it is.
            DomainRegistry.getInstance().kisekaePreference.putString(KisekaeSettings.KEY_ID, "1234_sakura")
            // The border is forced visible before the second call, so the following assert shows
            // that the kisekae path leaves it alone rather than setting it.
            headerSearchFrameBorder.isVisible = true
            header.applyHeaderStyle(BaseHeaderView.HeaderStyle.BrowserReload)
            assertTrue(headerSearchFrameBorder.isVisible)
            assertEquals(ContextCompat.getColor(context, R.color.bg_white), headerSearchFrame.cardBackgroundColor.defaultColor)

            // With a non-empty query, the delete button shows and both the mic and the camera
            // hide.
            header.updateQueryButtons("weather")
            assertTrue(searchHeaderDeleteButton.isVisible && !headerSearchBoxMic.isVisible && !headerSearchBoxCamera.isVisible)
            // An empty query reverses it: the delete button hides and the mic and camera show
            // again.
            header.updateQueryButtons("")
            assertTrue(!searchHeaderDeleteButton.isVisible && headerSearchBoxMic.isVisible && headerSearchBoxCamera.isVisible)
        }
    }
}
