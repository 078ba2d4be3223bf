package jp.co.weltalin.android.yjtop.browser.windowlist

import android.content.Context
import android.content.res.Configuration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Swiping a window aside (sideways in the portrait list, up or down in the landscape grid) hands it to [onSwiped]. */
class WindowTouchCallback(orientation: Int, private val onSwiped: (RecyclerView.ViewHolder) -> Unit) : ItemTouchHelper.SimpleCallback(
    0,
    if (orientation == Configuration.ORIENTATION_PORTRAIT) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.UP or ItemTouchHelper.DOWN
) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = onSwiped(viewHolder)
}

/** The portrait window list: one column, newest at the bottom. */
class WindowListLinearLayoutManager(context: Context) : LinearLayoutManager(context)

/** The landscape window list: windows in rows of three. */
class WindowListGridLayoutManager(context: Context) : GridLayoutManager(context, 3)
