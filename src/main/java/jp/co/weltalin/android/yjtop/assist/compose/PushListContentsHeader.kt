/*
 * Shows a category header row in Compose by hosting a view-binding layout inside AndroidView. The
 * item's name is read during composition, and the update block writes it into the layout's text
 * view, so the hosted view shows the current item after each recomposition.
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
import jp.co.weltalin.android.yjtop.databinding.PushListContentsHeaderBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistItem

@Composable
fun PushListContentsHeader(
    pushListContentsHeaderItem: AssistItem.CategoryHeader,
) {
    val context = LocalContext.current
    val layoutInflater = LayoutInflater.from(context)
    val categoryText = pushListContentsHeaderItem.name
    // The binding is inflated once and kept across recompositions
    val binding = remember { PushListContentsHeaderBinding.inflate(layoutInflater, null, false) }
    val margin = dimensionResource(R.dimen.dimen_8)
    // Padding is applied only at start, top and end, with no bottom inset. The factory returns the
    // remembered root, so the same view is hosted for the life of this composable.
    AndroidView(
        factory = { binding.root },
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = margin,
                top = margin,
                end = margin,
            ),
        update = {
            binding.categoryText.text = categoryText
        })
}
