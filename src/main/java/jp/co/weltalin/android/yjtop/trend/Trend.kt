/*
 * Trend UI helpers: a font-name-to-typeface lookup, a composition local for the trend service
 * logger, and a modifier that times drawing with Firebase Performance.
 */
package jp.co.weltalin.android.yjtop.trend

import android.graphics.Typeface
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import com.google.firebase.perf.FirebasePerformance
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

val fontTypefaces = mapOf(
    "HiraKakuProN-W6" to Typeface.DEFAULT_BOLD,
    "HiraKakuProN-W3" to Typeface.DEFAULT
)

/**
 * Reading it without an enclosing provider throws IllegalStateException.
 */
val LocalTrendServiceLogger: ProvidableCompositionLocal<ServiceLogger<TrendScreenModule>> =
    staticCompositionLocalOf { error("no value provided.") }

fun Modifier.tracePerformance(traceName: String): Modifier = this.then(
    Modifier.drawWithContent {
        // A new trace runs on each draw pass and covers only drawContent, not measure or layout.
        val trace = FirebasePerformance.getInstance().newTrace(traceName)
        trace.start()
        drawContent()
        trace.stop()
    }
)
