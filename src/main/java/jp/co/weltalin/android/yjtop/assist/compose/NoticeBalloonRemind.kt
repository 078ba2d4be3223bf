/*
 * Draws a tappable notice card, a 50dp image beside a bold title and smaller body text, framed
 * either as a balloon or as a plain box depending on isBalloon. On first composition it calls
 * onView and logs a view event. On a tap it logs a click event and then passes url to onClick.
 * Both events carry the same scenarioId, offerId and aggregateId.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.analytics.link.feature.Assist

@Composable
internal fun NoticeBalloonRemind(
    imageUrl: String,
    title: String,
    text: String,
    isBalloon: Boolean,
    url: String,
    scenarioId: Int,
    offerId: Int,
    aggregateId: Int,
    onView: () -> Unit,
    onClick: (String) -> Unit,
) {
    val assistLogger = LocalAssistLogger.current

    // Keyed on Unit, so this runs once when the card enters composition and keeps the ids captured
    // then; recomposing with new arguments fires neither onView nor a second view log.
    LaunchedEffect(Unit) {
        onView()
        assistLogger.view { scope(Assist) { logEvent(scenarioId, offerId, aggregateId) } }
    }

    // One shape object both clips the card and draws its frame, so the clip and the drawn outline
    // share the same geometry.
    val balloonShape = BalloonShape(isBalloon, AppTheme.colors.border)
    val backgroundColor = AppTheme.colors.background
    // drawWithContent sits outside clip, so what drawBalloon paints after the content is not cut
    // by the balloon clip; clickable and background sit inside it, so the ripple and fill follow
    // the shape.
    val balloonModifier = Modifier
        .fillMaxWidth()
        .drawWithContent {
            // Draws the content clipped to its bounds, then lets the shape draw over it.
            clipRect { this@drawWithContent.drawContent() }
            balloonShape.drawBalloon(this)
        }
        .clip(balloonShape)
        .clickable {
            // The click is logged before onClick receives the url.
            assistLogger.click { scope(Assist) { logEvent(scenarioId, offerId, aggregateId) } }
            onClick(url)
        }
        .background(color = backgroundColor)
        .padding(start = 8.dp, top = 18.dp, end = 8.dp, bottom = 12.dp)
        .testTag("withBalloon")
    val noBalloonModifier = Modifier
        .fillMaxWidth()
        .drawWithContent {
            clipRect { this@drawWithContent.drawContent() }
            balloonShape.drawNoBalloon(this)
        }
        .clip(balloonShape)
        .clickable {
            assistLogger.click { scope(Assist) { logEvent(scenarioId, offerId, aggregateId) } }
            onClick(url)
        }
        .background(color = backgroundColor)
        .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp)
        .testTag("noBalloon")
    // Both chains are built on every composition, but only the one chosen here is attached, and
    // its test tag shows which variant rendered.
    val containerModifier = if (isBalloon) balloonModifier else noBalloonModifier

    val textColor = AppTheme.colors.textPrimary
    val textSmallColor = AppTheme.colors.textSecondary
    Row(
        modifier = containerModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While imageUrl loads, and also if loading fails, the theme placeholder is shown; Crop
        // fills the 50 by 50 square.
        AsyncImage(
            model = imageUrl,
            contentDescription = "user icon",
            modifier = Modifier.width(50.dp).height(50.dp),
            placeholder = painterResource(id = AppTheme.placeholderImage),
            error = painterResource(id = AppTheme.placeholderImage),
            contentScale = ContentScale.Crop,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is cut to two lines and the body to three, each ending in an ellipsis when
            // the text is longer.
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp,
                ),
            )
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = TextStyle(
                    color = textSmallColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 15.sp,
                ),
            )
        }
    }
}
