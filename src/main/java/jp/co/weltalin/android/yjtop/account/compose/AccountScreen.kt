/*
 * Draws a fixed-height account row with an avatar, a name and, for premium accounts, a badge and a
 * button. It reports one impression through AccountActions and forwards taps to it. Two Rows share
 * one MutableInteractionSource. The first has no content and only paints the background and the
 * ripple. The second holds the content and takes the clicks, with its own indication turned off,
 * so press feedback comes from the first Row. Every non-null value in AccountColors replaces the
 * matching resource color, and PremiumItem gets the same ripple theme so its button's ripple
 * matches the row's.
 */
package jp.co.weltalin.android.yjtop.account.compose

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

// 何もしないリスナー.
private val noOpAccountActions = object : AccountActions {
    override fun onAccountClick() {}

    override fun onPremiumClick() {}

    override fun onImpression() {}
}

/**
 * One shared instance, so calls that pass no colors all use the same object instead of building a
 * new AccountColors.
 */
private val defaultKisekaeColors = AccountColors()

/**
 * hasBottomBorderSpacer picks the bottomBorder's third argument, which is 0dp when false and 66dp
 * when true.
 */
@Composable
fun AccountScreen(
    account: Account,
    listener: AccountActions,
    kisekaeColors: AccountColors = defaultKisekaeColors,
    hasBottomBorderSpacer: Boolean = false,
) {
    // Runs once when this function enters the composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // The impression fires again only if AccountScreen leaves the composition and comes back.
        listener.onImpression()
    }

    // 着せかえのリップル色が指定されている場合はその色を不透明で表示する.
    val rippleTheme = object : RippleTheme {
        @Composable
        override fun defaultColor(): Color = kisekaeColors.ripple ?: colorResource(id = 2131100717)

        @Composable
        override fun rippleAlpha(): RippleAlpha = if (kisekaeColors.ripple == null) {
            RippleTheme.defaultRippleAlpha(
                contentColor = LocalContentColor.current,
                lightTheme = !isSystemInDarkTheme(),
            )
        } else {
            RippleAlpha(1f, 1f, 1f, 1f)
        }
    }
    // Remembered so the same source survives recomposition. The clickable Row sends presses into
    // it and the background Row's indication draws them.
    val interactionSource = remember { MutableInteractionSource() }
    // Both Rows use this height, so the background and ripple cover exactly the content area.
    val height = 88.dp
    val bottomBorderSpacerWidth = 66.dp

    // 背景とリップルは内容とは別のレイヤーに描画する.
    CompositionLocalProvider(LocalRippleTheme provides rippleTheme) {
        // LocalIndication.current is read inside the provider, so the ripple here uses
        // rippleTheme.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .background(kisekaeColors.background ?: colorResource(id = 2131100520))
                .indication(interactionSource, LocalIndication.current),
        ) {}
    }

    // Passing indication = null stops a ripple from being drawn over the content, while presses
    // still reach interactionSource. The bottomBorder is 0.5dp wide.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .testTag("moduleBackground")
            .clickable(
                interactionSource = interactionSource,
                indication = null,
            ) { listener.onAccountClick() }
            .bottomBorder(
                0.5.dp,
                kisekaeColors.bottomBorder ?: colorResource(id = 2131100551),
                if (!hasBottomBorderSpacer) 0.dp else bottomBorderSpacerWidth,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 12dp gaps sit before the avatar, after it, and at the end of the row.
        Spacer(modifier = Modifier.width(12.dp))
        // 画像.
        val imageModifier = Modifier
            .clip(CircleShape)
            .height(58.dp)
            .width(58.dp)

        // A null URL shows the bundled icon. Any non-null URL, even an empty one, goes to Coil,
        // which shows the same icon while loading and on error.
        if (account.imageUrl == null) {
            Image(
                painter = painterResource(id = R.drawable.yid_icon_aka_ssuserpic_m),
                contentDescription = stringResource(id = R.string.account_button_accessibility),
                modifier = imageModifier,
            )
        } else {
            AsyncImage(
                model = account.imageUrl,
                contentDescription = stringResource(id = R.string.account_button_accessibility),
                modifier = imageModifier,
                placeholder = painterResource(id = R.drawable.yid_icon_aka_ssuserpic_m),
                error = painterResource(id = R.drawable.yid_icon_aka_ssuserpic_m),
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // 名前.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // The text is bold only when displayName is non-empty. A null name shows the default
            // text at normal weight, and "" shows an empty line at normal weight.
            Text(
                text = account.displayName ?: stringResource(id = R.string.account_name_default_text),
                color = kisekaeColors.nameColor ?: colorResource(id = 2131100730),
                fontSize = 15.sp,
                fontWeight = if (account.displayName.isNullOrEmpty()) null else FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // premium.
            if (account.isPremium) {
                // Shown only when isPremium is true; it sits below the name inside the weighted
                // column.
                PremiumItem(
                    listener = listener,
                    rippleTheme = rippleTheme,
                    buttonTextColor = kisekaeColors.buttonText,
                    buttonBorderColor = kisekaeColors.buttonBorder,
                    buttonBackgroundColor = kisekaeColors.buttonBackground,
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
    }
}

/**
 * The badge image sits at the left, and a weight(1f) spacer pushes the button to the right edge of
 * the column.
 */
@Composable
private fun PremiumItem(
    listener: AccountActions,
    rippleTheme: RippleTheme,
    buttonTextColor: Color?,
    buttonBorderColor: Color?,
    buttonBackgroundColor: Color?,
) {
    Spacer(modifier = Modifier.height(10.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = 2131231667),
            contentDescription = stringResource(id = 2131886110),
        )
        Spacer(modifier = Modifier.weight(1f))
        val buttonShape = RoundedCornerShape(12.dp)
        // The Box clips to the button's 12dp rounded shape and paints its background. The Button
        // has no content, and the label Text is composed after it, so it is drawn on top,
        // centered.
        Box(
            modifier = Modifier
                .clip(buttonShape)
                .background(buttonBackgroundColor ?: colorResource(id = 2131100520)),
            contentAlignment = Alignment.Center,
        ) {
            CompositionLocalProvider(LocalRippleTheme provides rippleTheme) {
                // The button is 24dp tall and 88dp wide, and a tap calls onPremiumClick. The
                // label's size is 11dp converted to sp through the current density, so it stays
                // 11dp whatever the user's font scale.
                Button(
                    onClick = { listener.onPremiumClick() },
                    modifier = Modifier
                        .height(24.dp)
                        .width(88.dp)
                        .testTag("premiumButton"),
                    shape = buttonShape,
                    border = BorderStroke(1.dp, buttonBorderColor ?: colorResource(id = 2131100541)),
                    contentPadding = PaddingValues(horizontal = 22.dp),
                ) {}
            }
            // ボタンの上に文言を重ねて表示する.
            Text(
                text = stringResource(id = 2131886111),
                color = buttonTextColor ?: colorResource(id = 2131100732),
                fontSize = with(LocalDensity.current) { 11.dp.toSp() },
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
