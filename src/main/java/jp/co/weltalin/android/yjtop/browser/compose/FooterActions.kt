/*
 * Lays out the browser footer as one row: five FooterButtons, with BrowserActionMenuScreen in a
 * fixed box in the fourth slot. Each button runs one callback. onShareClicked,
 * onAddBookmarkRequested, onOpenBrowserClicked, onCopyLinkClicked and onFindClicked are handed to
 * the menu, and onMenuClicked is the menu's share-icon tap, so onShareClicked is not the footer
 * icon's own click. enableActions is passed to every button and to the menu alike.
 */
package jp.co.weltalin.android.yjtop.browser.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R

/**
 * The browser footer's buttons, left to right: back, forward, reload, the action menu (its share icon opens
 * the page's actions), bookmark, windows. While [enableActions] is false every button is disabled.
 */
@Composable
fun FooterActions(
    enableActions: Boolean,
    onBackClicked: () -> Unit,
    onShareClicked: () -> Unit,
    onBookmarkClicked: () -> Unit,
    onReloadClicked: () -> Unit,
    onWindowClicked: () -> Unit,
    onForwardClicked: () -> Unit,
    onMenuClicked: () -> Unit,
    onAddBookmarkRequested: () -> Unit,
    onOpenBrowserClicked: () -> Unit,
    onCopyLinkClicked: () -> Unit,
    onFindClicked: () -> Unit,
) {
    // SpaceEvenly leaves equal gaps between the six slots and at both ends.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        FooterButton(Icons.AutoMirrored.Filled.ArrowBack, R.string.browser_footer_back, enableActions, onBackClicked)
        FooterButton(Icons.AutoMirrored.Filled.ArrowForward, R.string.browser_footer_forward, enableActions, onForwardClicked)
        FooterButton(Icons.Filled.Refresh, R.string.browser_footer_reload, enableActions, onReloadClicked)
        // Gives the menu a 48 dp slot, the size of a Material 3 icon button's touch target, so it
        // lines up with the buttons around it.
        Box(Modifier.width(48.dp)) {
            BrowserActionMenuScreen(
                enabled = enableActions,
                onClickShareIcon = onMenuClicked,
                onAddBookmark = onAddBookmarkRequested,
                onOpenBrowser = onOpenBrowserClicked,
                onShare = onShareClicked,
                onCopyLink = onCopyLinkClicked,
                onFind = onFindClicked,
            )
        }
        FooterButton(Icons.Filled.Star, R.string.browser_footer_bookmark, enableActions, onBookmarkClicked)
        FooterButton(Icons.Filled.List, R.string.browser_footer_window, enableActions, onWindowClicked)
    }
}

@Composable
private fun FooterButton(icon: ImageVector, label: Int, enabled: Boolean, onClick: () -> Unit) {
    // stringResource is composable, so it is read here; the semantics block below is not
    // composable and cannot call it.
    val description = stringResource(label)
    // The label is set on the clickable button, and the icon's own description is null, so screen
    // readers announce it once.
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.semantics { contentDescription = description }) {
        Icon(imageVector = icon, contentDescription = null)
    }
}
