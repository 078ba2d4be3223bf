package jp.co.weltalin.yconnect.core.util

import android.content.Intent

object ColorIntentUtil {
    const val EXTRA_COLOR = "jp.co.weltalin.yconnect.EXTRA_COLOR"

    @JvmStatic
    fun putColor(intent: Intent, color: Int) {
        intent.putExtra(EXTRA_COLOR, color)
    }
}
