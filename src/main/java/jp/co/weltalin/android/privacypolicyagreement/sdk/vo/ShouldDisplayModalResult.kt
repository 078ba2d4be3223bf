/*
 * Models the answer to whether the consent modal should be shown: one singleton for each reason
 * not to show it, plus Success, which carries the fetched config and contents. Each case passes
 * its own label to the constructor, and the label drives the shared equality, hashing and string
 * form.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

/**
 * 同意モーダルを表示するかどうかの結果を中継するクラスです。
 * モーダルを表示させない理由などは、このクラスを subscribe する側で Log などに出力します
 */
internal sealed class ShouldDisplayModalResult(private val label: String) {
    /**
     * micro_contents_config の flag_display_disabled フラグがオンになっていて、同意モーダルを表示することができないことを表します。
     */
    object DisabledFlagOn : ShouldDisplayModalResult("DisabledFlagOn")

    /**
     * 同意モーダルが Enabled (オンマイクリリース済み) でないことを表します。
     */
    object EnabledConfigIsNotExists : ShouldDisplayModalResult("EnabledConfigIsNotExists")

    /**
     * 以前にすでにローカル環境で同意していることを表します。
     */
    object AlreadyAgreeByLocalStorage : ShouldDisplayModalResult("AlreadyAgreeByLocalStorage")

    /**
     * 以前に他アプリで同意していることを表します。
     */
    object AlreadyAgreeByPpa : ShouldDisplayModalResult("AlreadyAgreeByPpa")

    /**
     * 同意モーダルの表示頻度を抑制しているため、同意モーダルの要求のアクションで同意モーダルを表示できないことを表します。
     */
    object FrequencyControl : ShouldDisplayModalResult("FrequencyControl")

    /**
     * 内部でのエラーを防いで保険的にここに来たときに表す値です。
     */
    object FailedFetchConfig : ShouldDisplayModalResult("FailedFetchConfig")

    /**
     * micro_contents_config から flag_display_disabled フラグの取得に失敗したことを表します。
     */
    object FailedFetchPpa : ShouldDisplayModalResult("FailedFetchPpa")

    /**
     * micro_contents の取得に失敗したことを表します。
     */
    object FailedFetchContents : ShouldDisplayModalResult("FailedFetchContents")

    /**
     * Being a data class, Success generates its own equals, hashCode and toString from
     * currentConfig and contentsResponse, replacing the label-based versions below, which are
     * open.
     */
    data class Success(
        val currentConfig: CurrentConfig,
        val contentsResponse: ContentsResponse
    ) : ShouldDisplayModalResult("Success")

    /**
     * Equality only compares hash codes, so two results with the same label, such as two
     * references to DisabledFlagOn, compare equal.
     */
    override fun equals(other: Any?) = other != null && other.hashCode() == this.hashCode()
    override fun hashCode(): Int = label.hashCode()
    /**
     * Logging a singleton prints its label, for example "FrequencyControl".
     */
    override fun toString(): String = label
}
