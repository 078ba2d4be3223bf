/*
 * Shows a push-list header label inside an AndroidView that wraps a once-inflated view-binding
 * layout. The item's headerLabel is copied into headerLabelTextView by the update block on each
 * composition that reaches it. Separate horizontal and vertical dimensions pad start, end and top,
 * leaving the bottom unpadded.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.annotation.SuppressLint
import android.view.LayoutInflater
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import databinding.PushListHeaderLabelBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.PushListItem

@SuppressLint("ComposableNaming")
@Composable
fun PushListHeaderLabelScreen(
    pushListHeaderLabelItem: PushListItem.PushListHeaderLabelItem,
)
{
    val inflater = LayoutInflater.from(LocalContext.current)
    // Captured by the update lambda, so a changed item sets the new label on the existing
    // remembered binding rather than inflating another.
    val headerLabel = pushListHeaderLabelItem.headerLabel
    // Remembered without a key, so the same binding, the one shown by the factory, is kept
    // across recompositions.
    val binding = remember { PushListHeaderLabelBinding.inflate(inflater, null, false) }
    // Used for top only, since no bottom padding is passed. Spacing below the label therefore
    // comes from whatever the list places after it.
    val verticalPadding = dimensionResource(R.dimen.push_list_item_vertical_padding)
    val horizontalPadding = dimensionResource(R.dimen.push_list_item_horizontal_padding)
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = horizontalPadding,
                top = verticalPadding,
                end = horizontalPadding,
            ),
        factory = { binding.root },
        update = { view -> binding.headerLabelTextView.text = headerLabel }
    )
}
