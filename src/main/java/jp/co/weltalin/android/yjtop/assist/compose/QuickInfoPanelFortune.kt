/*
 * Renders the fortune-telling card of the quick info panels from a QuickInfoItem.Horoscope. The
 * public composable places a titled header with a decorative icon inside QuickInfoPanelContainer
 * and chooses the body from item.state. A Data state has its fields renamed and passed to the
 * private contents composable, and an Empty state shows QuickInfoPanelError at 39.dp. The contents
 * stack an icon, the sign name and a rank row, then a bottom text that two flags decide. Test tags
 * mark which branches were drawn.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTextStyles
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * Every state is shown inside the same container and header, and onClick applies to the whole
 * panel in either state. Data shows the full contents, and Empty shows the shared error view.
 */
@Composable
fun QuickInfoPanelFortune(
    item: QuickInfoItem.Horoscope,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The header image has a null contentDescription, so accessibility services skip it and only
    // the title string is read.
    QuickInfoPanelContainer(header = {
        QuickInfoPanelHeader(stringResource(R.string.assist_top_quick_panel_name_fortunetelling), additionalContent = {
            Image(painterResource(R.drawable.assist_sp_panel_horoscope), contentDescription = null, modifier = Modifier.height(16.dp))
        })
    }, content = {
        when (val state = item.state) {
            is QuickInfoItem.Horoscope.State.Data -> QuickInfoPanelFortuneContents(
                rate = state.score,
                ranking = state.rank,
                constellation = state.name,
                iconRes = state.imageResId,
                showStar = state.isMaster,
                comment = state.comment,
                showComment = state.isContrast
            )
            is QuickInfoItem.Horoscope.State.Empty -> QuickInfoPanelError(
                39.dp
            )
        }
    }, modifier = modifier, onClick = onClick)
}

/**
 * Callers pass the state's score as rate, rank as ranking, name as constellation, isMaster as
 * showStar and isContrast as showComment, so the parameter names differ from the state's field
 * names.
 */
@Composable
private fun QuickInfoPanelFortuneContents(
    rate: String,
    ranking: String,
    constellation: String,
    iconRes: Int,
    showStar: Boolean,
    comment: String,
    showComment: Boolean
) {
    // This column has exactly two children, the top group and the bottom text, so the spacing
    // applies only once. It is 2.dp above a comment and 19.dp above the settings prompt.
    Column(
        modifier = Modifier.testTag("fortune"),
        verticalArrangement = Arrangement.spacedBy(if (showComment) 2.dp else 19.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon, name and rank row are grouped here so they keep their own 1.dp spacing apart
        // from the outer gap.
        Column(verticalArrangement = Arrangement.spacedBy(1.dp, Alignment.Top), horizontalAlignment = Alignment.CenterHorizontally) {
            // FillBounds stretches the drawable to exactly 30 by 30 dp, ignoring its aspect ratio.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = "horoscope icon",
                modifier = Modifier
                    .width(30f.dp)
                    .height(30f.dp),
                contentScale = ContentScale.FillBounds
            )
            // The name is limited to one line and ends in an ellipsis if it is too wide for the
            // panel.
            Text(
                text = constellation,
                modifier = Modifier,
                style = TextStyle(
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppTheme.colors.textPrimary,
                    textAlign = TextAlign.Center
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Both children use weight(1f, fill = false), so they share the leftover width without
            // being stretched to fill it.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.Start)) {
                // No overflow is set here, so a rank longer than its share of the row is clipped
                // after the first line, not ellipsized.
                Text(
                    text = ranking,
                    modifier = Modifier
                        .weight(1f, fill = false),
                    style = TextStyle(
                        lineHeight = 18.sp,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = AppTheme.colors.textSecondary,
                        textAlign = TextAlign.Center
                    ),
                    maxLines = 1
                )
                // The star and rate are drawn only when showStar is true, so rate is ignored
                // otherwise and the rank sits alone in the row.
                if (showStar) {
                    Row(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .testTag("starRow"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The tint replaces the drawable's own colors with the theme's rankFirst
                        // color.
                        Image(
                            painter = painterResource(id = R.drawable.ic_assist_star),
                            contentDescription = "Star Icon",
                            modifier = Modifier.height(18.dp),
                            colorFilter = ColorFilter.tint(AppTheme.colors.rankFirst)
                        )
                        Text(
                            text = rate,
                            modifier = Modifier,
                            style = TextStyle(
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = AppTheme.colors.textPrimary,
                                textAlign = TextAlign.Center
                            ),
                            maxLines = 1
                        )
                    }
                }
            }
        }

        when {
            // When showComment is false, comment is never displayed, even if it is not empty.
            showComment -> {
                // With no star row the comment gets 7.dp of vertical padding, and the two branches
                // use different test tags so tests can tell them apart. The text is cut to two
                // lines with an ellipsis.
                Text(
                    text = comment,
                    modifier = if (showStar) Modifier.testTag("commentText") else Modifier.padding(
                        vertical = 7.dp
                    ).testTag("commentTextWidthPadding"),
                    color = AppTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTextStyles.body
                )
            }
            else -> {
                // This prompt is a fixed string rather than a string resource, and it is styled in
                // the link color. It has no click handler of its own, so a tap falls through to
                // the panel's onClick.
                Text(
                    text = "星座を設定する",
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 15.sp,
                        fontWeight = FontWeight.Bold,
                        color = AppTheme.colors.textLink,
                        textAlign = TextAlign.Center
                    ))
            }
        }
    }
}
