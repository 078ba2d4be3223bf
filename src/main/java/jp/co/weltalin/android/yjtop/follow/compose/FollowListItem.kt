/*
 * Draws one row of a follow list: a bordered thumbnail loaded asynchronously from imageUrl, the
 * theme name above the follower count, and a FollowButton at the trailing end. Taps anywhere on
 * the row go to onThemeClick, and the button's clicks go to onFollowButtonClick through
 * FollowButton. The row keeps no state, so the caller must supply new isFollow or followNum values
 * for the display to change.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun FollowListItem(
    modifier: Modifier = Modifier,
    isFollow: Boolean,
    themeName: String,
    followNum: String,
    imageUrl: String,
    onThemeClick: () -> Unit,
    onFollowButtonClick: (Boolean) -> Unit
) {
    // The clickable modifier comes before padding, so taps on the padded edge also count, and the
    // white background is drawn under the padding too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color.White)
            .clickable { onThemeClick() }
            .padding(dimensionResource(id = 2131166786)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Card(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            shape = RoundedCornerShape(2.dp),
            elevation = 0.dp,
            border = BorderStroke(
                width = 0.5.dp,
                color = colorResource(id = 2131100544)
            )
        ) {
            // The null contentDescription makes accessibility services skip the image; width and
            // height come from two separate resources.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(id = 2131166787), dimensionResource(id = 2131166785)),
            )
        }

        // weight(1f) gives this column all the width the image and button leave over, so a long
        // theme name is cut short instead of pushing the button off the row.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f)
                .padding(horizontal = dimensionResource(id = 2131166786)),
        ) {
            // The font size reuses a dimension resource's raw value as sp, so a 14dp resource
            // becomes 14.sp and scales with the user's font setting; one line with an ellipsis
            // keeps the row height fixed.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = themeName,
                color = colorResource(id = 2131100730),
                fontSize = dimensionResource(id = 2131166788).value.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(dimensionResource(id = 2131166789)))

            Row {
                Text(
                    text = followNum,
                    color = colorResource(id = 2131100735),
                    fontSize = dimensionResource(id = 2131166781).value.sp,
                    fontWeight = FontWeight.Bold,
                )

                // The count and the fixed label sit side by side with a 2dp gap, and followNum is
                // shown exactly as given, with no formatting.
                Spacer(modifier = Modifier.width(2.dp))

                Text(
                    text = "フォロワー",
                    color = colorResource(id = 2131100735),
                    fontSize = dimensionResource(id = 2131166783).value.sp,
                )
            }
        }
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .padding(end = dimensionResource(id = 2131166780))
        ) {
            // isFollow is passed through unchanged, so the button shows a new state only after the
            // caller recomposes this row with it.
            FollowButton(
                isFollow = isFollow,
                onClick = onFollowButtonClick
            )
        }
    }
}
