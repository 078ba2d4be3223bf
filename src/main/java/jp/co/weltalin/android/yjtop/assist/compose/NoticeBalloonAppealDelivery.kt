/*
 * Shows a tappable notice row with a small remote icon beside a text label, and reports analytics
 * for it. The logger comes from a composition local. A view badge is logged once when the row
 * enters composition. Each tap logs a click badge under the same id, then hands url to the
 * caller's onClick.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.analytics.link.feature.Assist

@Composable
internal fun NoticeBalloonAppealDelivery(
    id: Int,
    imageUrl: String,
    text: String,
    url: String,
    onClick: (url: String) -> Unit,
) {
    val logger = LocalAssistLogger.current
    // The key is the constant Unit, so this runs only when the row enters composition, not on
    // recomposition. A new id passed to a row already on screen is not logged again.
    LaunchedEffect(Unit) {
        logger.view {
            scope(Assist) {
                logBadge(Assist.InformationType.ALERT, id)
            }
        }
    }
    // The modifier order matters: clickable sits outside background and padding, so the whole
    // padded row, including its 12dp margin, takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            // Two layered shadows: a soft drop shadow and a faint outline shadow.
            .shadow(elevation = 2.dp, ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
            .shadow(elevation = 0.dp, ambientColor = Color(0x05000000), spotColor = Color(0x05000000))
            .testTag("notice_balloon_appeal_delivery")
            .clickable {
                // The click badge uses the same ALERT type and id as the view badge, so both
                // events pair up, and it is recorded before onClick runs.
                logger.click {
                    scope(Assist) {
                        logBadge(Assist.InformationType.ALERT, id)
                    }
                }
                onClick(url)
            }
            .background(color = AppTheme.colors.bubbleBackground, shape = RoundedCornerShape(4.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Padding comes before the size, so the icon occupies 26 by 26dp: 24dp of image plus 1dp
        // on each side. Loading and failure show the same placeholder.
        AsyncImage(
            model = imageUrl,
            contentDescription = "image description",
            modifier = Modifier
                .padding(1.dp)
                .width(24.dp)
                .height(24.dp),
            placeholder = painterResource(id = AppTheme.placeholderImage),
            error = painterResource(id = AppTheme.placeholderImage),
        )
        // No maxLines is set, so long text wraps.
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = AppTheme.colors.bubbleText,
                fontSize = 12.sp,
                lineHeight = 15.sp,
            ),
        )
    }
}
