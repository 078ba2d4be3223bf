/*
 * Renders the profile header of the assist panel in two forms. The signed-in row shows a remote
 * avatar, the user name, an optional premium badge and a privacy-policy link. The signed-out row
 * shows a bundled icon, a login prompt and the same link. Each composable takes the logger from
 * LocalAssistLogger, logs a view event when it enters composition, and on a tap logs a click event
 * before calling the caller's lambda. LypPremiumItem is private and is composed only by
 * ProfileLogin when isLypPremium is true, and it logs its own view and click events.
 */
package jp.co.weltalin.android.yjtop.assist.compose


import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.analytics.link.feature.Assist

/**
 * Signed-in header. It logs the profileLogin view and click events, and it reports taps only
 * through the three callbacks, so navigation is left to the caller.
 */
@Composable
fun ProfileLogin(
    userName: String,
    userIconUrl: String,
    isLypPremium: Boolean,
    onProfileClick: () -> Unit,
    onLypPremiumClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    val logger = LocalAssistLogger.current
    // The Unit key never changes, so the effect runs once each time this composable enters
    // composition and not on recomposition; if it leaves and comes back, the view is logged again.
    LaunchedEffect(Unit) {
        logger.view {
            scope(Assist) {
                profileLogin()
            }
        }
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .background(color = AppTheme.colors.background)
            .testTag("loginModuleBackground")
            .clickable {
                // The click event is logged first and then onProfileClick is called, so the event
                // is recorded even if the callback navigates away.
                logger.click {
                    scope(Assist) {
                        profileLogin()
                    }
                }
                onProfileClick()
            }
            .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
    ) {
        // Coil loads userIconUrl asynchronously. The signed-out drawable is shown while loading
        // and again on failure, so an empty or unreachable URL leaves the default icon in the 54dp
        // circle.
        AsyncImage(
            model = userIconUrl,
            contentDescription = stringResource(R.string.assist_left_profile_description),
            modifier = Modifier
                .clip(CircleShape)
                .width(54.dp)
                .height(54.dp),
            placeholder = painterResource(R.drawable.ic_assist_aso_profile_no_login),
            error = painterResource(R.drawable.ic_assist_aso_profile_no_login)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // A single line with an ellipsis keeps a long user name from pushing the badge and
            // link row down.
            Text(
                text = userName,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With the badge present, SpaceBetween puts it at the start and the link at the end.
            // Without the badge, the link is the only child, so SpaceBetween places it at the
            // start.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The badge appears only for premium users, so its view event is logged only in
                // that case.
                if (isLypPremium) {
                    LypPremiumItem(onClick = onLypPremiumClick)
                }
                // This nested clickable takes its own taps, so tapping the link runs only
                // onPrivacyPolicyClick and does not fire the row's profile click. No click event
                // is logged for it.
                Text(
                    text = stringResource(R.string.assist_left_profile_privacy_policy),
                    modifier = Modifier
                        .testTag("privacyPolicyButton")
                        .clickable {
                            onPrivacyPolicyClick()
                        },
                    style = TextStyle(
                        color = AppTheme.colors.textLink,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Right,
                        lineHeight = 14.sp
                    )
                )
            }
        }
    }
}

/**
 * Signed-out header. It has the same structure and logging pattern as ProfileLogin, but it uses
 * the profileNonLogin event and a fixed icon instead of a remote avatar.
 */
@Composable
fun ProfileNonLogin(
    onProfileClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    val logger = LocalAssistLogger.current
    LaunchedEffect(Unit) {
        logger.view {
            scope(Assist) {
                profileNonLogin()
            }
        }
    }
    // Here testTag comes after padding, while the signed-in row applies it before clickable. Tests
    // that look up either tag still find the same row node.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .background(color = AppTheme.colors.background)
            .clickable {
                logger.click {
                    scope(Assist) {
                        profileNonLogin()
                    }
                }
                onProfileClick()
            }
            .padding(12.dp)
            .testTag("noLoginModuleBackground")
    ) {
        // The icon is a local drawable, so nothing is loaded over the network. Crop fills the 54
        // by 54 box without letterboxing.
        Image(
            painter = painterResource(R.drawable.ic_assist_aso_profile_no_login),
            contentDescription = "image description",
            modifier = Modifier
                .width(54.dp)
                .height(54.dp),
            contentScale = ContentScale.Crop
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // The inner column groups the title and description with a 4dp gap, and the outer 8dp
            // gap then separates that group from the privacy link.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.assist_left_profile_log_in_text),
                    style = TextStyle(
                        color = AppTheme.colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 15.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The description may wrap to three lines before it is cut off with an ellipsis,
                // which lets the row grow taller than the 54dp icon.
                Text(
                    text = stringResource(R.string.assist_left_profile_login_value),
                    style = TextStyle(
                        color = AppTheme.colors.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 15.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
            Text(
                text = stringResource(R.string.assist_left_profile_privacy_policy),
                modifier = Modifier
                    .testTag("privacyPolicyButton")
                    .clickable {
                        onPrivacyPolicyClick()
                    },
                style = TextStyle(
                    color = AppTheme.colors.textLink,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 13.sp
                )
            )
        }
    }
}

/**
 * Pill-shaped premium badge: an icon followed by a bordered button that logs the lypPremium click
 * before calling onClick.
 */
@Composable
private fun LypPremiumItem(
    onClick: () -> Unit
) {
    val logger = LocalAssistLogger.current
    // This view event fires when the badge first composes, which happens only while the parent
    // passes isLypPremium as true.
    LaunchedEffect(Unit) {
        logger.view {
            scope(Assist) {
                lypPremium()
            }
        }
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_lyp_premium_aso),
            contentDescription = "lyp premium icon",
            modifier = Modifier
                .padding(1.dp)
                .height(16.dp)
                .testTag("lypPremiumIcon"),
            contentScale = ContentScale.Crop
        )
        // The sizes are chosen to fit together: the fixed 76 by 23 box minus 16dp of padding on
        // each side and 4dp at top and bottom leaves 44 by 15, which is exactly the size given to
        // the Text. The clip comes after the border and before clickable, so the ripple stays
        // inside the rounded pill.
        Row(
            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = AppTheme.colors.border,
                    shape = RoundedCornerShape(30.dp)
                )
                .width(76.dp)
                .height(23.dp)
                .clip(shape = RoundedCornerShape(30.dp))
                .clickable {
                    logger.click {
                        scope(Assist) {
                            lypPremium()
                        }
                    }
                    onClick()
                }
                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
                .testTag("lypPremiumButton")
        ) {
            // The text box is fixed at 44 by 15, so the label must not grow with font scale. For
            // example, at a font scale of 1.5, 11dp converts to about 7.33sp, which the scale
            // brings back to 11dp on screen.
            Text(
                text = stringResource(R.string.lyp_premium),
                modifier = Modifier
                    .width(44.dp)
                    .height(15.dp),
                style = TextStyle(
                    color = AppTheme.colors.textSecondary,
                    // font size follows the display density rather than the user's font scale
                    fontSize = with(LocalDensity.current) { 11.dp.toSp() },
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp
                )
            )
        }
    }
}
