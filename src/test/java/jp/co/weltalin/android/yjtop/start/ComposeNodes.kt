package jp.co.weltalin.android.yjtop.start

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Texts and clicks of the Compose content under a view, as the user sees and taps it. */
object ComposeNodes {

    /** Every text and content description shown by Compose under [view], in layout order. */
    @JvmStatic
    fun texts(view: View): List<String> = nodes(view).map { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }.filter { it.isNotEmpty() }.map { it.distinct() }.distinct().flatten()

    /** Taps the Compose node labelled [label] (text, content description or test tag; or a row holding that text); false if none. */
    @JvmStatic
    fun click(view: View, label: String): Boolean {
        val node = (nodes(view) + nodes(view, merged = true)).firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                (node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label) ||
                    node.config.getOrNull(SemanticsProperties.TestTag) == label ||
                    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label })
        } ?: return false
        return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    private fun nodes(view: View, merged: Boolean = false): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        collect(view, roots)
        val out = mutableListOf<SemanticsNode>()
        roots.forEach { walk(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode, out) }
        return out
    }

    private fun collect(view: View, out: MutableList<ViewRootForTest>) {
        if (view is ViewRootForTest) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun walk(node: SemanticsNode, out: MutableList<SemanticsNode>) {
        out.add(node)
        node.children.forEach { walk(it, out) }
    }
}
