/*
 * Holds one buzz word entry; with all defaults it is invalid, since query and url default to
 * empty.
 */
package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

/**
 * 米印リスト要素のモデル
 */
@Deprecated("話題タブwebView100%化に伴い不要に")
data class BuzzWord(
    val query: String = "",
    val url: String = "",
    val relatedWords: List<String> = listOf(),
    val hasMedia: Boolean = false,
    val isBurstRanking: Boolean = false
) : BffModuleEntity, Serializable {
    override fun isValid(): Boolean = query.isNotEmpty() && url.isNotEmpty()
    /**
     * A leaf with no children, so areAllValid equals isValid.
     */
    override fun childEntities(): List<BffModuleEntity> = listOf()
}
