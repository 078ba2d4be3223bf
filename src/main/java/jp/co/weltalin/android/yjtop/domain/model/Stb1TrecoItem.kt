/*
 * Holds one item's default price, price, shipping code, name, link and image URL as Serializable
 * value data.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1TrecoItem(
        val defaultPrice: Int,
        val shippingCode: Int,
        val name: String,
        val url: String,
        val imageUrl: String,
        val price: Int
) : Serializable
