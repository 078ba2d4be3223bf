/*
 * Compose modifier element holding the settings and three callbacks for a VisibilityNode. create
 * builds a node from these values, and update passes the current ones into an existing node.
 * equals and hashCode cover the same fields, so Compose calls update only when a value or callback
 * differs.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.ModifierNodeElement
import androidx.lifecycle.LifecycleOwner

class VisibilityElement(
    private val key: Any,
    private val lifecycleOwner: LifecycleOwner,
    private val clipRect: Rect?,
    private val clipEdgeInsets: Rect,
    private val viewInAction: () -> Unit,
    private val viewOutAction: () -> Unit,
    private val viewableAction: () -> Unit,
) : ModifierNodeElement<VisibilityNode>() {
    override fun create(): VisibilityNode = VisibilityNode(
        key = key,
        lifecycleOwner = lifecycleOwner,
        clipRect = clipRect,
        clipEdgeInsets = clipEdgeInsets,
        viewInAction = viewInAction,
        viewOutAction = viewOutAction,
        viewableAction = viewableAction
    )

    override fun update(node: VisibilityNode) {
        node.update(
            key = key,
            lifecycleOwner = lifecycleOwner,
            clipRect = clipRect,
            clipEdgeInsets = clipEdgeInsets,
            viewInAction = viewInAction,
            viewOutAction = viewOutAction,
            viewableAction = viewableAction
        )
    }

    /**
     * Lambdas compare by reference, so a callback recreated on recomposition makes the elements
     * unequal and Compose calls update, even when the callback behaves the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherElement = other as? VisibilityElement ?: return false
        return otherElement.key == key &&
            otherElement.lifecycleOwner == lifecycleOwner &&
            otherElement.clipRect == clipRect &&
            otherElement.clipEdgeInsets == clipEdgeInsets &&
            otherElement.viewInAction == viewInAction &&
            otherElement.viewOutAction == viewOutAction &&
            otherElement.viewableAction == viewableAction
    }

    /**
     * The callbacks take part in the hash, so a recreated lambda usually changes it as well.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + viewInAction.hashCode()
        result = 31 * result + viewOutAction.hashCode()
        result = 31 * result + viewableAction.hashCode()
        result = 31 * result + lifecycleOwner.hashCode()
        result = 31 * result + clipEdgeInsets.hashCode()
        // A null clipRect is left out instead of hashed, and elements that are equal still hash
        // alike.
        clipRect?.let { result = 31 * result + it.hashCode() }
        return result
    }
}
