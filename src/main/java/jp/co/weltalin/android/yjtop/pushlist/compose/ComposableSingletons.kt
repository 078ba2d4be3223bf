/*
 * Holds fixed composable lambdas for the laundry index screen, each created once and reused: a
 * label, a success card built from hard-coded sample data, and an error box. The card and the box
 * each come in two identical forms, and every click handler is empty, so none of them reacts to
 * taps.
 */
package jp.co.weltalin.android.yjtop.pushlist.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex

internal object ComposableSingletons {

    object LaundryIndexScreenKt {

        /**
         * The text and color come from resources, while the 11dp size is passed through
         * convertDpToSp rather than given as a literal sp value.
         */
        val laundryIndexTextLambda: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.label_laundry_today_base),
                color = colorResource(R.color.emphasized),
                fontSize = convertDpToSp(dp = 11.dp),
                fontWeight = FontWeight.Medium
            )
        }

        /**
         * The success screen gets a fixed LaundryIndex with index 60, so the card always shows the
         * same comment, image and index.
         */
        val laundryIndexCardLambda: @Composable () -> Unit = {
            laundryIndexSuccessScreen(
                data = LaundryIndex(
                    comment = "洗濯物はよく乾きます。",
                    image = "https://cdn.example/images/weather/general/laundry/laundry_01.png",
                    index = 60,
                    location = "13101",
                    todayBase = "今日の洗濯指数"
                ),
                onClickItem = {}
            )
        }

        /**
         * This takes the same arguments as laundryIndexCardLambda, so both render the same card.
         */
        val laundryIndexCardPreviewLambda: @Composable () -> Unit = {
            laundryIndexSuccessScreen(
                data = LaundryIndex(
                    comment = "洗濯物はよく乾きます。",
                    image = "https://cdn.example/images/weather/general/laundry/laundry_01.png",
                    index = 60,
                    location = "13101",
                    todayBase = "今日の洗濯指数"
                ),
                onClickItem = {}
            )
        }

        /**
         * The error screen takes only a click handler, so passing an empty lambda is its whole
         * configuration.
         */
        val laundryIndexBoxLambda: @Composable () -> Unit = {
            laundryIndexErrorScreen(
                onClickItem = {}
            )
        }

        val laundryIndexBoxPreviewLambda: @Composable () -> Unit = {
            laundryIndexErrorScreen(
                onClickItem = {}
            )
        }
    }
}
