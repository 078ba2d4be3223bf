/*
 * Converts a theme's data entries into a SkinDataBuilder keyed by view id name, decoding images
 * from the theme directory. Each entry's dressers are paired with that entry's viewIdName. Each
 * dresser is read through a DresserOptionsReader and dispatched by its dresser name to one
 * SkinData kind. When a reader call returns null, that dresser adds nothing. Once every entry has
 * been processed, icons for the four tab bar tabs are added from fixed file paths. The height
 * arguments matter only for the three scaled repeat backgrounds.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.Color
import java.io.File
import jp.co.weltalin.android.yjtop.domain.kisekae.TabBarIcon
import jp.co.weltalin.android.yjtop.kisekae.DresserOptionsReader
import jp.co.weltalin.android.yjtop.domain.api.json.KisekaeThemeJson

internal fun SkinData(
    jsonList: List<KisekaeThemeJson.DataJson>,
    directory: File,
    homeHeaderHeight: Int,
    browserFooterHeight: Int,
    tabBarHeight: Int,
): SkinDataBuilder = skinDataBuilder {
    // Flattening keeps the order: entries in list order, and dressers in order within each entry.
    // For example, two entries with two dressers each produce four put attempts in that sequence.
    jsonList.flatMap { json ->
        json.dressers().map { json.viewIdName() to it }
    }.forEach { (viewIdName, dresser) ->
        val reader = DresserOptionsReader(dresser.options())
        // The when has no else branch, so any dresser name not listed here is skipped silently.
        when (dresser.dresserName()) {
            "activateHeaderSearchIconBlock",
            "activateHomeMenuFooter",
            -> {
                put(viewIdName, SkinData.Activation(reader.activation()))
            }
            "backgroundDrawable",
            "compoundDrawablesLeft",
            "compoundDrawablesLeftForSearchBox",
            "compoundDrawablesLeftNotScale",
            "imageBitmap",
            -> {
                reader.decodeBitmap(directory)?.let { put(viewIdName, SkinData.BackgroundDrawable(it)) }
            }
            "backgroundDrawableRepeatForBrowserFooter" -> {
                // The browser footer and the tab bar both produce BackgroundDrawableRepeatForBar,
                // but each is scaled to its own height: browserFooterHeight here and tabBarHeight
                // further below.
                reader.decodeScaledBitmap(directory, browserFooterHeight)?.let {
                    put(viewIdName, SkinData.BackgroundDrawableRepeatForBar(it))
                }
            }
            "backgroundDrawableRepeat" -> {
                // Unlike the bar and header variants, this repeat background is decoded without
                // scaling to a height.
                reader.decodeBitmap(directory)?.let { put(viewIdName, SkinData.BackgroundDrawableRepeat(it)) }
            }
            "backgroundDrawableRepeatForHomeHeader" -> {
                reader.decodeScaledBitmap(directory, homeHeaderHeight)?.let {
                    put(viewIdName, SkinData.BackgroundDrawableRepeatForHomeHeader(it))
                }
            }
            "backgroundDrawableRepeatForTabbar" -> {
                reader.decodeScaledBitmap(directory, tabBarHeight)?.let {
                    put(viewIdName, SkinData.BackgroundDrawableRepeatForBar(it))
                }
            }
            "foregroundDrawable" -> {
                reader.foregroundColor()?.let { put(viewIdName, SkinData.ForegroundColor(Color(it))) }
            }
            "checkedBackgroundImage" -> {
                // Checked pairs and pressed pairs both become a TwoStateImage, and the pair's
                // first and second bitmaps are passed in that order.
                reader.decodeCheckedBitmaps(directory)?.let {
                    put(viewIdName, SkinData.TwoStateImage(it.first, it.second))
                }
            }
            "pressedBackgroundImage",
            "browserFooterIcon",
            "browserFooterIconWindow",
            "pressedImageDrawable",
            "pressedImageDrawableForToTop",
            -> {
                reader.decodePressedBitmaps(directory)?.let {
                    put(viewIdName, SkinData.TwoStateImage(it.first, it.second))
                }
            }
            "setVisibility" -> {
                reader.visibility()?.let { put(viewIdName, SkinData.Visibility(it)) }
            }
            "setTag" -> {
                reader.tag()?.let { put(viewIdName, SkinData.Tag(it)) }
            }
        }
    }
    // Runs after the loop, so the tab icon puts always come after any puts from the theme data for
    // the same view ids.
    putTabBarIcons(directory)
}

internal fun skinDataBuilder(builder: SkinDataBuilder.() -> Unit): SkinDataBuilder {
    // Creates a fresh builder for each call and runs the block with that builder as its receiver.
    return SkinDataBuilder().apply(builder)
}

// Adds the icons of every tab that has a matching tab bar view
private fun SkinDataBuilder.putTabBarIcons(directory: File) {
    // The list fixes the order in which the icons are put: home, trend, follow, then assist.
    val tabBarIconList = listOf(
        TabBarIcon.HOME,
        TabBarIcon.TREND,
        TabBarIcon.FOLLOW,
        TabBarIcon.ASSIST,
    )

    val viewIds = mapOf(
        TabBarIcon.HOME to Skin.ViewName.TABBAR_ICON_HOME.id,
        TabBarIcon.TREND to Skin.ViewName.TABBAR_ICON_TREND.id,
        TabBarIcon.FOLLOW to Skin.ViewName.TABBAR_ICON_FOLLOW.id,
        TabBarIcon.ASSIST to Skin.ViewName.TABBAR_ICON_ASSIST.id,
    )

    tabBarIconList.forEach { tabBarIcon ->
        viewIds[tabBarIcon]?.let { put(it, decodeTabBarIcon(tabBarIcon, directory)) }
    }
}

/**
 * BitmapFactory.decodeFile returns null for a file that is missing or cannot be decoded, and the
 * TwoStateImage is built with whatever it returns. The unchecked image comes first and the checked
 * image second.
 */
private fun decodeTabBarIcon(tabBarIcon: TabBarIcon, directory: File): SkinData.TwoStateImage {
    return SkinData.TwoStateImage(
        BitmapFactory.decodeFile(tabBarIcon.getUncheckedPath(directory.path)),
        BitmapFactory.decodeFile(tabBarIcon.getCheckedPath(directory.path)),
    )
}
