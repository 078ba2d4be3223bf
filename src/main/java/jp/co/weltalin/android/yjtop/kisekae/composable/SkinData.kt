package jp.co.weltalin.android.yjtop.kisekae.composable

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color

/** One option a theme gives a view of the Compose screens (made from its dressers by `SkinData(...)`). */
sealed interface SkinData {
    data class Activation(val isActive: Boolean) : SkinData
    data class BackgroundDrawable(val bitmap: Bitmap) : SkinData
    data class BackgroundDrawableRepeat(val bitmap: Bitmap) : SkinData
    data class BackgroundDrawableRepeatForBar(val bitmap: Bitmap) : SkinData
    data class BackgroundDrawableRepeatForHomeHeader(val bitmap: Bitmap) : SkinData
    data class ForegroundColor(val color: Color) : SkinData
    data class TwoStateImage(val normal: Bitmap?, val alternate: Bitmap?) : SkinData
    data class Visibility(val visibility: Int) : SkinData
    data class Tag(val tag: String) : SkinData
}

/** The options of a skin per view id ([Skin.ViewName.id]), in the order they were put. */
class SkinDataBuilder {
    private val options = mutableMapOf<String, MutableList<SkinData>>()

    fun put(viewIdName: String, data: SkinData) {
        options.getOrPut(viewIdName) { mutableListOf() }.add(data)
    }

    fun getOptions(viewName: Skin.ViewName): List<SkinData>? = options[viewName.id]
}
