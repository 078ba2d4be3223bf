/*
 * Pairs a label with a URL for a block's "more" link, serializable with it.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class StbXrecoMore(
        val label: String,
        val url: String
): Serializable {
    companion object {
        private const val serialVersionUID = 8003055422347574015L
    }
}
