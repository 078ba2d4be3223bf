package jp.co.weltalin.android.yjtop.stream2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The feed lists' item holder. */
open class BaseFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
