/*
 * Shows the category header for a push list as an AndroidView that wraps an inflated view-binding
 * layout. The item's categoryText is written into categoryTextView by the update block. Padding
 * from padding_md is applied at start, top and end, with none at the bottom.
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
import databinding.PushListContentsHeaderBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.PushListItem

@SuppressLint("ComposableNaming")
@Composable
fun PushListContentsHeaderScreen(
    pushListContentsHeaderItem: PushListItem.PushListContentsHeaderItem,
)
{
    val inflater = LayoutInflater.from(LocalContext.current)
    // Read during composition and captured by update. When a new item arrives, recomposition
    // reruns update and writes the new text into the same remembered view.
    val categoryText = pushListContentsHeaderItem.categoryText
    // Remembered without a key, so one binding is inflated and reused across recompositions,
    // matching the view that factory attaches once.
    val binding = remember { PushListContentsHeaderBinding.inflate(inflater, null, false) }
    // One dimension serves all three sides, so changing padding_md moves the top gap along with
    // the side insets.
    val padding = dimensionResource(R.dimen.padding_md)
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = padding,
                top = padding,
                end = padding,
            ),
        factory = { binding.root },
        update = { view -> binding.categoryTextView.text = categoryText }
    )
}
