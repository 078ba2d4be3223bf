package jp.co.weltalin.android.yjtop.start

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

/** Texts, clicks and typing of the Compose content under a view, as the user sees, taps and types it. */
object ComposeNodes {

    /** Every text and content description shown by Compose under [view], in layout order. */
    @JvmStatic
    fun texts(view: View): List<String> = nodes(view).map { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }.filter { it.isNotEmpty() }.map { it.distinct() }.distinct().flatten()

    /**
     * Taps (or long-presses) the Compose node labelled [label] (text, content description or test tag; or a row holding
     * that text), or the one at N of `compose#N`: the Nth (from 0) clickable element in the tree's order; false if none.
     */
    @JvmStatic
    @JvmOverloads
    fun click(view: View, label: String, long: Boolean = false): Boolean {
        val action = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        val place = Regex("compose#([0-9]+)").matchEntire(label)?.groupValues?.get(1)?.toInt()
        val node = if (place != null) nodes(view, merged = true).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .getOrNull(place)?.takeIf { it.config.getOrNull(action) != null } ?: return false
        else (nodes(view) + nodes(view, merged = true)).firstOrNull { node ->
            node.config.getOrNull(action) != null && labelled(node, label)
        } ?: return false
        return node.config[action].action?.invoke() ?: false
    }

    /**
     * Types [text] into the Compose text field labelled [label] (its test tag, text, content description, or a
     * placeholder beside it) and presses the keyboard's action (search, done, ...); false if none.
     */
    @JvmStatic
    fun type(view: View, label: String, text: String): Boolean {
        val field = nodes(view).firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null && (labelled(node, label) ||
                node.config.getOrNull(SemanticsProperties.EditableText)?.text == label ||
                node.parent?.children.orEmpty().any { labelled(it, label) })
        } ?: return false
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        field.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
        return true
    }

    private fun labelled(node: SemanticsNode, label: String) =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label) ||
            node.config.getOrNull(SemanticsProperties.TestTag) == label ||
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label }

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
