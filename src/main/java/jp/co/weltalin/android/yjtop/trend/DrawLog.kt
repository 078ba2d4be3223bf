package jp.co.weltalin.android.yjtop.trend

import android.util.Log
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind

/** Whether the trend screen logs its draws; off unless provided. */
val LocalDrawLogEnabled = staticCompositionLocalOf { false }

/** While [enabled], logs [name] each time the element draws. */
fun Modifier.logDraw(name: String, enabled: Boolean): Modifier =
    if (enabled) drawBehind { Log.d("TrendDraw", name) } else this
