/*
 * Renders a dismissible notice card for a delivery-carrier ID link that is about to expire or has
 * already expired. The status picks a badge image and a headline. Tapping the card body calls
 * onClick, and tapping the trailing close icon calls onCloseClick. The layout is a padded column
 * holding one row: a weighted inner row with the badge, the headline and fixed explanatory text,
 * followed by the close icon.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus

@Composable
fun DeliveryStatus(status: DeliveryLinkedStatus, onClick: () -> Unit, onCloseClick: () -> Unit) {
    // Carrier badge and headline for the link that is expiring or has expired
    val (imageId: Int, title: String) = when (status) {
        // This when is used as a value and has no else branch, so it must cover every status, and
        // any added status needs its own badge and headline here.
        DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED -> R.drawable.bt_badge_yamato to "クロネコヤマトメンバーズの連携が切れます"
        DeliveryLinkedStatus.YAMATO_EXPIRED -> R.drawable.bt_badge_yamato to "クロネコヤマト ID連携の有効期限が切れました"
        DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED -> R.drawable.bt_badge_sagawa to "佐川急便IDの連携が切れます"
        DeliveryLinkedStatus.SAGAWA_EXPIRED -> R.drawable.bt_badge_sagawa to "佐川急便 ID連携の有効期限が切れました"
    }
    Column(
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Clip comes before clickable, so the press ripple keeps the 4dp rounded corners.
        // Clickable comes before padding, so the whole card, padding included, responds to taps.
        // The background is drawn with the same 4dp shape.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .clickable { onClick() }
                .shadow(elevation = 2.dp, ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
                .shadow(elevation = 0.dp, ambientColor = Color(0x05000000), spotColor = Color(0x05000000))
                .fillMaxWidth()
                .background(AppTheme.colors.background, RoundedCornerShape(4.dp))
                .padding(start = 8.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
                .testTag("deliveryStatus"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the badge and text all the width left after the close icon and the
            // 8dp gap, so a long headline wraps instead of pushing the icon off the card.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge is 52dp for every carrier, and only the drawable chosen by imageId
                // differs.
                Image(
                    painter = painterResource(imageId),
                    contentDescription = "thumbnail",
                    modifier = Modifier.size(52.dp),
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        color = AppTheme.colors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.sp,
                    )
                    // The re-consent guidance is the same for every status, and only the headline
                    // above it varies.
                    Text(
                        text = "配送のお知らせを引き続き受け取るには、こちらから再同意を行なってください",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 15.sp,
                    )
                }
            }
            // The icon has its own clickable, so a tap on it calls onCloseClick rather than the
            // card's onClick.
            Image(
                painter = painterResource(2131231175),
                contentDescription = "close",
                modifier = Modifier
                    .size(16.dp)
                    .clickable { onCloseClick() }
                    .testTag("close"),
                colorFilter = ColorFilter.tint(AppTheme.colors.textPrimary),
            )
        }
    }
}
