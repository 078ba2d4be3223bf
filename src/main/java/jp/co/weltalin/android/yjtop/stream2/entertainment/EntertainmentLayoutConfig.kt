package jp.co.weltalin.android.yjtop.stream2.entertainment

import android.content.Context
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamAdapter

/** The entertainment tab's rows: its trend persons are talents. */
class EntertainmentLayoutConfig : StreamAdapter.LayoutConfig {
    override fun trendPersonsTitle(context: Context): String = context.getString(R.string.stream_trend_talents)
}
