package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/** The follow feed's loading row: a spinner filling [height] (the screen under the tabs), or its own height when none is given. */
class FillScreenViewHolder private constructor(view: android.view.View) : RecyclerView.ViewHolder(view) {

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, height: Int?): FillScreenViewHolder {
            val view = inflater.inflate(R.layout.follow_fill_screen_row, parent, false)
            height?.takeIf { it > 0 }?.let { view.layoutParams.height = it }
            return FillScreenViewHolder(view)
        }
    }
}
