/*
 * Serializable value pairing a URL with its HTML, with a fixed serialVersionUID.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class LocalToolContents(
    val url: String = "",
    val html: String = ""
) : Serializable {
    companion object {
        const val serialVersionUID = -3737L
    }
}
