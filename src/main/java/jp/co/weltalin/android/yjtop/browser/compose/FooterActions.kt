package jp.co.weltalin.android.yjtop.browser.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import jp.co.weltalin.android.yjtop.R

/**
 * The browser footer's buttons, left to right: back, forward, reload, share, bookmark, windows. While
 * [enableActions] is false every button is disabled.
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
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        FooterButton(Icons.AutoMirrored.Filled.ArrowBack, R.string.browser_footer_back, enableActions, onBackClicked)
        FooterButton(Icons.AutoMirrored.Filled.ArrowForward, R.string.browser_footer_forward, enableActions, onForwardClicked)
        FooterButton(Icons.Filled.Refresh, R.string.browser_footer_reload, enableActions, onReloadClicked)
        FooterButton(Icons.Filled.Share, R.string.browser_footer_share, enableActions, onShareClicked)
        FooterButton(Icons.Filled.Star, R.string.browser_footer_bookmark, enableActions, onBookmarkClicked)
        FooterButton(Icons.Filled.List, R.string.browser_footer_window, enableActions, onWindowClicked)
    }
}

@Composable
private fun FooterButton(icon: ImageVector, label: Int, enabled: Boolean, onClick: () -> Unit) {
    val description = stringResource(label)
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.semantics { contentDescription = description }) {
        Icon(imageVector = icon, contentDescription = null)
    }
}
