/*
 * Builds a Skin from theme JSON and exposes it to Compose through LocalSkin, with every lookup
 * gated on isEnabled. createSkin combines the theme's select type, its color palette and the
 * SkinData built from its data entries. When the skin is disabled, getColor returns
 * Color.Unspecified and getOptions returns null.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import java.io.File
import jp.co.weltalin.android.yjtop.kisekae.ColorPalette
import jp.co.weltalin.android.yjtop.kisekae.toColorPalette
import jp.co.weltalin.android.yjtop.domain.api.json.KisekaeThemeJson

/**
 * isEnabled compares against this exact instance by identity, so a separately constructed Skin()
 * does not count as the default.
 */
private val defaultSkin = Skin()

/**
 * Without a provider, compositions read defaultSkin, so skin lookups are disabled there.
 */
val LocalSkin = staticCompositionLocalOf { defaultSkin }

internal fun createSkin(
    themeJson: KisekaeThemeJson,
    directory: File,
    isLogin: Boolean,
    isTablet: Boolean,
    homeHeaderHeight: Int,
    browserFooterHeight: Int,
    tabBarHeight: Int,
): Skin {
    return Skin(
        selectType = themeJson.meta().selectType(),
        colorPalette = toColorPalette(themeJson.colorPalette()),
        data = SkinData(
            jsonList = themeJson.data(),
            directory = directory,
            homeHeaderHeight = homeHeaderHeight,
            browserFooterHeight = browserFooterHeight,
            tabBarHeight = tabBarHeight,
        ),
        isLogin = isLogin,
        isTablet = isTablet
    )
}

@Composable
fun Skin.getColor(
    color: (ColorPalette) -> Color,
): Color {
    return if (isEnabled()) color(colorPalette) else Color.Unspecified
}

@Composable
fun Skin.getOptions(viewName: Skin.ViewName): List<SkinData>? {
    return if (isEnabled()) data.getOptions(viewName) else null
}

// The default skin and tablets never use the skin; otherwise it depends on login state, theme type and dark mode
@Composable
fun Skin.isEnabled(isDarkTheme: Boolean = isSystemInDarkTheme()): Boolean {
    // Worked examples: a logged-in user with a hospitality theme in dark mode gives false, and a
    // logged-in user with any other type gives true in either mode. A user who is not logged in
    // needs a hospitality theme in light mode.
    return when {
        this === defaultSkin -> false
        isTablet -> false
        isLogin -> !(isHospitality() && isDarkTheme)
        else -> isHospitality() && !isDarkTheme
    }
}

/**
 * Only a selectType of exactly 1 counts; every other value is treated as not hospitality.
 */
private fun Skin.isHospitality(): Boolean = selectType == 1
