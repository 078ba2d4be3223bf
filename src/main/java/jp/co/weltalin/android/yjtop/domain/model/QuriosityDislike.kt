/*
 * Serializable value object wrapping one QuriosityItem so it can travel through Java
 * serialization.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class QuriosityDislike(val quriosityItem: QuriosityItem) : Serializable {
    companion object {
        private const val serialVersionUID = -117L
    }
}
