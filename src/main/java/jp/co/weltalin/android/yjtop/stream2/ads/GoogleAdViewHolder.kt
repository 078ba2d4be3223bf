package jp.co.weltalin.android.yjtop.stream2.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** A Google ad's row: the frame the ad's native view is drawn in (the Google ads stand-in draws none). */
class GoogleAdViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): GoogleAdViewHolder =
            GoogleAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_all_feed_google_ad, parent, false))
    }
}
