/*
 * Serializable link record in which only type is required and the other fields default to null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class QuriosityInterestLink(
        val type: String,
        val id: String? = null,
        val name: String? = null,
        val reasonType: String? = null,
        val reasonName: String? = null) : Serializable {

    /**
     * Returns true only when type is theme, id and name are both non-null and non-empty, and
     * reasonType is article-related, so the empty() instance fails on type alone.
     */
    fun isIntetestContents(): Boolean {
        return type == "theme" &&
               !id.isNullOrEmpty() &&
               !name.isNullOrEmpty() &&
               reasonType == "article-related"
    }

    companion object {
        private const val serialVersionUID = -15326L

        @JvmStatic
        fun empty() = QuriosityInterestLink("")
    }
}
