package jp.co.weltalin.android.yjtop.stream2.all.view

import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit

/** The taps of an editorial card of the follow module: a tap, and a long press (its menu). */
interface EditActionListener {
    fun onItemClick(edit: FollowStockEntryEdit)

    fun onItemLongClick(edit: FollowStockEntryEdit)
}
