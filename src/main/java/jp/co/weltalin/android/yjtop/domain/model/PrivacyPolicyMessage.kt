/*
 * Holds an optional title, main text and sub text; hasData is true only when all three are
 * non-null.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class PrivacyPolicyMessage(
    val title: String? = null,
    val mainText: String? = null,
    val subText: String? = null
) {
    fun hasData(): Boolean {
        return title != null && mainText != null && subText != null
    }
}
