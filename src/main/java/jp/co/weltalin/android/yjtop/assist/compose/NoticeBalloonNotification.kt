/*
 * Shows a card telling the user that notifications are turned off on the device, with a button
 * that opens settings. When the card first appears it logs a view event through the logger taken
 * from LocalAssistLogger. A tap on the button logs a click event and then calls onSettingClick.
 * Both events are tagged with the Assist scope and the PUSH_OS notice type by the two private
 * helpers at the end of the file. The composable keeps no state of its own, and the caller decides
 * what a tap does.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AnalyticsScope
import jp.co.weltalin.android.yjtop.assist.ClickScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.analytics.link.feature.Assist

@Composable
fun NoticeBalloonNotification(
    onSettingClick: () -> Unit,
) {
    // The logger comes from a composition local, so one must be provided above this composable;
    // the same instance serves both the view log and the click log.
    val logger: AssistLogger = LocalAssistLogger.current
    // Keying the effect on Unit logs the view once when the card enters composition rather than on
    // every recomposition; it fires again only if the card leaves composition and comes back.
    LaunchedEffect(Unit) {
        logger.view {
            trackNotice()
        }
    }
    // The shadows are applied before the rounded background so they are drawn beneath the surface;
    // the test tag lets UI tests find the card.
    Row(
        modifier = Modifier
            .shadow(
                elevation = 2.dp,
                ambientColor = Color(0x14000000), // #14000000
                spotColor = Color(0x14000000),
            )
            .shadow(
                elevation = 0.dp,
                ambientColor = Color(0x05000000), // #05000000
                spotColor = Color(0x05000000),
            )
            .background(color = AppTheme.colors.surface, shape = RoundedCornerShape(4.dp))
            .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp)
            .testTag("notificationAppeal"),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight of 1f gives the text block all the width left after the fixed 50dp button and
        // the 12dp gap, so long messages wrap instead of pushing the button off the card.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(
                4.dp,
                Alignment.Start
            ),
            verticalAlignment = Alignment.Top,
        ) {
            // A 36dp box with 5dp padding on every side leaves 26dp for the logo, which Fit scales
            // without cropping.
            Image(
                painter = painterResource(R.drawable.customer_common_logo),
                contentDescription = "image description",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .width(36.dp)
                    .height(36.dp)
                    .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 5.dp),
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "端末が通知オフになっています",
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = AppTheme.colors.textPrimary,
                        lineHeight = 22.sp,
                    ),
                )
                Text(
                    text = "プッシュ通知を受け取るには「設定」をタップし、端末での設定をオンにしてください",
                    style = TextStyle(
                        fontSize = 11.sp,
                        color = AppTheme.colors.textPrimary,
                        lineHeight = 15.sp,
                    ),
                )
            }
        }
        // Clipping comes before clickable so the ripple stays inside the rounded corners. The
        // minimum height keeps the target at least 36dp tall, and 50dp minus 10dp of padding on
        // each side leaves 30dp for the label.
        Row(
            modifier = Modifier
                .width(50.dp)
                .heightIn(min = 36.dp)
                .clip(RoundedCornerShape(4.dp))
                .clickable {
                    // The click is logged before the callback runs, so it is recorded before any
                    // navigation the caller starts.
                    logger.click { logSettingClick() }
                    onSettingClick()
                }
                .background(
                    color = AppTheme.colors.surface,
                    shape = RoundedCornerShape(4.dp),
                )
                .padding(start = 10.dp, end = 10.dp)
                .testTag("settingButton"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "設定",
                style = TextStyle(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppTheme.colors.textPrimary,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp,
                ),
            )
        }
    }
}

/**
 * Builds the view payload with the same scope and notice type as the click payload, so both events
 * carry matching attributes.
 */
private fun AnalyticsScope.trackNotice() =
    scope(Assist) { noticeType(Assist.NoticeType.PUSH_OS) }

/**
 * Click counterpart of trackNotice, with an identical payload.
 */
private fun ClickScope.logSettingClick() =
    scope(Assist) { noticeType(Assist.NoticeType.PUSH_OS) }
