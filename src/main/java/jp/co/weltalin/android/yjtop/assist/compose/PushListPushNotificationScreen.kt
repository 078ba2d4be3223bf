/*
 * Shows one push notification row in Compose by hosting an inflated view binding with AndroidView
 * and filling it from the update block. The object's bind sets the image background and image, the
 * title color by visited state, the optional subtitle, the time and the divider. It then sets the
 * click listener and calls onViewAttached last. Each small setter touches a single view.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import databinding.PushNotificationBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.PushListItem
import jp.co.weltalin.android.yjtop.common.ui.VisitedLinkKey
import jp.co.weltalin.android.yjtop.common.ui.VisitedLinkStore
import jp.co.weltalin.android.yjtop.domain.model.PushList

@Composable
internal fun PushListPushNotificationScreen(
    pushDeliveryItem: PushListItem.PushNotification,
    onViewAttached: () -> Unit,
    onClick: () -> Unit,
) {
    // The context is captured here for the later color lookups in bind, since LocalContext can
    // only be read during composition.
    val context = LocalContext.current
    val inflater = LayoutInflater.from(context)
    val item = pushDeliveryItem.item
    val isLastItem = pushDeliveryItem.isLastItem
    // One binding is inflated and rebound whenever the shown push item changes.
    val binding = remember {
        PushNotificationBinding.inflate(inflater, null, false)
    }
    val basePadding = dimensionResource(id = R.dimen.base_padding)
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = basePadding, end = basePadding)

    AndroidView(
        factory = { binding.root },
        modifier = modifier,
        update = {
            PushListPushNotificationScreen.bind(context, binding, item, isLastItem, onViewAttached, onClick)
        }
    )
}

object PushListPushNotificationScreen {

    fun bind(
        context: Context,
        binding: PushNotificationBinding,
        item: PushList.Item,
        isLastItem: Boolean,
        onViewAttached: () -> Unit,
        onClick: () -> Unit,
    ) {
        // "lg" push types get a white image background, others a transparent one.
        setImageBackgroundColor(binding, if (item.ult.putype == "lg") -1 else 0)
        Picasso.get().load(item.imageUrl).into(binding.image)
        // Null or empty URLs count as not visited, so the store is only queried with a real URL.
        val isVisited: (String?) -> Boolean = { url ->
            if (!url.isNullOrEmpty()) VisitedLinkStore.getInstance().isVisited(VisitedLinkKey.of(url)) else false
        }
        // The title takes one of two color resources depending on whether the item's url was
        // visited.
        val color = ContextCompat.getColor(context, if (isVisited(item.url)) 2131100866 else 2131100546)
        setTitle(binding, item.title, color)
        val hasSubtitle = !item.subtitle.isNullOrEmpty()
        // With a null or empty subtitle the view gets an empty string and is hidden with GONE, so
        // a rebound row never keeps old text.
        setSubtitle(binding, item.subtitle.takeIf { hasSubtitle } ?: "", hasSubtitle)
        // The k pattern gives the hour from 1 to 24 without a leading zero, so a 9:05 timestamp
        // shows 9:05 and 00:05 shows 24:05.
        setTime(binding, DateFormat.format("k:mm", item.timestamp).toString())
        // The last row hides its divider with GONE so no line is drawn below the list.
        setDividerVisible(binding, !isLastItem)
        binding.root.setOnClickListener { onClick() }
        onViewAttached()
    }

    fun setDividerVisible(binding: PushNotificationBinding, visible: Boolean) {
        binding.divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setImageBackgroundColor(binding: PushNotificationBinding, color: Int) {
        binding.image.setBackgroundColor(color)
    }

    fun setSubtitle(binding: PushNotificationBinding, subtitle: String, visible: Boolean) {
        binding.subtitle.text = subtitle
        binding.subtitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTime(binding: PushNotificationBinding, timeString: String) {
        binding.time.text = timeString
    }

    fun setTitle(binding: PushNotificationBinding, title: String, color: Int) {
        binding.title.text = title
        binding.title.setTextColor(color)
    }
}
