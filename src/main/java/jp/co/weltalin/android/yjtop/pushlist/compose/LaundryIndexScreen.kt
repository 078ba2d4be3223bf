/*
 * Renders a tappable card that shows a laundry index as an icon, a star rating and advice text, or
 * shows an empty-state message when no index is available. The success and error composables both
 * pass a title, a click handler and a body into one private container. That container draws the
 * title above a centered content box inside a fixed-height card. The rating is drawn by a platform
 * RatingBar hosted in Compose, and its value comes from the integer index scaled down to five
 * stars. Font sizes are given in dp and converted to sp through the current density, so they keep
 * a fixed size regardless of the user's font scale.
 */
package jp.co.weltalin.android.yjtop.pushlist.compose

import android.widget.RatingBar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.LocalImagePlaceholder
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex

@Composable
internal fun LaundryIndexSuccessScreen(
    laundryIndex: LaundryIndex,
    onClick: () -> Unit,
) {
    // Taps anywhere on the card, not only on the text, reach onClick through the container's
    // clickable modifier.
    LaundryIndexContainer(
        title = laundryIndex.title,
        onClick = onClick
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same placeholder painter is used while loading and after a failed load, so a
            // broken URL still leaves an icon of the fixed size in place.
            AsyncImage(
                model = laundryIndex.imageUrl,
                contentDescription = "Icon",
                modifier = Modifier.size(dimensionResource(id = 2131166346)),
                placeholder = painterResource(id = LocalImagePlaceholder.current.resId),
                error = painterResource(id = LocalImagePlaceholder.current.resId)
            )
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.margin_component_small)))
            Column {
                // For example, an index of 70 gives 70 / 20.0f = 3.5, drawn as three and a half of
                // the five stars, and 100 fills all five.
                RatingStars(laundryIndex.laundryIndex.toRating())
                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.margin_container_horizontal)))
                // The card has a fixed height, so long advice is cut to two lines with an ellipsis
                // instead of pushing the layout.
                Text(
                    text = laundryIndex.advice,
                    color = colorResource(id = 2131100551),
                    fontSize = 11.dp.dpToSp(),
                    fontWeight = FontWeight.Medium,
                    lineHeight = 15.dp.dpToSp(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * In the error state the title slot holds the retry label, so a tap anywhere on the card sends
 * onClick as the retry.
 */
@Composable
internal fun LaundryIndexErrorScreen(onClick: () -> Unit) {
    LaundryIndexContainer(
        title = stringResource(id = R.string.pushlist_laundry_index_retry_button),
        onClick = onClick
    ) {
        Text(
            text = stringResource(id = R.string.pushlist_laundry_index_empty),
            fontSize = 16.dp.dpToSp(),
            color = colorResource(id = 2131100551),
        )
    }
}

/**
 * Shared frame for both states: the title sits at the top left, and the content is centered in a
 * padded box that takes the remaining space.
 */
@Composable
private fun LaundryIndexContainer(
    title: String,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Padding comes before clickable in the chain, so the outer margins are not part of the touch
    // target; the fixed height gives the content no extra room.
    Card(
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.margin_container_horizontal),
                end = dimensionResource(id = R.dimen.margin_component_small),
                bottom = dimensionResource(id = R.dimen.margin_component_small)
            )
            .fillMaxWidth()
            .height(dimensionResource(id = 2131166308))
            .clickable(onClick = onClick)
            .focusable(enabled = true),
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.cardview_card_corner_radius)),
        colors = CardDefaults.cardColors(containerColor = colorResource(id = 2131100339)),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(id = 2131165416))
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = 2131166483),
                        top = dimensionResource(id = 2131166481)
                    )
                    .wrapContentSize(Alignment.TopStart),
                color = colorResource(id = 2131100551),
                fontSize = 11.dp.dpToSp(),
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = 2131166506)))
            Box(
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.margin_component_small),
                        end = dimensionResource(id = R.dimen.margin_component_small),
                        bottom = dimensionResource(id = R.dimen.margin_component_small)
                    )
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The content lambda is called inside the box, so it inherits the centered
                // alignment and the side and bottom padding.
                content()
            }
        }
    }

}

@Composable
private fun RatingStars(
    score: Float
) {
    // The factory builds the view once, and update runs again whenever score changes, so
    // recomposition only reassigns the rating.
    AndroidView(
        factory = { context ->
            RatingBar(context, null, 0, R.style.UP_Base_RatingBar).apply {
                // With half-star steps, each step equals 10 index points, so an index of 50 gives
                // 2.5 stars.
                numStars = 5
                stepSize = 0.5f
            }
        },
        modifier = Modifier.height(dimensionResource(id = 2131166347)),
        update = { view -> view.rating = score }
    )
}

/**
 * Density.toSp divides by the font scale, so the text keeps the given dp size. It reads a
 * composition local, which means it can only be called from a composable.
 */
@Composable
private fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) { this@dpToSp.toSp() }

// Maps the laundry index onto the five-star scale of the rating bar.
private fun Int.toRating() = this / 20.0f
