/*
 * Holds two serializable lists: the life tool entries and the full ToolList catalogue.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

data class Lifetools(val lifetoolList: List<Lifetool>, val allToolList: List<ToolList>) : Serializable {
    companion object {
        private const val serialVersionUID = -1280401L
    }
}
