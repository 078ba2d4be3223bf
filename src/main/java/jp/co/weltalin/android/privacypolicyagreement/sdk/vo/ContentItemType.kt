package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.ValueEnum

/**
 * コンテンツの内容 ENUM インターフェース
 *
 */
internal enum class ContentItemType: ValueEnum {

    /** タイトル */
    HEADLINE,
    /** テキスト */
    TEXT,
    /** リンクHTML */
    LINK;


    /**
     * ENUMの小文字変換を行います
     *@return ENUM の全て小文字に変換
     */
    override fun toValue(): String = name.lowercase()
}
