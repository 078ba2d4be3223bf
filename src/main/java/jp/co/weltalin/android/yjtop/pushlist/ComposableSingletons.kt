/*
 * Holds five composable lambdas as mutable properties of one object. The first shows a
 * medium-weight title whose text, color and size come from resources. Two render the success
 * screen with the same fixed LaundryIndex sample, and two render the error screen. Every screen
 * lambda passes an empty callback.
 */
package jp.co.weltalin.android.yjtop.pushlist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex

/**
 * Each property is a var, so any lambda can be reassigned, and callers see the last value
 * assigned.
 */
internal object `ComposableSingletons$LaundryIndexScreenKt` {
    // Title text of the laundry index screen
    var `lambda-1`: @Composable () -> Unit = {
        Text(
            text = stringResource(2131821472),
            color = colorResource(2131100392),
            fontSize = textSizeFromDp(
                dimensionResource(2131166365)
            ),
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * The sample is fixed text, an image URL, 60, "13101" and a title, so the screen shows the
     * same content on every composition.
     */
    var `lambda-2`: @Composable () -> Unit = {
        LaundryIndexSuccessScreen(
            LaundryIndex(
                "洗濯物はよく乾きます。",
                "https://cdn.example/images/weather/general/laundry/laundry_01.png",
                60,
                "13101",
                "今日の洗濯指数"
            ),
            {}
        )
    }

    /**
     * This is identical to lambda-2 in both data and callback.
     */
    var `lambda-3`: @Composable () -> Unit = {
        LaundryIndexSuccessScreen(
            LaundryIndex(
                "洗濯物はよく乾きます。",
                "https://cdn.example/images/weather/general/laundry/laundry_01.png",
                60,
                "13101",
                "今日の洗濯指数"
            ),
            {}
        )
    }

    /**
     * The empty lambda means the error screen's callback does nothing, and lambda-5 is the same.
     */
    var `lambda-4`: @Composable () -> Unit = {
        LaundryIndexErrorScreen({})
    }

    var `lambda-5`: @Composable () -> Unit = {
        LaundryIndexErrorScreen({})
    }
}
