/*
 * Picks, from a list of image sizes, the one that fits a view given in dp, and judges whether an
 * image is wide by its height-to-width ratio.
 */
package jp.co.weltalin.gyao.foundation.value

import android.content.Context

import kotlin.collections.sortedByDescending

data class Image(val width: Int = 0, val height : Int = 0, val url : String = ""){
    companion object {
        /**
         * 縦横比の基準。
         */
        private const val THRESHOLD_ASPECT = 0.65625f

        @JvmStatic
        fun suitableImage(context: Context, list: List<Image>, widthDp: Int, heightDp: Int): Image {
            val resources = context.resources
            return suitableImage(list, widthDp, heightDp, resources.displayMetrics.density)
        }

        @JvmStatic
        fun suitableImage(list: List<Image>, widthDp: Int, heightDp: Int, scale: Float): Image {
            // An empty list yields the default Image: zero size, empty url.
            if (list.isEmpty()) return Image()

            val viewWidthPx = widthDp * scale
            val viewHeightPx = heightDp * scale

            // 画像の縦横比がビューの縦横比以下の場合は横サイズを基準に比較する。
            val shouldCompareWidth = !(heightDp != 0 && (widthDp == 0 || (if (list[0].width == 0 || list[0].height == 0) 1.0f else (list[0].width.toFloat() / list[0].height)) > (widthDp.toFloat() / heightDp)))

            // Sorted largest first, the reduce keeps the last image that reaches the view size,
            // e.g. a 200px view with widths 400, 250, 150 gives 250; if none reach it, the largest
            // stays. Only list[0]'s shape decides whether widths or heights are compared.
            return list.sortedByDescending {
                if (shouldCompareWidth) it.width else it.height
            }.reduce{ acc, image ->
                val widthRatio = viewWidthPx / image.width
                val heightRatio = viewHeightPx / image.height

                // ビューのサイズ以上で最も小さい画像を選択する。
                val diffFromWidth = 1 - if (shouldCompareWidth) widthRatio else heightRatio
                if (diffFromWidth >= 0) {
                    image
                } else {
                    acc
                }
            }
        }

        @JvmStatic
        fun isWide(image: Image): Boolean {
            return if (image.width > 0) {
                // 640x360 gives 0.5625, so it counts as wide.
                image.height.toFloat() / image.width < THRESHOLD_ASPECT
            } else {
                false
            }
        }
    }
}
