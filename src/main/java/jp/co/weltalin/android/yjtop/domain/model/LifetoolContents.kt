/*
 * Holds a user's tool lists and their settings as one Serializable value. The companion builds a
 * copy for an expired cache.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

data class LifetoolContents(
    val lifetools: List<Lifetool>,
    val allTools: List<ToolList>,
    val lifetoolFrom: String?,
    val maxCapacity: Int,
    val isCustomizedOrder: Boolean
) : Serializable {

    companion object {
        private const val serialVersionUID = -1841740728L

        /**
         * Builds a new instance in which each entry of lifetools is passed through clearBadge().
         * allTools, lifetoolFrom, maxCapacity and isCustomizedOrder are carried over unchanged.
         */
        fun createExpiredCacheLifetool(lifetool: LifetoolContents): LifetoolContents {
            return LifetoolContents(
                lifetool.lifetools.map { it.clearBadge() },
                lifetool.allTools,
                lifetool.lifetoolFrom,
                lifetool.maxCapacity,
                lifetool.isCustomizedOrder
            )
        }
    }
}
