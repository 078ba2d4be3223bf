/*
 * Displays a notification-section title by hosting a view-binding layout in AndroidView. The
 * item's title is copied into the layout's label in the update block, so the label tracks the
 * current item.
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
import jp.co.weltalin.android.yjtop.databinding.PushListHeaderLabelBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistItem

@Composable
fun PushListHeaderLabel(
    pushListHeaderLabelItem: AssistItem.NotificationHeader,
) {
    val context = LocalContext.current
    val layoutInflater = LayoutInflater.from(context)
    // Read during composition so the update lambda captures the current title. Because the binding
    // is remembered without a key, a new item reuses the same view and only its text changes.
    val headerLabel = pushListHeaderLabelItem.title
    // Inflated once and reused across recompositions; a changed label is applied in update.
    val binding = remember {
        PushListHeaderLabelBinding.inflate(layoutInflater, null, false)
    }
    // Top and side insets come from separate dimension resources, and no bottom padding is added.
    val topMargin = dimensionResource(R.dimen.old_layout_section_top)
    val sideMargin = dimensionResource(R.dimen.contents_side_margin)
    AndroidView(
        factory = {
            binding.root
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = sideMargin,
                top = topMargin,
                end = sideMargin,
            ),
        update = {
            binding.headerLabel.text = headerLabel
        },
    )
}
