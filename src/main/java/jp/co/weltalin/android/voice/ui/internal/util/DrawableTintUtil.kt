package jp.co.weltalin.android.voice.ui.internal.util

import android.graphics.drawable.Drawable

internal object DrawableTintUtil {
    /** Tints this drawable only (mutated, so other users of the resource keep their colour). */
    fun tint(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.setTint(color)
    }
}
