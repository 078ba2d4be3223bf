/*
 * A serializable pair of a page URL and its HTML, compared by value.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class WebContents(val url: String,
                       val html: String) : Serializable {

    companion object {
        private const val serialVersionUID: Long = -3275757
    }
}
