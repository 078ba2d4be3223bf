/*
 * Lists debug feature flags, each with a default value and an optional description; all three
 * shown default to false.
 */
package jp.co.weltalin.android.yjtop.domain.debug

enum class FeatureFlag(
    val defaultValue: Boolean = true,
    val description: String = ""
) {
    SINGLE_ACTIVITY(defaultValue = false),
    INTEREST_LINK(defaultValue = false),
    MFE_BUZZ(defaultValue = false, description = "話題タブをMFE対応版に切り替えます")
}
