package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable

/**
 * ピックアップバナー.
 *
 * @property pickup ピックアップ
 */
data class PickupBanner(val pickup: Pickup) : Serializable {

    /**
     * @property couponId クーポンID
     * @property brandId ブランドID
     * @property name 名前
     * @property imageUrl 画像URL
     * @property url URL
     * @property aid aid
     */
    data class Content(
        val couponId: String,
        val brandId: String,
        val name: String,
        val imageUrl: String,
        val url: String,
        val aid: Int
    ) : Serializable

    /**
     * Both fields default to empty, so a Pickup built without arguments counts as no data.
     */
    data class Pickup(
        val title: String = "",
        val contents: List<Content> = emptyList()
    ) : Serializable {

        /**
         * Only the title is checked, so a Pickup with an empty title counts as no data even when
         * contents has items.
         */
        fun isNoData() = title.isEmpty()
    }
}
