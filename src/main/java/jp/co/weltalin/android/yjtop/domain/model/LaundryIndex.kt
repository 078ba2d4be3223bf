/*
 * Holds a laundry index reading with advice, image, title and localJis, as a serializable data
 * class under a fixed version ID.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class LaundryIndex(
        val advice : String,
        val imageUrl : String,
        val laundryIndex : Int,
        val localJis : String,
        val title : String

): Serializable{
    companion object {
        private const val serialVersionUID: Long = -1895428043125267809
    }
}
