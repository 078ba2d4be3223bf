/*
 * Pairs each constant with the fixed text it exposes as subText.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class SubText (val subText : String) {
    NONE(""),
    NEW_BADGE("新着情報あり"),
    SUMMARY_INFO("まとめてチェックしよう")
}
