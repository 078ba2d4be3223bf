/*
 * Renders the laundry-index panel: a header plus either an image, a five-star rating and an advice
 * text, or the shared error view. QuickInfoPanelLaundryIndex chooses between these by the item's
 * state and passes both slots to QuickInfoPanelContainer, together with the caller's modifier and
 * click handler. On the data path, indexToScore turns the integer index into a star score, and
 * RatingStars draws that score with IconStar as full, half and empty stars. Test tags on each
 * piece let UI tests find the header, the contents and each kind of star.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.annotation.SuppressLint

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * The header and content lambdas each check the state on their own. Both header branches use the
 * same test tag, so tests find the header in either state.
 */
@Composable
fun QuickInfoPanelLaundryIndex(
    item: QuickInfoItem.Laundry,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Without data the panel gets a fixed header text and the shared error content.
    QuickInfoPanelContainer(
        header = {
            when (val state = item.state) {
                is QuickInfoItem.Laundry.State.Data ->
                    QuickInfoPanelHeader(
                        title = state.title,
                        testTag = "laundryIndexHeaderText"
                    )
                is QuickInfoItem.Laundry.State.Empty ->
                    QuickInfoPanelHeader(title = "洗濯指数", testTag = "laundryIndexHeaderText")
            }
        },
        content = {
            when (val state = item.state) {
                is QuickInfoItem.Laundry.State.Data ->
                    QuickInfoPanelLaundryIndexContents(
                        imageUrl = state.imageUrl,
                        laundryIndex = state.index,
                        comment = state.advice
                    )
                is QuickInfoItem.Laundry.State.Empty ->
                    QuickInfoPanelError()
            }
        },
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * Shows a fixed 38dp image with a column beside it holding the stars above the advice text, and
 * the whole row is centered horizontally.
 */
@Composable
private fun QuickInfoPanelLaundryIndexContents(
    imageUrl: String,
    laundryIndex: Int,
    comment: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 25.dp)
            .testTag("laundryIndexContents"),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The theme placeholder appears both while the URL loads and when loading fails, so the
        // 38dp slot is never left empty.
        AsyncImage(
            model = imageUrl,
            contentDescription = "Laundry Icon",
            modifier = Modifier.width(38.dp).height(38.dp),
            placeholder = painterResource(id = AppTheme.placeholderImage),
            error = painterResource(id = AppTheme.placeholderImage)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // For example, an index of 70 becomes a score of 3.5, shown as three full stars, one
            // half star and one empty star.
            RatingStars(score = indexToScore(laundryIndex))
            // Advice that runs past two lines is cut off with an ellipsis, which keeps the panel
            // height bounded.
            Text(
                text = comment,
                color = colorResource(id = 2131100732),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Always draws exactly five stars. Any fractional part of the score, however small, turns the next
 * star into a half star, so 3.1 and 3.9 look the same.
 */
@SuppressLint("IfInCompose")
@Composable
private fun RatingStars(score: Float) {

    // toInt truncates, giving the number of full stars. A score above 5 still shows only five full
    // stars because the loop stops at 5.
    val ratingFloor = score.toInt()
    val starIconModifier = Modifier.height(18.dp)
    Row(
        modifier = starIconModifier
    ) {
        (1..5).forEach {
            // Star positions are 1-based, so with a floor of 3, positions 1 to 3 are full and
            // position 4 is the only candidate for a half star.
            if (it <= ratingFloor) {
                IconStar(
                    tint = AppTheme.colors.rankFirst,
                    testTag = "ActiveStarIcon"
                )
            } else if ((it == ratingFloor + 1) && (score % 1 != 0f)) {
                // A half star is drawn on top of an inactive star
                Box {
                    // The grey full star comes first in the Box so that the half-star drawable is
                    // drawn over it.
                    IconStar(
                        tint = AppTheme.colors.border,
                        testTag = "InactiveStarIcon"
                    )
                    IconStar(
                        tint = AppTheme.colors.rankFirst,
                        resId = R.drawable.ic_assist_star_half,
                        testTag = "HalfStarIcon"
                    )
                }
            } else {
                IconStar(
                    tint = AppTheme.colors.border,
                    testTag = "InactiveStarIcon"
                )
            }
        }
    }
}

/**
 * contentDescription is null, so accessibility services treat the star as decorative. resId
 * defaults to the full star, and only the half-star overlay passes a different drawable.
 */
@Composable
private fun IconStar(
    tint: Color,
    @DrawableRes resId: Int = R.drawable.ic_assist_star,
    testTag: String
) {
    Icon(
        painter = painterResource(id = resId),
        tint = tint,
        contentDescription = null,
        modifier = Modifier.testTag(testTag)
    )
}

// Converts the laundry index to the star score shown by RatingStars
private fun indexToScore(index: Int): Float {
    // The division is done in floating point, so 73 gives 3.65, and an index of 100 gives all five
    // stars.
    return index.toFloat() / 20
}
