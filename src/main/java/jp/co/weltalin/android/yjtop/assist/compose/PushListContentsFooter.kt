/*
 * Shows a footer from the View layout system inside Compose. It inflates a view binding once and
 * hands its root to AndroidView. Start and end padding come from a dimension resource.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.view.LayoutInflater

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView

import jp.co.weltalin.android.yjtop.databinding.PushListContentsFooterBinding

import jp.co.weltalin.android.yjtop.R

@Composable
fun PushListContentsFooter() {
    val inflater = LayoutInflater.from(LocalContext.current)
    // remember keeps one inflated binding across recompositions, so factory always returns the
    // same root view.
    val binding = remember {
        // The view is inflated with no parent and is not attached, because AndroidView adds it to
        // its own container.
        PushListContentsFooterBinding.inflate(inflater, null, false)
    }
    // The home_card_padding_vertical dimension is used here for both the start and end padding.
    val horizontalPadding = dimensionResource(R.dimen.home_card_padding_vertical)

    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding, end = horizontalPadding),
        factory = { binding.root }
    )
}
