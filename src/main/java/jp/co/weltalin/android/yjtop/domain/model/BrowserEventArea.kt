/*
 * Holds an event area's ID, name and address as a serializable value, with a static factory and
 * plain accessor methods for Java callers.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import kotlin.jvm.JvmStatic

data class BrowserEventArea(
    val areaId: String,
    val name: String,
    val address: String
) : Serializable {
    companion object {
        @Suppress("ConstPropertyName")
        private const val serialVersionUID: Long =  -90000038

        @JvmStatic
        fun create(areaId: String, name: String, address: String) = BrowserEventArea(areaId, name, address)
    }

    fun areaId() = areaId

    fun name() = name

    fun address() = address
}
