/*
 * Composes the remind balloon in a bare activity and counts its onView calls while a mutable title
 * forces it to recompose. settle idles the main looper and draws the decor view into a bitmap
 * three times, so composition, layout and drawing run under native graphics. After the title
 * changes, the new text must be shown and the count must still be 1.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The assist tab's remind balloon: one appearance is one view, however often it is composed again */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoticeBalloonRemindTest {

    @Test
    fun aRemindComposedAgainIsViewedOnce() {
        var views = 0
        // Held in compose state, so assigning a new value recomposes the balloon with the same
        // ids.
        val title = mutableStateOf("Rain tonight")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            NoticeBalloonRemind(
                imageUrl = "", title = title.value, text = "Take an umbrella", isBalloon = true, url = "",
                scenarioId = 1, offerId = 2, aggregateId = 3, onView = { views++ }, onClick = {}
            )
        }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps the bitmap at least 1×1, since createBitmap rejects a zero width
        // or height before the first layout.
        fun settle() = repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        }
        settle()
        // Changes only the title; the scenario, offer and aggregate ids stay the same across the
        // recomposition.
        title.value = "Rain until morning"
        settle()

        assertTrue(ComposeNodes.texts(root).contains("Rain until morning"))
        // Two settles and one recomposition still give a single view.
        assertEquals(1, views)
    }
}
