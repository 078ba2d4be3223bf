/*
 * Holds one reusable composable lambda that draws an icon in a lazy list item, reading its image,
 * start and end padding, size and tint colour from Android resources during composition.
 */
package jp.co.weltalin.android.yjtop.search.unitlink.compose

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
 * The lambda is stored once in this object, so every caller shares the same instance. Its null
 * content description marks the icon as decorative.
 */
object ComposableSingletonsSearchUnitLinkScreenKt {

    // List item showing a tinted icon with horizontal padding and a fixed size
    val drawIcon: @Composable LazyItemScope.() -> Unit = {
        Image(
            painter = painterResource(2131231107),
            contentDescription = null,
            modifier = Modifier
                .padding(start = dimensionResource(2131166502), end = dimensionResource(2131166502))
                .size(dimensionResource(2131166703)),
            colorFilter = ColorFilter.tint(colorResource(2131100549))
        )
    }
}
