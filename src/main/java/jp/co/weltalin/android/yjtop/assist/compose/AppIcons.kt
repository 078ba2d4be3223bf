/*
 * Gives the assist header's notification and menu buttons their filled Material icons, kept in one
 * object so every caller uses the same vectors.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons of the assist screen's header buttons. */
object AppIcons {
    val NOTIFICATION: ImageVector = Icons.Filled.Notifications
    val MENU: ImageVector = Icons.Filled.Menu
}
