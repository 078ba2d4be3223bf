/*
 * Shows one push-delivery entry by hosting a PushListItemBinding layout in AndroidView and passing
 * all data binding to PushListPushDeliveryBinder. Both the binding and the hosted view are tied to
 * the item's puid. A different puid gets a freshly inflated layout and a recreated AndroidView.
 * For the same puid, each recomposition re-runs bind with the current item, last-in-group flag and
 * callbacks.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.view.LayoutInflater
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.databinding.PushListItemBinding

@Composable
fun PushListPushDelivery(
    modifier: Modifier = Modifier,
    pushDeliveryItem: AssistItem.StepperItem,
    onViewAttached: () -> Unit,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val layoutInflater = LayoutInflater.from(context)
    val item = pushDeliveryItem.item
    val isLastItem = pushDeliveryItem.lastInGroup
    // Keyed on puid so a different entry gets its own inflated layout instead of reusing a view
    // bound to another item.
    val binding = remember(item.puid) {
        PushListItemBinding.inflate(layoutInflater, null, false)
    }
    val sideMargin = dimensionResource(R.dimen.dimen_8)
    // Without this key, the AndroidView would keep the first root its factory returned. Update
    // would then bind to a newly inflated view that is never shown.
    key(item.puid) {
    AndroidView(
        factory = { binding.root },
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = sideMargin,
                end = sideMargin,
            ),
        update = {
            PushListPushDeliveryBinder.bind(
                binding,
                item,
                isLastItem,
                onViewAttached,
                onClick,
            )
        })
    }
}
