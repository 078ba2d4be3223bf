/*
 * Compose modifier element that carries the settings of a ViewableNode. create builds a node from
 * the six values, and update pushes them into an existing node. equals compares all six values, so
 * Compose calls update only when one of them differs, and hashCode mixes the same fields.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.ModifierNodeElement
import androidx.lifecycle.LifecycleOwner
import viewlog.ItemLog

class ViewableElement(
    private val key: Any,
    private val viewLog: ItemLog,
    private val lifecycleOwner: LifecycleOwner,
    private val clipRect: Rect?,
    private val clipEdgeInsets: Rect,
    private val isViewable: Boolean?,
) : ModifierNodeElement<ViewableNode>() {
    override fun create(): ViewableNode = ViewableNode(
        key = key,
        viewLog = viewLog,
        lifecycleOwner = lifecycleOwner,
        clipRect = clipRect,
        clipEdgeInsets = clipEdgeInsets,
        isViewable = isViewable
    )

    /**
     * Called with a node that already exists, so the node can react to a changed key or owner
     * itself instead of being rebuilt.
     */
    override fun update(node: ViewableNode) {
        node.update(
            key = key,
            viewLog = viewLog,
            lifecycleOwner = lifecycleOwner,
            clipRect = clipRect,
            clipEdgeInsets = clipEdgeInsets,
            isViewable = isViewable
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherElement = other as? ViewableElement ?: return false
        return otherElement.key == key &&
            otherElement.viewLog == viewLog &&
            otherElement.lifecycleOwner == lifecycleOwner &&
            otherElement.clipRect == clipRect &&
            otherElement.clipEdgeInsets == clipEdgeInsets &&
            otherElement.isViewable == isViewable
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + viewLog.hashCode()
        result = 31 * result + lifecycleOwner.hashCode()
        result = 31 * result + clipEdgeInsets.hashCode()
        // A null clipRect or isViewable is left out of the hash rather than mixed in, and elements
        // that are equal still hash alike.
        clipRect?.let { result = 31 * result + it.hashCode() }
        isViewable?.let { result = 31 * result + it.hashCode() }
        return result
    }
}
