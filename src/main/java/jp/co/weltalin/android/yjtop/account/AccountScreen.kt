/*
 * Renders one account row: a circular avatar, the account name and, for premium accounts, a badge
 * with a join button. Each color comes from an AccountScreenColors value, and any null color falls
 * back to a color resource. The listener hears three things: the first composition, a tap on the
 * row, and a tap on the premium button. Two sibling rows share one interaction source. The first
 * paints the background and the ripple, and the second holds the content and receives the clicks.
 */
package jp.co.weltalin.android.yjtop.account

import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.bottomBorder

@Composable
internal fun AccountScreen(
    account: AccountInfo,
    listener: AccountScreenListener,
    kisekaeColors: AccountScreenColors = defaultColors,
    hasBottomBorderSpacer: Boolean = false,
) {
    // This runs once when AccountScreen enters the composition, not on every recomposition.
    LaunchedEffect(Unit) {
        listener.onCreatedView()
    }
    // Both the row and the premium button use this theme. With a custom ripple color, all four
    // ripple alphas are fixed at 1.0, so the ripple shows at that color's own opacity. Without
    // one, the default alphas are computed from the current content color and whether the system
    // is in light or dark mode.
    val rippleTheme = object : RippleTheme {
        @Composable
        override fun defaultColor(): Color = kisekaeColors.rippleColor
            ?: colorResource(id = 2131100374)
        @Composable
        override fun rippleAlpha(): RippleAlpha =
            if (kisekaeColors.rippleColor == null) {
                RippleTheme.defaultRippleAlpha(
                    contentColor = LocalContentColor.current,
                    lightTheme = !isSystemInDarkTheme(),
                )
            } else {
                RippleAlpha(1.0f, 1.0f, 1.0f, 1.0f)
            }
    }
    // Remembered so the same instance survives recomposition. It links presses on the clickable
    // row below to the indication drawn on this background row, and a new instance on each pass
    // would break that link.
    val interactionSource = remember { MutableInteractionSource() }
    val height = 88.dp
    val bottomBorderStartPadding = 66.dp
    // Draws the press ripple for the clickable row below, which shares the interaction source.
    CompositionLocalProvider(LocalRippleTheme provides rippleTheme) {
        // Has no children. It exists only to paint the background color and to draw the ripple
        // from the shared interaction source.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .background(color = kisekaeColors.backgroundColor ?: colorResource(id = 2131100338))
                .indication(interactionSource, LocalIndication.current)
        ) { }
    }
    // Sets indication to null because the background row already draws the ripple. This row
    // handles only the click and the bottom border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .testTag(tag = "moduleBackground")
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = listener::onClick
            )
            .bottomBorder(
                0.5.dp,
                kisekaeColors.borderColor ?: colorResource(id = 2131100365),
                if (!hasBottomBorderSpacer) 0.dp else bottomBorderStartPadding
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(
            modifier = Modifier
                .width(12.dp)
        )
        val avatarModifier = Modifier
            .clip(CircleShape)
            .height(58.dp)
            .width(58.dp)
        // With no URL, the blank avatar drawable is shown. With a URL, the same drawable is used
        // as the placeholder and on error, so a failed load looks the same as having no image.
        if (account.imageUrl == null) {
            Image(
                painter = painterResource(id = R.drawable.ic_avatar_blank_nologin_v3_s),
                contentDescription = stringResource(id = R.string.module_account_main_title),
                modifier = avatarModifier,
            )
        } else {
            AsyncImage(
                model = account.imageUrl,
                contentDescription = stringResource(id = R.string.module_account_main_title),
                modifier = avatarModifier,
                placeholder = painterResource(id = R.drawable.ic_avatar_blank_nologin_v3_s),
                error = painterResource(id = R.drawable.ic_avatar_blank_nologin_v3_s),
            )
        }
        Spacer(
            modifier = Modifier
                .width(12.dp)
        )
        // The weight lets the text column fill the width left over after the three 12dp spacers
        // and the 58dp avatar.
        Column(
            modifier = Modifier
                .weight(1.0f)
        ) {
            // A null name shows the loading string in normal weight. An empty name shows empty
            // text, also not bold. Only a non-empty name is drawn bold, on one line with an
            // ellipsis.
            Text(
                text = account.name ?: stringResource(id = R.string.loading_account),
                fontWeight = if (account.name.isNullOrEmpty()) null else FontWeight.Bold,
                fontSize = 15.sp,
                overflow = TextOverflow.Ellipsis,
                color = kisekaeColors.userNameColor ?: colorResource(id = 2131100387),
                maxLines = 1,
            )
            if (account.isPremium) {
                PremiumItem(
                    listener = listener,
                    rippleTheme = rippleTheme,
                    buttonTextColor = kisekaeColors.premiumButtonTextColor,
                    buttonBorderColor = kisekaeColors.premiumButtonBorderColor,
                    buttonBackgroundColor = kisekaeColors.premiumButtonBackgroundColor,
                )
            }
        }
        Spacer(
            modifier = Modifier
                .width(12.dp)
        )
    }

}

@Composable
private fun PremiumItem(
    listener: AccountScreenListener,
    rippleTheme: RippleTheme,
    buttonTextColor: Color?,
    buttonBorderColor: Color?,
    buttonBackgroundColor: Color?,
) {
    // Places the premium row 10dp below the name.
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_avatar_premium_home),
            contentDescription = stringResource(id = R.string.module_account_ad_free),
        )
        // The weighted spacer pushes the button to the end of the row, away from the badge.
        Spacer(
            modifier = Modifier
                .weight(1.0f)
        )
        val buttonShape = RoundedCornerShape(12.dp)
        // Clipped with the same 12dp rounded shape as the button, so the background color stays
        // inside the button's corners.
        Box(
            modifier = Modifier
                .clip(buttonShape)
                .background(color = buttonBackgroundColor ?: colorResource(id = 2131100338)),
            contentAlignment = Alignment.Center,
        ) {
            CompositionLocalProvider(LocalRippleTheme provides rippleTheme) {
                // The button has empty content. Its text is a sibling in the box and is centered
                // by the box's content alignment.
                Button(
                    modifier = Modifier
                        .height(24.dp)
                        .width(88.dp)
                        .testTag(tag = "premiumButton"),
                    onClick = listener::onClickPremium,
                    shape = buttonShape,
                    border = BorderStroke(
                        width = 1.dp,
                        color = buttonBorderColor ?: colorResource(id = 2131100359),
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 22.dp,
                    ),
                    content = {}
                )
            }
            // The label is laid over the button inside the box.
            Text(
                text = stringResource(id = R.string.premium_join),
                fontSize = with(LocalDensity.current) { 11.dp.toSp() },
                fontWeight = FontWeight.Bold,
                color = buttonTextColor ?: colorResource(id = 2131100389),
            )
        }
    }
}
@VisibleForTesting
private val emptyListener = object : AccountScreenListener {
    override fun onClick() {}

    override fun onCreatedView() {}

    override fun onClickPremium() {}
}

/**
 * Exposes the no-op listener inside the module while the value itself stays private.
 */
internal fun getEmptyListener() = emptyListener

@VisibleForTesting
private val defaultColors = AccountScreenColors()
