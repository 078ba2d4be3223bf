/*
 * Hosts a push delivery row in Compose by showing an inflated view binding through AndroidView.
 * The composable reads the item and the last-item flag from its PushListItem.PushDelivery
 * argument. It passes them, with both callbacks, to PushDeliveryBinder.bind inside the update
 * block, so the row's view logic lives in that binder rather than here.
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
import databinding.PushDeliveryBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.PushListItem

@Composable
internal fun PushListPushDeliveryScreen(
    pushDeliveryItem: PushListItem.PushDelivery,
    onViewAttached: () -> Unit,
    onClick: () -> Unit,
) {
    val inflater = LayoutInflater.from(LocalContext.current)
    val item = pushDeliveryItem.item
    val isLastItem = pushDeliveryItem.isLastItem
    // The binding is inflated once and rebound whenever the shown push item changes.
    val binding = remember {
        // A null parent with attach set to false means the XML root's layout params are dropped,
        // so the Compose modifier alone sets the width and side padding.
        PushDeliveryBinding.inflate(inflater, null, false)
    }
    val basePadding = dimensionResource(id = R.dimen.base_padding)
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = basePadding, end = basePadding)

    AndroidView(
        factory = { binding.root },
        modifier = modifier,
        update = {
            PushDeliveryBinder.bind(binding, item, isLastItem, onViewAttached, onClick)
        }
    )
}
