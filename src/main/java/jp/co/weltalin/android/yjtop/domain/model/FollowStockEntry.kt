/*
 * Defines the open, serializable base entry with four fs-prefixed strings, a URL and a title.
 * Subclasses such as the article entry override every property with their own values.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

open class FollowStockEntry(
    open val fsbucket: String,
    open val fsopti: String,
    open val fsranktp: String,
    open val fsinfo: String,
    open val url: String,
    open val title: String
) : Serializable {

    companion object {
        private const val serialVersionUID = -1435041169L
    }
}
