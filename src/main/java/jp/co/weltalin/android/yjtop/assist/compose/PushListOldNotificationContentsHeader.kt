/*
 * Shows a static header for older notifications. The layout is inflated once, hosted in
 * AndroidView and never updated, so everything it displays comes from the layout itself.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.view.LayoutInflater
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import jp.co.weltalin.android.yjtop.databinding.PushListOldNotificationContentsHeaderBinding
import jp.co.weltalin.android.yjtop.R

@Composable
fun PushListOldNotificationContentsHeader() {
    val context = LocalContext.current
    val layoutInflater = LayoutInflater.from(context)
    val binding = remember {
        PushListOldNotificationContentsHeaderBinding.inflate(layoutInflater, null, false)
    }
    // The height is taken from the contents_side_margin dimension, not from a dedicated height
    // resource.
    val headerHeight = dimensionResource(R.dimen.contents_side_margin)
    val margin = dimensionResource(R.dimen.dimen_8)
    // Height is set before padding, so the row's total height stays headerHeight. The dimen_8
    // margin at start, top and end is carved out of that space instead of adding to it.
    AndroidView(
        factory = { binding.root },
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight)
            .padding(
                start = margin,
                top = margin,
                end = margin,
            )
    )
}
