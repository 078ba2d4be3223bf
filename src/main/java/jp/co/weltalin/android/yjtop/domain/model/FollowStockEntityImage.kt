/*
 * Holds an image URL with its width and height as a serializable value object whose three fields
 * are all non-null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntityImage(
    val url: String,
    val width: Int,
    val height: Int
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1979885788922239485L
    }
}
