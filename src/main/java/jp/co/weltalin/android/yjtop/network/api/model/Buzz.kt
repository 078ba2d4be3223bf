/*
 * Holds a buzz time and its word list; for areAllValid, the time must be non-empty and every word
 * valid.
 */
package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

/**
 * 米印話題タブのモデル
 */
@Deprecated("話題タブwebView100%化に伴い不要に")
data class Buzz(
    val buzzTime: String,
    val buzzWordList: List<BuzzWord>
) : BffModuleEntity, Serializable {
    override fun isValid(): Boolean = buzzTime.isNotEmpty()
    override fun childEntities(): List<BuzzWord> = buzzWordList
}
