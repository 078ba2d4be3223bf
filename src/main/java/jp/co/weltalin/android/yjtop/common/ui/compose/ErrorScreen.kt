/*
 * Renders an error panel with a fixed error image and a centered message from the given
 * ResourceText's string resource. A reload button that calls onButtonClick is added only when that
 * state's showButton is true. All sizes, paddings and gaps come from dimension resources. The
 * private dpToSp helper turns the dp text-size dimension into sp, so the message and the button
 * label share one size.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ResourceText

@Composable
fun ErrorScreen(modifier: Modifier = Modifier, errorUiState: ResourceText, onButtonClick: () -> Unit) {
    // The caller's modifier goes on the Surface, so the caller controls the outer size and
    // placement; the inner Column starts from a fresh Modifier.
    Surface(
        modifier = modifier,
        color = AppTheme.colors.surface,
    ) {
        // Padding is applied before fillMaxWidth, so the column fills the width that is left
        // inside the padding.
        Column(
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.error_screen_padding_x),
                    top = dimensionResource(R.dimen.error_screen_padding_top),
                    end = dimensionResource(R.dimen.error_screen_padding_x),
                    bottom = dimensionResource(R.dimen.error_screen_padding_bottom),
                )
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the image as decorative for accessibility; the
            // message text carries the meaning.
            Image(
                painterResource(R.drawable.ic_error),
                contentDescription = null,
                modifier = Modifier.size(
                    width = dimensionResource(R.dimen.error_screen_image_width),
                    height = dimensionResource(R.dimen.error_screen_image_height),
                ),
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.error_screen_margin_below_image)))
            // Converting the dp dimension with toSp divides by the font scale, so the text keeps a
            // fixed visual size. For example, 16dp at font scale 1.25 becomes 12.8sp, which still
            // draws 16dp tall.
            Text(
                text = stringResource(errorUiState.textId),
                color = AppTheme.colors.textPrimary,
                fontSize = dimensionResource(R.dimen.error_screen_text_size).dpToSp(),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.error_screen_margin_below_text)))

            // When showButton is false, no button is drawn, but the spacer below the text still
            // adds its gap.
            if (errorUiState.showButton) {
                // The label is always the reload string, whatever the error text is.
                Button(
                    onClick = { onButtonClick() },
                    modifier = Modifier,
                    shape = RoundedCornerShape(dimensionResource(R.dimen.error_screen_button_corner_radius)),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.primary,
                    ),
                    contentPadding = PaddingValues(
                        horizontal = dimensionResource(R.dimen.error_screen_button_padding_x),
                        vertical = dimensionResource(R.dimen.error_screen_button_padding_y),
                    ),
                ) {
                    // The label colour is fixed white and does not come from AppTheme, unlike the
                    // message text.
                    Text(
                        text = stringResource(id = R.string.common_ui_error_view_reload),
                        color = Color.White,
                        fontSize = dimensionResource(R.dimen.error_screen_text_size).dpToSp(),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
private fun Dp.dpToSp(): TextUnit {
    return with(LocalDensity.current) { this@dpToSp.toSp() }
}
