/*
 * Serializable value holding tool lists grouped under category names, plus a separate main tool
 * list and an integer capacity.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

data class ToolListContents(
        val categorizedContentsList: List<CategorizedContents>,
        val mainTools: List<ToolList>,
        val maxCapacity: Int
) : Serializable {

    data class CategorizedContents(val category: String, val categorizedTools: List<ToolList>) : Serializable
}
