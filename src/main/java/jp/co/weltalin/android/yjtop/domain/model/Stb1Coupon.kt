/*
 * A serializable value holding a coupon's image and its size, link and text, along with the
 * service, an isAlone flag and four ids.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1Coupon(
        val imageUrl: String,
        val imageWidth: Int,
        val imageHeight: Int,
        val url: String,
        val text: String,

        val service: String,
        val isAlone: Boolean,

        val positionId: String,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int
) : Serializable
