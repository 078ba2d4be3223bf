/*
 * Renders a title-less app bar whose actions are a notification button and a menu button, each
 * drawing a small badge image when its flag is set. Each button logs its badge flag as a view
 * event from a LaunchedEffect, and its click handler calls the caller's callback and then logs a
 * click event. The private helpers at the bottom open the Assist scope and write the flag to the
 * notificationBadge or menuBadge parameter, so the view and click for one button carry the same
 * parameter and value.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AnalyticsScope
import jp.co.weltalin.android.yjtop.assist.ClickScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.shared.analytics.link.feature.Assist
import jp.co.weltalin.shared.analytics.link.feature.BadgeScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LowerLayerHeader(
    shouldShowNotificationBadge: Boolean,
    shouldShowMenuBadge: Boolean,
    onNotificationClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    // The logger comes from a composition local, so an enclosing composable must provide it; both
    // effects and both click lambdas use this one instance.
    val logger = LocalAssistLogger.current

    YJTopAppBar(
        title = {},
        actionItems = {
            // Reports the badge state once when the header enters composition
            LaunchedEffect(Unit) {
                // Keyed on Unit, the effect does not restart when shouldShowNotificationBadge
                // changes on recomposition, so the logged value is the one present at first
                // composition.
                logger.view { trackNotificationBadge(shouldShowNotificationBadge, this) }
            }
            Box(contentAlignment = Alignment.Center) {
                IconButton(
                    onClick = {
                        onNotificationClick()
                        logger.click { trackNotificationClick(shouldShowNotificationBadge, this) }
                    },
                    modifier = Modifier.testTag("notification"),
                ) {
                    Icon(
                        imageVector = AppIcons.NOTIFICATION,
                        contentDescription = "お知らせ",
                        tint = AppTheme.colors.textPrimary,
                    )
                }
                if (shouldShowNotificationBadge) {
                    // The 12dp badge is centred over the icon by the Box, then shifted 8dp right
                    // and 8dp up (negative y) toward the icon's top-right corner, drawn above the
                    // button as the later child.
                    Image(
                        painter = painterResource(R.drawable.ic_home_badge),
                        contentDescription = "notificationBadge",
                        modifier = Modifier
                            .width(12.dp)
                            .height(12.dp)
                            .offset(x = 8.dp, y = -8.dp)
                            .testTag("shouldShowNotificationBadge"),
                    )
                }
            }
            LaunchedEffect(Unit) {
                // As with the notification effect, this runs once per entry into composition and
                // does not re-run when shouldShowMenuBadge changes.
                logger.view { trackMenuBadge(shouldShowMenuBadge, this) }
            }
            Box(contentAlignment = Alignment.Center) {
                IconButton(
                    onClick = {
                        onMenuClick()
                        logger.click { trackMenuClick(shouldShowMenuBadge, this) }
                    },
                    modifier = Modifier.testTag("menu"),
                ) {
                    Icon(
                        imageVector = AppIcons.MENU,
                        contentDescription = "メニュー",
                        tint = AppTheme.colors.textPrimary,
                    )
                }
                if (shouldShowMenuBadge) {
                    Image(
                        painter = painterResource(R.drawable.ic_home_badge),
                        contentDescription = "menuBadge",
                        modifier = Modifier
                            .width(12.dp)
                            .height(12.dp)
                            .offset(x = 8.dp, y = -8.dp)
                            .testTag("shouldShowMenuBadge"),
                    )
                }
            }
        },
    )
}

private fun trackNotificationBadge(shouldShow: Boolean, analyticsScope: AnalyticsScope) {
    // The Assist scope is what makes `this` a BadgeScope inside the lambda, so the badge flag can
    // be written as a single parameter.
    analyticsScope.scope(Assist) { reportNotificationBadge(shouldShow, this) }
}

private fun reportNotificationBadge(shouldShow: Boolean, badgeScope: BadgeScope) {
    badgeScope.notificationBadge(shouldShow)
}

private fun trackNotificationClick(shouldShow: Boolean, clickScope: ClickScope) {
    // A click reuses reportNotificationBadge, so the click event carries the same
    // notificationBadge parameter as the view and differs only by going through logger.click.
    clickScope.scope(Assist) { reportNotificationBadge(shouldShow, this) }
}

private fun trackMenuBadge(shouldShow: Boolean, analyticsScope: AnalyticsScope) {
    analyticsScope.scope(Assist) { reportMenuBadge(shouldShow, this) }
}

private fun reportMenuBadge(shouldShow: Boolean, badgeScope: BadgeScope) {
    badgeScope.menuBadge(shouldShow)
}

private fun trackMenuClick(shouldShow: Boolean, clickScope: ClickScope) {
    clickScope.scope(Assist) { reportMenuBadge(shouldShow, this) }
}
