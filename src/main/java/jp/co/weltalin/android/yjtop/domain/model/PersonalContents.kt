/*
 * Holds the lifetool and tool lists, capacity, custom-order flag and skin as one serializable
 * value. The companion builds an expired-cache copy that differs only in its lifetools.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

data class PersonalContents(
        val lifetools: List<Lifetool>,
        val allTools: List<ToolList>,
        val lifetoolFrom: String?,
        val maxCapacity: Int,
        val isCustomizedOrder: Boolean,
        val skin: Skin
) : Serializable {

    companion object {

        private const val serialVersionUID: Long = -9073294561

        fun createExpiredCachePersonalContents(personalContents: PersonalContents): PersonalContents {
            // Each lifetool is replaced by its clearBadge() result. The other fields, allTools
            // included, are passed through as the same references.
            val newLifetools = personalContents.lifetools.map { it.clearBadge() }

            return PersonalContents(newLifetools, personalContents.allTools, personalContents.lifetoolFrom, personalContents.maxCapacity, personalContents.isCustomizedOrder, personalContents.skin)
        }
    }
}
