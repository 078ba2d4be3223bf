/*
 * Holds a single label string as a serializable value with data-class equality.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class StbXrecoSvc(val label: String) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 7024292481661319720L
    }
}
