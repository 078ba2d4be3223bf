/*
 * Serializable holder of optional user info and an optional bucket list; empty() builds an
 * instance with both fields null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class QuriosityUser(
        val info: String?,
        val bucketList: List<String>?
) : Serializable {
    companion object {
        private const val serialVersionUID = -21182L

        @JvmStatic
        fun empty() = QuriosityUser(null, null)
    }
}
