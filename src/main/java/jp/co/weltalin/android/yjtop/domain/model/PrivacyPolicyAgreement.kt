/*
 * Wraps an integer agreement state where 0 counts as no answer and 1 to 3 as answered; any other
 * value satisfies neither check.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class PrivacyPolicyAgreement(
        private val state: Int
) {
    fun isAnswered(): Boolean {
        return this.state == 1 || this.state == 2 || this.state == 3
    }

    fun isNoAnswer(): Boolean {
        return this.state == 0
    }
}
