/*
 * Attaches visibility callbacks to a composable by chaining a VisibilityElement that carries the
 * key, the lifecycle owner, the clip settings and the view-in, view-out and viewable actions.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.LifecycleOwner

/**
 * Every action defaults to a no-op, so callers pass only the events they handle.
 */
fun Modifier.performOnVisibility(
    key: Any,
    lifecycleOwner: LifecycleOwner,
    clipRect: Rect? = null,
    clipEdgeInsets: Rect = Rect.Zero,
    viewInAction: () -> Unit = {},
    viewOutAction: () -> Unit = {},
    viewableAction: () -> Unit = {},
) = this then VisibilityElement(
    key = key,
    lifecycleOwner = lifecycleOwner,
    clipRect = clipRect,
    clipEdgeInsets = clipEdgeInsets,
    viewInAction = viewInAction,
    viewOutAction = viewOutAction,
    viewableAction = viewableAction,
)
