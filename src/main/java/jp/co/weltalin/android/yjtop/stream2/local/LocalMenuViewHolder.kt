package jp.co.weltalin.android.yjtop.stream2.local

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The local list's heading rows (the area's menu). */
class LocalMenuViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup) =
            LocalMenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_local_menu, parent, false))
    }
}

/** The local list's info row (the timeline's note to a signed-in user). */
class LocalInfoViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup) =
            LocalInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_local_info, parent, false))
    }
}
