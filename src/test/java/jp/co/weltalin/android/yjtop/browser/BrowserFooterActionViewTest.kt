/*
 * Puts a BrowserFooterActionView in a plain AppCompatActivity and records which
 * ActionItemClickListener callback each footer control reaches. The four labelled controls are
 * clicked through ComposeNodes by their labels. The share icon has no label to click by, so it is
 * found as the fourth clickable semantics node by clickables(). The activity is torn down before
 * the assertion, and the recorded list must match in order.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.view.children
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserFooterActionViewTest {

    @Test
    fun footerBackForwardReloadAndWindowsReachItsListener() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val footer = BrowserFooterActionView(activity)
        // Callback names in the order they were called, so the assertion checks both which ones
        // ran and their order.
        val asked = mutableListOf<String>()
        footer.setActionItemClickListener(object : ActionItemClickListener {
            override fun onBackClick() { asked += "back" }
            override fun onForwardClick() { asked += "forward" }
            override fun onReloadClick() { asked += "reload" }
            override fun onShareClick() { asked += "share" }
            override fun onBookmarkClick() { asked += "bookmark" }
            override fun onTabsClick() { asked += "windows" }
            override fun onMenuClick() { asked += "menu" }
            override fun onAddBookmarkRequested() { asked += "add bookmark" }
            override fun onCopyUrlClicked() { asked += "copy" }
            override fun onOpenBrowserClick() { asked += "open" }
            override fun onFindClick() { asked += "find" }
        })
        activity.setContentView(footer)
        // Idles the main looper so the footer's compose content is composed before its nodes are
        // searched.
        shadowOf(Looper.getMainLooper()).idle()

        // The four labels correspond, in order, to back, forward, reload and windows in the
        // expected list; each click must find its node.
        listOf("戻る", "進む", "再読み込み", "ウィンドウ").forEach { assertTrue(it, ComposeNodes.click(footer, it)) }
        // The action menu's share icon, between reload and bookmark, opens the menu. The screen closes before
        // the menu is drawn: its opening animation never ends on the test's paused clock.
        assertTrue(clickables(footer)[3].config[SemanticsActions.OnClick].action!!.invoke())
        controller.pause().stop().destroy()

        // The share icon's click ends at onMenuClick, which is why "menu" is last.
        assertEquals(listOf("back", "forward", "reload", "windows", "menu"), asked)
    }

    /**
     * Collects the clickable semantics nodes of the first compose root under view, in the order of
     * the semantics tree.
     */
    private fun clickables(view: View): List<SemanticsNode> {
        // Walks the view tree level by level (each level is the children of the one before) until
        // a level is empty; first() throws if no ViewRootForTest is found.
        val root = generateSequence(listOf(view)) { level -> level.flatMap { v -> (v as? ViewGroup)?.children?.toList().orEmpty() } }
            .takeWhile { it.isNotEmpty() }.flatten().filterIsInstance<ViewRootForTest>().first()
        // Depth-first, a node before its children, so the index used above depends on the footer's
        // layout order.
        fun walk(node: SemanticsNode): List<SemanticsNode> =
            listOfNotNull(node.takeIf { SemanticsActions.OnClick in it.config }) + node.children.flatMap(::walk)
        // Uses the unmerged tree, so clickable children are not folded into their parents.
        return walk(root.semanticsOwner.unmergedRootSemanticsNode)
    }
}
