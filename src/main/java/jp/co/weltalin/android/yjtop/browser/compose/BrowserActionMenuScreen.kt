/*
 * Shows the browser footer's share icon and a dropdown menu of page actions that hangs off it. One
 * remembered flag holds whether the menu is open. Clicking the icon sets the flag and then calls
 * the caller's share-icon callback. Each menu row calls its own callback and then clears the flag,
 * and a dismiss request clears it without calling any action. The icon button and its
 * pressed-state background read from one shared interaction source, and every menu row is built by
 * the same helper, so all rows are styled alike.
 */
package jp.co.weltalin.android.yjtop.browser.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.selectedSkinBackground

/**
 * Share icon in the browser footer; tapping it opens a dropdown menu of page actions.
 */
@Composable
fun BrowserActionMenuScreen(
    enabled: Boolean,
    onClickShareIcon: () -> Unit,
    onAddBookmark: () -> Unit,
    onOpenBrowser: () -> Unit,
    onShare: () -> Unit,
    onCopyLink: () -> Unit,
    onFind: () -> Unit,
) {
    // Kept across recompositions and starts closed; only the icon click, the dismiss request and
    // the item clicks in this function change it.
    val expanded = remember { mutableStateOf(false) }
    // The DropdownMenu is anchored to this Box, and the centered wrapContentSize puts both the
    // icon and the menu's anchor in the middle of the full-width footer slot.
    Box(Modifier.fillMaxWidth().wrapContentSize(Alignment.Center)) {
        // A single click both opens the menu and reports the click, so the caller learns of it
        // even when the user then dismisses the menu without picking an action.
        BrowserFooterShareIconButton(
            enabled = enabled,
            onClickIcon = {
                expanded.value = true
                onClickShareIcon.invoke()
            }
        )
        // Dismissal, such as a tap outside the menu, only closes it; none of the action callbacks
        // runs on this path.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(
                color = AppTheme.colors.surface
            )
        ) {
            // Rows appear in the order written below; each one runs its callback first and closes
            // the menu second, so the action is sent before the menu goes away.
            DropdownMenuItemWithIcon(
                textRes = R.string.browser_footer_action_menu_item_add_bookmark,
                iconRes = R.drawable.bookmark_icon_tinturable_white,
                onClick = {
                    onAddBookmark.invoke()
                    expanded.value = false
                }

            )
            DropdownMenuItemWithIcon(
                textRes = R.string.browser_footer_action_menu_item_open_module_browser,
                iconRes = R.drawable.open_in_browser_icon_tinturable_white,
                onClick = {
                    onOpenBrowser.invoke()
                    expanded.value = false
                }

            )
            DropdownMenuItemWithIcon(
                textRes = R.string.browser_footer_action_menu_item_share,
                iconRes = R.drawable.share_icon_tinturable_white,
                onClick = {
                    onShare.invoke()
                    expanded.value = false
                }
            )
            DropdownMenuItemWithIcon(
                textRes = R.string.browser_footer_action_menu_item_copy_link,
                iconRes = R.drawable.copy_link_icon_tinturable_white,
                onClick = {
                    onCopyLink.invoke()
                    expanded.value = false
                }
            )
            DropdownMenuItemWithIcon(
                textRes = R.string.browser_footer_action_menu_item_find,
                iconRes = R.drawable.find_in_page_icon_tinturable_white,
                onClick = {
                    onFind.invoke()
                    expanded.value = false
                }
            )
        }
    }
}

/**
 * Draws the footer share button, whose background follows the press state and whose opacity
 * follows enabled.
 */
@Composable
private fun BrowserFooterShareIconButton(
    enabled: Boolean,
    onClickIcon: () -> Unit,
) {
    // The same instance is passed to IconButton below, which feeds it the press events; without
    // that link isPressed would stay false.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    // Disabled button is drawn half transparent
    val alpha = if (enabled) 1.0F else 0.5F
    // Alpha is applied ahead of the background, so a disabled button draws both its icon and its
    // background at half opacity.
    val backgroundModifier = Modifier
        .alpha(alpha)
        .selectedSkinBackground(
            viewName = Skin.ViewName.BROWSER_FOOTER_SHARE,
            isSelected = isPressed.value,
            selectedFallbackDrawableResId = R.drawable.browser_footer_action_menu_background_ripple_dark,
            selectedFallbackColor = AppTheme.browserColors.footerTintColor,
        )
    // When enabled is false the button ignores clicks, so the menu cannot open.
    IconButton(
        onClick = { onClickIcon.invoke() },
        modifier = backgroundModifier,
        enabled = enabled,
        interactionSource = interactionSource
    ) {
        Icon(
            painter = painterResource(id = R.drawable.share_icon_tinturable_white),
            contentDescription = null,
            tint = AppTheme.browserColors.footerTintColor,
        )
    }
}

/**
 * Builds one menu row; the text and the icon use the same actionMenuItemColor, and the icon has no
 * content description, so the text is the row's only label.
 */
@Composable
private fun DropdownMenuItemWithIcon(
    @StringRes textRes: Int,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = stringResource(id = textRes),
                color = AppTheme.browserColors.actionMenuItemColor,
            )
        },
        onClick = onClick,
        leadingIcon = {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                tint = AppTheme.browserColors.actionMenuItemColor,
            )
        }
    )
}
