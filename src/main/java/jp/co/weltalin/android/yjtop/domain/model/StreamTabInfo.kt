/*
 * Describes one stream tab: its category, title, the Fragment class that shows it, its slk value,
 * optional arguments and the item id an adapter uses to tell tabs apart.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.os.Bundle
import androidx.fragment.app.Fragment

data class StreamTabInfo(
    val category: StreamCategory,
    val title: String,
    val fragmentClass: Class<out Fragment>,
    val slk: String,
    val args: Bundle?,
    val adapterItemId: Long
) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(category: StreamCategory,
                   title: String,
                   classe: Class<out Fragment>,
                   slk: String,
                   args: Bundle? = null,
                   adapterItemId: Long = category.tag.hashCode().toLong()): StreamTabInfo {

            return StreamTabInfo(category, title, classe, slk, args, adapterItemId)
        }
    }
}
