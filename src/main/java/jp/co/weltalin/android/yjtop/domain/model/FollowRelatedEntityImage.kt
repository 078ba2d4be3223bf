/*
 * Serializable image reference that holds a url with its integer width and height, none of them
 * nullable.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityImage(
    val url: String,
    val width: Int,
    val height: Int
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 2275201505841733453
    }
}
