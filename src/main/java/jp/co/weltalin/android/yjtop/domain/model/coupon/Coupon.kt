/*
 * Immutable, serializable record of one coupon: ids, name, image and link URLs, and new/edited
 * flags.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable

data class Coupon(
    val id: String,
    val name: String,
    val imageUrl: String,
    val url: String,
    val brandId: String,
    val isNew: Boolean,
    val isEdited: Boolean
) : Serializable {
    companion object {
        /**
         * Fixed serial version keeps serialized coupons readable across compatible class changes.
         */
        private const val serialVersionUID = -4832419582214001238L
    }
}
