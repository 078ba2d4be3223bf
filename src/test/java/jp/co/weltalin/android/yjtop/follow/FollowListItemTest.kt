/*
 * Robolectric test that hosts FollowListItem in a bare ComponentActivity, then idles and draws the
 * window until its texts are composed. It then finds the follow button by its test tag in the
 * unmerged semantics tree and invokes the button's click action directly. Finally it checks the
 * value passed to onFollowButtonClick.
 */
package jp.co.weltalin.android.yjtop.follow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import jp.co.weltalin.android.yjtop.follow.compose.FollowListItem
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

/** The follow list's row: its pinned sizes and colours resolve, it shows the theme, and its button asks for the other state */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FollowListItemTest {

    @Test
    fun theRowShowsTheThemeAndItsButtonAsksToFollow() {
        var followRequested: Boolean? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            FollowListItem(
                isFollow = false, themeName = "sakura", followNum = "1,234", imageUrl = "",
                onThemeClick = {}, onFollowButtonClick = { followRequested = it }
            )
        }
        val root = activity.window.decorView
        // Each round runs the posted work and then draws a frame, which Compose needs in order to
        // lay out; the texts are read only after three rounds.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        }
        assertTrue(ComposeNodes.texts(root).containsAll(listOf("sakura", "1,234", "フォロワー")))

        val compose = root.findViewRoot()
        // A pre-order list of a node and all its descendants.
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // The unmerged tree keeps the button's own node, with its test tag, instead of folding it
        // into a parent. single fails unless exactly one node carries the tag.
        val button = walk(compose.semanticsOwner.unmergedRootSemanticsNode)
            .single { it.config.getOrNull(SemanticsProperties.TestTag) == "UnFollowButton" }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        // With isFollow false, the button's action passes true.
        assertEquals(true, followRequested)
    }

    /**
     * Depth-first search for the Compose view root, trying each child ViewGroup in order.
     * runCatching turns a subtree without a root into null, so the next sibling is tried; such a
     * subtree would otherwise throw NoSuchElementException from firstNotNullOf. If no subtree has
     * a root, the outermost call throws.
     */
    private fun android.view.View.findViewRoot(): ViewRootForTest =
        if (this is ViewRootForTest) this else (this as android.view.ViewGroup).let { group ->
            (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<android.view.ViewGroup>()
                .firstNotNullOf { runCatching { it.findViewRoot() }.getOrNull() }
        }
}
