/*
 * Draws a promotion card: a bold headline and a secondary line above a 300 by 160 dp remote image,
 * with an outlined full-width button below. MyScheduleCommonPromotion builds the card and hands
 * linkText and onPromotionButtonClick straight to MySchedulePromotionButton. The
 * isMySchedulePromotion flag controls two things: the visibility hook on the root modifier and the
 * close icon overlaid at the top-end corner. No state is kept, and each click is passed to a
 * caller-supplied lambda.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility

/**
 * onViewable and onCloseButtonClick default to no-ops, and when isMySchedulePromotion is false
 * neither is used by this function.
 */
@Composable
fun MyScheduleCommonPromotion(
    modifier: Modifier = Modifier,
    mainText: String,
    subText: String,
    imageUrl: String,
    linkText: String,
    isMySchedulePromotion: Boolean,
    onViewable: () -> Unit = {},
    onCloseButtonClick: () -> Unit = {},
    onPromotionButtonClick: () -> Unit,
) {
    // The 12 dp bottom padding is applied before the branch, so both variants keep the same
    // spacing. Only the true branch passes onViewable and the current LocalLifecycleOwner to
    // performOnVisibility. The differing test tags let UI tests tell which branch was taken.
    val rootModifier = run {
        val pagePerformOnVisibility = modifier
            .padding(bottom = 12.dp)
        if (isMySchedulePromotion) {
            pagePerformOnVisibility
                .performOnVisibility(-1555938432, LocalLifecycleOwner.current, viewableAction = onViewable)
                .testTag("performOnVisibility")
        } else {
            pagePerformOnVisibility
                .testTag("nonPerformOnVisibility")
        }
    }

    Column(
        modifier = rootModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // The Box stacks the close icon over the content column. With 10 dp padding around an 18
        // dp icon it takes a 38 dp square, which reaches past the column's 24 dp top padding.
        Box(contentAlignment = Alignment.TopEnd) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 16.dp,
                        top = 24.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = mainText,
                    color = AppTheme.colors.textPrimary,
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = subText,
                    color = AppTheme.colors.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
                // Crop fills the fixed 300 by 160 dp frame and cuts off whichever dimension
                // overflows. The theme placeholder shows while the image loads and again if
                // imageUrl fails to load.
                AsyncImage(
                    modifier = Modifier
                        .width(300.dp)
                        .height(160.dp),
                    model = imageUrl,
                    placeholder = painterResource(id = AppTheme.placeholderImage),
                    error = painterResource(id = AppTheme.placeholderImage),
                    contentDescription = "image",
                    contentScale = ContentScale.Crop
                )
            }
            if (isMySchedulePromotion) {
                // Padding comes before size and clickable, so only the 18 dp icon reacts to taps,
                // not its 10 dp margin.
                Image(
                    modifier = Modifier
                        .padding(10.dp)
                        .size(18.dp)
                        .clickable { onCloseButtonClick() }
                        .testTag("closeButton"),
                    colorFilter = ColorFilter.tint(color = AppTheme.colors.textSecondary),
                    painter = painterResource(id = 2131231175),
                    contentDescription = "close",
                )
            }
        }
        // A side inset of 24 dp, against 16 dp for the column above, makes the button narrower
        // than the text and image.
        MySchedulePromotionButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 24.dp,
                    end = 24.dp,
                ),
            buttonText = linkText,
            onClick = onPromotionButtonClick,
        )
    }
}

@Composable
fun MySchedulePromotionButton(
    modifier: Modifier = Modifier,
    buttonText: String,
    onClick: () -> Unit,
) {
    // Order matters here. Clip comes before clickable, so the ripple stays inside the 4 dp rounded
    // corners. The 14 dp side padding is last, so it shrinks only the text area while the border,
    // background and touch area span the whole box.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .clickable { onClick() }
            .border(width = 1.dp, color = AppTheme.colors.border, shape = RoundedCornerShape(4.dp))
            .heightIn(min = 40.dp)
            .background(color = AppTheme.colors.surface, shape = RoundedCornerShape(4.dp))
            .padding(start = 14.dp, end = 14.dp)
            .testTag("mySchedulePromotionButton")
        ,
        contentAlignment = Alignment.Center
    ) {
        // Only a minimum height of 40 dp is set, so a long label wraps and makes the button
        // taller.
        Text(
            text = buttonText,
            color = AppTheme.colors.textPrimary,
            fontSize = 14.sp,
            lineHeight = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
