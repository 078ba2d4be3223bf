package jp.co.weltalin.android.yjtop.common

import android.view.ContextMenu

/** A web view's context menu as the browser's listener and its presenter hand it on. */
class ContextMenuHolder(val menu: ContextMenu)
