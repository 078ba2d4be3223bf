/*
 * Shows a one-line tappable banner built from a view model's state flow, and only while that state
 * holds a balloon. The public composable collects the state and hands it to a private stateless
 * overload. A tap on the row goes to both the view model and the caller's callback, each getting
 * the balloon URL. A tap on the close icon goes to the view model alone. The private overload
 * draws a row with a top border, an optional icon, a one-line label and a close icon.
 */
package jp.co.weltalin.android.yjtop.browser.w2a

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ImagePlaceholder

@Composable
fun W2ABalloonScreen(
    viewModel: W2AEstablishViewModel,
    onClick: (String) -> Unit,
) {
    // collectAsStateWithLifecycle collects the flow only while the lifecycle is at least STARTED,
    // so the banner keeps its last value while the screen is in the background.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // The view model hears about the click before the caller's callback runs, and both get the
    // same URL.
    W2ABalloonScreen(
        uiState = uiState,
        onClickBalloon = {
            viewModel.onClickBalloon(it)
            onClick(it)
        },
        onClickClose = viewModel::onClickClose,
    )
}

/**
 * The default no-op callbacks let this overload be called with state alone.
 */
@Composable
private fun W2ABalloonScreen(
    uiState: W2ABalloonUiState,
    onClickBalloon: (String) -> Unit = {},
    onClickClose: () -> Unit = {},
) {
    // A null balloon returns before any colour is read, so nothing is drawn.
    val balloon = uiState.balloon ?: return
    val borderColor = colorResource(id = R.color.yjtop_web_to_app_balloon_line)
    val backgroundColor = colorResource(id = R.color.yjtop_web_to_app_balloon_background)
    val textColor = colorResource(id = R.color.yjtop_web_to_app_balloon_text)
    val closeIconColor = colorResource(id = R.color.yjtop_web_to_app_balloon_close_icon)

    // The clickable comes before padding, so the 12dp start inset is tappable too; drawBehind
    // strokes a 1dp line across the top edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(backgroundColor)
            .clickable { onClickBalloon(balloon.url) }
            .drawBehind {
                // Top border line
                drawLine(
                    color = borderColor,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null, empty or whitespace-only imageUrl skips both the icon and its 4dp gap, so the
        // text starts at the inset; the placeholder shows while loading and on failure.
        if (!balloon.imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = balloon.imageUrl,
                contentDescription = "BalloonIcon",
                modifier = Modifier.size(24.dp),
                contentScale = ContentScale.Inside,
                placeholder = painterResource(id = ImagePlaceholder.drawableRes()),
                error = painterResource(id = ImagePlaceholder.drawableRes()),
            )
            Spacer(modifier = Modifier.size(4.dp))
        }
        // weight(1f) gives the label the width left after the icon and close button, cut to one
        // line with an ellipsis.
        Text(
            text = balloon.text,
            modifier = Modifier.weight(1f),
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The icon's own clickable takes the tap, so closing does not also fire the row's URL
        // click.
        Image(
            painter = painterResource(id = R.drawable.yjtop_w2a_balloon_close_icon),
            contentDescription = "CloseIcon",
            modifier = Modifier.clickable { onClickClose() },
            colorFilter = ColorFilter.tint(closeIconColor),
        )
    }
}
