/*
 * Modifier element that carries the view-logging arguments for ViewableNode. Compose calls create
 * once to build the node, and afterwards calls update only when a new element is not equal to the
 * previous one. That makes equals the gate that decides whether changed arguments reach the live
 * node.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.ModifierNodeElement
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import viewlog.FollowLinkLogs

class ViewableElement(
    private val key: Any,
    private val viewLog: FollowLinkLogs,
    private val lifecycleOwner: LifecycleOwner,
    private val coroutineScope: CoroutineScope,
    private val clipBounds: Rect?,
    private val clipEdgeInsets: Rect,
    private val trackingEnabled: Boolean?,
) : ModifierNodeElement<ViewableNode>() {
    /**
     * Hands every argument to a new node, which starts in VIEW_OUT.
     */
    override fun create(): ViewableNode {
        return ViewableNode(key, viewLog, lifecycleOwner, coroutineScope, clipBounds, clipEdgeInsets, trackingEnabled)
    }

    /**
     * Reuses the existing node so that its tracking state and running timer survive. updateElement
     * decides whether a key change resets them.
     */
    override fun update(node: ViewableNode): ViewableNode {
        node.updateElement(key, viewLog, lifecycleOwner, coroutineScope, clipBounds, clipEdgeInsets, trackingEnabled)
        return node
    }

    /**
     * Compares all seven fields, so a change in any of them, including a new clipBounds rect,
     * causes update to run.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewableElement) return false
        return other.key == key &&
            other.viewLog == viewLog &&
            other.lifecycleOwner == lifecycleOwner &&
            other.coroutineScope == coroutineScope &&
            other.clipBounds == clipBounds &&
            other.clipEdgeInsets == clipEdgeInsets &&
            other.trackingEnabled == trackingEnabled
    }

    /**
     * Builds the hash from the same fields equals uses, so equal elements hash alike. A null
     * clipBounds or trackingEnabled adds nothing to the hash instead of a placeholder value.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + viewLog.hashCode()
        result = 31 * result + lifecycleOwner.hashCode()
        result = 31 * result + coroutineScope.hashCode()
        result = 31 * result + clipEdgeInsets.hashCode()
        clipBounds?.let { result = 31 * result + it.hashCode() }
        trackingEnabled?.let { result = 31 * result + it.hashCode() }
        return result
    }
}
