/*
 * Holds one shared composable lambda that, inside a lazy list item, draws a fixed drawable tinted
 * with a color resource, with equal start and end padding and a square size taken from dimension
 * resources.
 */
package jp.co.weltalin.android.yjtop.search.unitlink

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

/**
 * As an object, this holds one copy of the lambda for the process; because the field is a var,
 * code in this module can replace it before composition.
 */
internal object ComposableSingletonsSearchUnitLinkScreenKt {

    /**
     * A null contentDescription leaves the image without a spoken label for accessibility
     * services, and size applies one dimension to both width and height.
     */
    var `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Image(
            painter = painterResource(2131231101),
            contentDescription = null,
            modifier = Modifier
                .padding(start = dimensionResource(2131166520), end = dimensionResource(2131166520))
                .size(dimensionResource(2131166719)),
            colorFilter = ColorFilter.tint(colorResource(2131100387))
        )
    }
}
