/*
 * Draws a square follow/unfollow toggle in Compose. FollowButton turns the current isFollow state
 * into an icon, a border colour and a tint from the theme. It then hands them to a private
 * container that draws the bordered, clickable box. The click callback does not toggle anything
 * itself: it reports the requested state, the opposite of isFollow, and the caller must pass the
 * new state back in for the look to change.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.YjTheme

@Composable
internal fun FollowButton(
    modifier: Modifier = Modifier,
    isFollow: Boolean,
    onClick: (Boolean) -> Unit
) {
    // Every visual choice below depends on isFollow alone, so the icon, border and tint always
    // switch together.
    val icon = when (isFollow) {
        true -> R.drawable.btn_following
        false -> R.drawable.btn_follow
    }
    val borderColor = when (isFollow) {
        true -> YjTheme.colors.borderPrimaryColorButton
        false -> YjTheme.colors.borderSecondaryColorButton
    }
    val foregroundColor = when (isFollow) {
        true -> YjTheme.colors.foregroundColorButtonPrimary
        false -> YjTheme.colors.foregroundColorButtonSecondary
    }

    // The test tag names the current state: a followed button is tagged FollowButton and an
    // unfollowed one UnFollowButton. With isFollow true, a tap calls onClick(false).
    ButtonContainer(
        modifier.testTag(if (isFollow) "FollowButton" else "UnFollowButton"),
        icon,
        borderColor,
        foregroundColor,
        onClick = { onClick(!isFollow) }
    )
}

@Composable
private fun ButtonContainer(
    modifier: Modifier = Modifier,
    @DrawableRes iconId: Int,
    borderColor: Color,
    foregroundColor: Color,
    onClick: () -> Unit
) {
    // A fixed 40 by 40 dp box, sized after the caller's modifier, with a transparent fill and a 2
    // dp border, both drawn with 4 dp rounded corners. The interaction source is remembered so
    // press state survives recomposition, and the ripple uses the theme's interactive colour.
    Box(modifier = modifier
        .size(40.dp, 40.dp)
        .background(
            Color.Transparent,
            shape = RoundedCornerShape(4.dp)
        )
        .border(
            2.dp,
            borderColor,
            shape = RoundedCornerShape(4.dp)
        )
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = rememberRipple(
                color = YjTheme.colors.yjInteractiveColorPrimary
            ),
            onClick = onClick
        )
    ) {
        // The drawable is centred and scaled to fit inside the box, then tinted with the state's
        // foreground colour, which replaces its own colours. contentDescription is null, so the
        // image has no accessibility label of its own.
        Image(
            modifier = Modifier.align(Alignment.Center),
            painter = painterResource(id = iconId),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(foregroundColor),
            contentDescription = null
        )
    }
}
