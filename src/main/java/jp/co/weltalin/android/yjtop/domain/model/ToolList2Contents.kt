/*
 * Holds tools grouped under category names, a separate main tool list and a maxCapacity number, as
 * Serializable value data.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

data class ToolList2Contents(
        val categorizedContentsList: List<CategorizedContents>,
        val mainTools: List<ToolList>,
        val maxCapacity: Int
) : Serializable {
    /**
     * Also implements Serializable, because the outer class holds a list of these.
     */
    data class CategorizedContents(
            val category: String,
            val categorizedTools: List<ToolList>
    ) : Serializable
}
