/*
 * Shows a fixed header for older notifications by hosting an inflated view binding inside Compose
 * through AndroidView. The binding's root is returned by the factory and no update block is given,
 * so the view is never rebound after it is created.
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
import databinding.OldNotificationContentsHeaderBinding
import jp.co.weltalin.android.yjtop.R

@Composable
internal fun PushListOldNotificationContentsHeaderScreen() {
    val inflater = LayoutInflater.from(LocalContext.current)
    val binding = remember {
        OldNotificationContentsHeaderBinding.inflate(inflater, null, false)
    }
    val height = dimensionResource(id = R.dimen.padding_content_column_side)
    val basePadding = dimensionResource(id = R.dimen.base_padding)
    // Height comes before padding, so the top padding is taken out of the fixed height rather than
    // added to it.
    val modifier = Modifier
        .fillMaxWidth()
        .height(height)
        .padding(start = basePadding, top = basePadding, end = basePadding)

    AndroidView(
        factory = { binding.root },
        modifier = modifier
    )
}
