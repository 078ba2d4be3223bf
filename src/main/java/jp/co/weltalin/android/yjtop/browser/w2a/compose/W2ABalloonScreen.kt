/*
 * Shows a one-line banner from the view model's balloon state, with an optional icon, the balloon
 * text and a close icon. The public composable collects the state and hands it, with callbacks
 * bound to the view model, to a private overload that depends only on its parameters. Nothing is
 * drawn while the balloon is null. A tap on the row passes the balloon URL to the view model, and
 * the close icon calls its close handler.
 */
package jp.co.weltalin.android.yjtop.browser.w2a.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import jp.co.weltalin.android.yjtop.browser.w2a.W2AEstablishViewModel
import jp.co.weltalin.android.yjtop.browser.w2a.W2AEstablishState
import jp.co.weltalin.android.yjtop.common.ui.LocalImagePlaceholder

@Composable
fun W2ABalloonScreen(viewModel: W2AEstablishViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and the
    // by delegate makes any new state recompose this screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    
    W2ABalloonScreen(
        state = state,
        onBalloonClicked = viewModel::onClickBalloon,
        onClose = viewModel::onClickClose
    )
}

/**
 * The no-op default callbacks let this overload be called with a state alone.
 */
@Composable
private fun W2ABalloonScreen(
    state: W2AEstablishState,
    onBalloonClicked: (String) -> Unit = {},
    onClose: () -> Unit = {}
) {
    val currentState = state
    // If there is no balloon, the return emits nothing, so the banner disappears.
    val balloon = currentState.balloon ?: return

    // This is read here because colorResource is composable and cannot be called inside the
    // drawBehind lambda.
    val borderColor = colorResource(id = R.color.yellow_border)
    
    // Modifier order matters: background, click area and the 1dp top line cover the full 52dp row,
    // and padding comes last so only the content is inset 12dp.
    Row(
        modifier = Modifier
            .fillMaxWidth(1f)
            .height(52.dp)
            .background(colorResource(id = R.color.white))
            .clickable { onBalloonClicked(balloon.url) }
            .drawBehind {
                // Top border line
                drawLine(
                    color = borderColor,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(start = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val imageUrl = balloon.imageUrl
        // A null or blank URL skips both the icon and its spacer, so the text starts right at the
        // 12dp padding.
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = balloon.imageUrl,
                contentDescription = "BalloonIcon",
                modifier = Modifier.size(24.dp),
                placeholder = painterResource(id = LocalImagePlaceholder.current.resId),
                error = painterResource(id = LocalImagePlaceholder.current.resId),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.size(4.dp))
        }
        // weight(1f) gives the text only the width left after the icon and close button, so long
        // text is cut with an ellipsis and the close icon stays visible.
        Text(
            text = balloon.text,
            modifier = Modifier.weight(1f),
            color = colorResource(id = R.color.surfBase_color_primary_on_surface_light_high),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The close icon's own clickable takes the tap first, so tapping it calls onClose and not
        // the row's onBalloonClicked.
        Image(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = "CloseIcon",
            modifier = Modifier.clickable(
                onClick = onClose
            ),
            colorFilter = ColorFilter.tint(colorResource(id = R.color.surfBase_color_primary_accent_light_low))
        )
    }
}
