/*
 * Draws a section header: an icon and bold title, an optional speech bubble with a remotely loaded
 * character image, and an optional subtitle underneath. SectionTitle stacks a FlowRow and the
 * subtitle in a Column. The FlowRow holds the icon-and-title row and, only when shouldShowMessage
 * is true, the private DrawCharacter bubble-and-image row. Colors come from AppTheme. The test
 * tags "subtitle" and "character" mark the two optional parts.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * The caller's modifier applies only to the outer Column. message and imageUrl are read only when
 * shouldShowMessage is true. shrinkBottom changes only the subtitle's bottom padding, so it has no
 * visible effect when subtitle is null.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SectionTitle(
    modifier: Modifier,
    title: String,
    subtitle: String?,
    @DrawableRes iconId: Int,
    shouldShowMessage: Boolean,
    message: String = "",
    imageUrl: String = "",
    shrinkBottom: Boolean = false
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween keeps the title at the start and pushes the character to the end when both
        // fit on one line. When they are too wide together, FlowRow wraps the character onto its
        // own line below the title.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalArrangement = Arrangement.Center
        ) {
            Row(
                modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The tint redraws the drawable in the theme's primary text color whatever its own
                // colors are. This keeps the icon matched to the title text, which uses the same
                // color.
                Image(
                    painter = painterResource(iconId),
                    contentDescription = "image description",
                    modifier = Modifier
                        .padding(1.dp)
                        .width(20.dp)
                        .height(20.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(AppTheme.colors.textPrimary)
                )
                Text(
                    text = title,
                    style = TextStyle(
                        color = AppTheme.colors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.sp
                    )
                )
            }
            if (shouldShowMessage) {
                DrawCharacter(imageUrl, message)
            }
        }
        // A null subtitle adds no Text at all, so the Column ends after the FlowRow. An empty but
        // non-null subtitle still adds its padding: 8dp on top plus 4dp or 16dp below.
        subtitle?.let { text ->
            Text(
                modifier = Modifier
                    .padding(
                        start = 12.dp,
                        top = 8.dp,
                        end = 12.dp,
                        bottom = if (shrinkBottom) 4.dp else 16.dp
                    )
                    .testTag("subtitle"),
                text = text,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
            )
        }
    }
}

// Message bubble followed by the character image
@Composable
private fun DrawCharacter(imageUrl: String, message: String = "") {
    Row(
        modifier = Modifier
            .padding(start = 8.dp, top = 4.dp, bottom = 4.dp)
            .testTag("character"),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f, fill = false) lets the bubble shrink and wrap its text so the fixed 56x40dp
        // image beside it keeps its space. Because fill is false, a short message does not stretch
        // the bubble across the free width.
        Row(
            modifier = Modifier
                .weight(1f, fill = false)
                .background(
                    AppTheme.colors.bubbleBackground,
                    RoundedCornerShape(14.dp)
                )
                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The small 10sp bold text sits inside the rounded 14dp bubble background. The
            // bubble's asymmetric vertical padding of 6dp above and 5dp below frames this text.
            Text(
                text = message,
                style = TextStyle(
                    color = AppTheme.colors.bubbleText,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 13.sp
                )
            )
        }

        // Coil loads imageUrl asynchronously. The same theme placeholder drawable is shown while
        // loading and if the load fails, so the 56x40dp slot is never left empty.
        AsyncImage(
            model = imageUrl,
            contentDescription = "character icon",
            modifier = Modifier
                .width(56.dp)
                .height(40.dp),
            placeholder = painterResource(AppTheme.placeholderImage),
            error = painterResource(AppTheme.placeholderImage),
            contentScale = ContentScale.Fit
        )
    }
}
