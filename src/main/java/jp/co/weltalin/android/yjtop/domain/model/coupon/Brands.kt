/*
 * Groups the coupon brands with an optional campaign, takarabako and mileage entry. It works out
 * once, when the object is built, whether to show the see-all link and which brands to display,
 * from brandList and isTablet.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable

data class Brands (
    val brandList: List<Brand>,
    val campaign: Campaign = Campaign(),
    val takarabako: Takarabako? = null,
    val lypMileage: LypMileage? = null,
    val isTablet: Boolean = false
) : Serializable {
    companion object {
        /**
         * Used together with DISPLAY_ALL_BRAND_LINK_COUNT. For example, 21 brands on a phone turn
         * isShowAll on and only the first 15 are displayed, while 20 brands, or any count on a
         * tablet, are all displayed.
         */
        const val MAX_DISPLAY_COUNT = 15
        /**
         * 「もっとみる」リンクを表示する数
         */
        const val DISPLAY_ALL_BRAND_LINK_COUNT = 20
        const val DURATION_HOUR = 72L
    }

    /**
     * 「もっとみる」リンクの表示するか
     */
    val isShowAll: Boolean = !isTablet && DISPLAY_ALL_BRAND_LINK_COUNT < brandList.size
    /**
     * ディスプレイに表示するブランド一覧
     */
    val displayBrandList: List<Brand> =  if (isShowAll) brandList.take(MAX_DISPLAY_COUNT) else brandList

    data class Campaign (
        val id: String = "",
        val name: String = "",
        val imageUrl: String = "",
        val url: String = "",
        val aid: Int = 0
    ): Serializable {
        /**
         * The default Campaign() has an empty id, so it counts as absent.
         */
        val isPresent = id.isNotEmpty()
    }

    data class Brand (
        val id: String,
        val name: String,
        val imageUrl: String,
        val url: String,
        val isNew: Boolean,
        val newArrivalTime: Int,
        var isShowBadge: Boolean = false
    ) : Serializable

    data class Takarabako(
        val url: String,
        val imageUrl: String,
        val position: Int
    ) : Serializable

    data class LypMileage(
        val url: String,
        val imageUrl: String,
        val position: Int
    ) : Serializable
}
