package jp.co.weltalin.android.yjtop.pacific.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/** The row of a related video article under an article (DetailAdapter's video row). */
class QuriosityVideoViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    val videoView: QuriosityVideoView = itemView as QuriosityVideoView

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup): QuriosityVideoViewHolder =
            QuriosityVideoViewHolder(inflater.inflate(R.layout.list_item_pacific_quriosity_video, parent, false))
    }
}
