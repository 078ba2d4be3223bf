/*
 * A Throwable with an optional message and cause; its fixed serialVersionUID keeps the Java
 * serialized form stable.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import java.io.Serializable

class MaxSubscribedException(
    message: String?,
    cause: Throwable?
) : Throwable(message, cause), Serializable {
    companion object {
        private const val serialVersionUID = -1405043462851515559L
    }
}
