/*
 * Checks the dislike placeholder row: a NORMAL and a MIDDLE holder get the same parent, the cancel
 * button's click is counted, then both receive the same pair of container calls.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import jp.co.weltalin.android.yjtop.R

/** The row left for a disliked item offers to cancel; each container setter moves only the container of its own shape. */
@RunWith(RobolectricTestRunner::class)
class QuriosityDislikeViewHolderTest {

    @Test
    fun theDislikeRowCancelsAndKeepsItsShape() {
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val normal = QuriosityDislikeViewHolder.create(parent, QuriosityDislikeViewHolder.LayoutType.NORMAL)
        val middle = QuriosityDislikeViewHolder.create(parent, QuriosityDislikeViewHolder.LayoutType.MIDDLE)
        var cancelled = 0
        normal.setOnCancelClickListener { cancelled++ }

        normal.itemView.findViewById<View>(R.id.sdl_cancel_button).performClick()
        // Both shapes receive identical calls, so the differing sdl_container visibility asserted
        // below comes from the layout type alone.
        listOf(normal, middle).forEach {
            it.setFullHeightContainerVisibility(false)
            it.setWrapContainerVisibility(true)
        }

        // Exactly one cancel was reported for one button click.
        assertEquals(1, cancelled)
        assertEquals(View.VISIBLE, normal.itemView.findViewById<View>(R.id.sdl_container).visibility)
        assertEquals(View.GONE, middle.itemView.findViewById<View>(R.id.sdl_container).visibility)
    }
}
