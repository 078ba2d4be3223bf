/*
 * Holds an article image's URL, width and height, each nullable, so callers must handle any
 * missing field.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntryArticleImage(
    val url: String?,
    val width: Int?,
    val height: Int?
) : Serializable {

    companion object {
        private const val serialVersionUID = -9191252712402925473L
    }
}
