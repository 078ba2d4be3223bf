/*
 * Draws a 28dp icon button from a drawable resource id. The enabled flag both blocks clicks and
 * switches the icon tint between the theme's primary and disabled text colors.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@Composable
fun TrendBottomSheetArrowIcon(
    iconId: Int,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // When enabled is false, IconButton ignores taps, so onClick runs only while enabled. The test
    // tag lets UI tests find the button.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(28.dp)
            .testTag("arrowIconButton"),
        enabled = enabled
    ) {
        Icon(
            painter = painterResource(id = iconId),
            contentDescription = contentDescription,
            tint = if (enabled) {
                AppTheme.colors.textPrimary
            } else {
                AppTheme.colors.textDisabled
            },
        )
    }
}
