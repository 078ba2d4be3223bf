/*
 * Wraps the SDK's composables in a MaterialTheme whose colors come from the SDK-wide theme state.
 * isDarkTheme collects PrivacyPolicyAgreement.themeState as Compose state, so changing that state
 * recomposes the callers and swaps between the two fixed color schemes. Typography and shapes come
 * from SdkTheme in either mode.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement

// ダークテーマの場合の Material カラーテーマ設定値
private val darkColorScheme: ColorScheme = darkColorScheme(
    primary = SdkColors.darkPrimary,
    onPrimary = SdkColors.darkOnPrimary,
    secondary = SdkColors.darkSecondary,
    surface = SdkColors.darkSurface,
    onSurface = SdkColors.darkOnSurface,
)

// ライトテーマの場合の Material カラーテーマ設定値
private val lightColorScheme: ColorScheme = lightColorScheme(
    primary = SdkColors.lightPrimary,
    onPrimary = SdkColors.lightOnPrimary,
    secondary = SdkColors.lightSecondary,
    surface = SdkColors.lightSurface,
    onSurface = SdkColors.lightOnSurface,
)

/**
 * Compose Composable が依存する MaterialTheme のオーバーライド
 * dark or light のどちらかのカラーテーマ設定のオーバーライドや、shape 設定のオーバーライドを実施
 */
@Composable
internal fun PrivacyPolicyAgreementTheme(
    content: @Composable () -> Unit
) {
    // テーマの設定に依存し、dark or light のどちらかのカラーテーマオブジェクトを保持
    val colorSchemeSet = if (isDarkTheme()) darkColorScheme else lightColorScheme

    // Only the color scheme varies with the theme, and content reads all of these values through
    // MaterialTheme.
    MaterialTheme(
        colorScheme = colorSchemeSet,
        typography = SdkTheme.typography,
        shapes = SdkTheme.shapes,
        content = content
    )
}

/**
 * ダークテーマかどうかを判定します。
 *
 * @return ダークテーマの場合は true、それ以外の場合は false を返します。
 */
@Composable
internal fun isDarkTheme(): Boolean {
    // テーマの状態を取得
    val theme = PrivacyPolicyAgreement.themeState.collectAsState().value

    // テーマの種類に応じてダークテーマかどうかを判定
    return when (theme) {
        // SYSTEM follows the device's dark mode setting, so changing that setting also changes the
        // result.
        PrivacyPolicyAgreementThemeEnum.SYSTEM -> isSystemInDarkTheme() // 端末設定に依存
        PrivacyPolicyAgreementThemeEnum.LIGHT -> false // ライトテーマの場合
        // The when has no else branch, so a new enum value will not compile here until it gets its
        // own branch.
        PrivacyPolicyAgreementThemeEnum.DARK -> true // ダークテーマの場合
    }
}
