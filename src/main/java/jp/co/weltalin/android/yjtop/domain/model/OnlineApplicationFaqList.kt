/*
 * Holds FAQ entries, each a code paired with its question and answer.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class OnlineApplicationFaqList(val faqList: List<Faq>) {
    data class Faq(val code: String, val question: String, val answer: String)
}
