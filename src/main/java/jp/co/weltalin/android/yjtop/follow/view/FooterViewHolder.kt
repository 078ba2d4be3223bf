/*
 * Holds the retry footer. setOnRetryListener looks up the retry button on each call and routes its
 * taps to the given Runnable, replacing any earlier one. Nothing in the row depends on data, so
 * there is no bind.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/** The footer of a theme's list after a failed page: its retry button. */
class FooterViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    fun setOnRetryListener(listener: Runnable) {
        itemView.findViewById<View>(R.id.follow_footer_retry).setOnClickListener { listener.run() }
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) =
            FooterViewHolder(inflater.inflate(R.layout.follow_footer_row, parent, false))
    }
}
