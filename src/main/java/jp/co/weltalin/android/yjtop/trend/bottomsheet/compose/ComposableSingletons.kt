/*
 * Holds one prebuilt composable lambda that draws a 14dp close icon centered in a 22dp circle
 * filled with the theme background color. Because it lives in an object, every caller that uses it
 * gets the same lambda instance.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

object ComposableSingletons {
    // Round close button content used by the trend bottom sheet header
    val lambda1: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(AppTheme.colors.background, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon uses the theme's close-icon tint and leaves a 4dp ring of the circle
            // showing on each side, since (22dp - 14dp) / 2 = 4dp.
            Icon(
                painter = painterResource(id = R.drawable.trend_hompop_icon_close),
                contentDescription = "close",
                modifier = Modifier.size(14.dp),
                tint = AppTheme.colors.closeIconTint,
            )
        }
    }
}
