package jp.co.weltalin.android.yjtop.stream2.sports

import android.content.Context
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamAdapter

/** The sports tab's rows: its trend persons are athletes. */
class SportsLayoutConfig : StreamAdapter.LayoutConfig {
    override fun trendPersonsTitle(context: Context): String = context.getString(R.string.stream_trend_athletes)
}
