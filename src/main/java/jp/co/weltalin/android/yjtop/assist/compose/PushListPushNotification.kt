/*
 * Renders one row of the push notification history by inflating a view-binding layout and hosting
 * it in Compose through AndroidView. The composable remembers one inflated binding and, on each
 * update, hands the current item to the object's bind method. bind fills the icon, title,
 * subtitle, time and divider through small setter helpers. The title color comes from a visited
 * flag in the home preference repository, and bind calls onViewAttached as its last step.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater

import androidx.annotation.ColorInt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.squareup.picasso.Picasso

import jp.co.weltalin.android.yjtop.databinding.PushListItemBinding

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PushList

object PushListPushNotification {

    fun bind(
        context: Context,
        binding: PushListItemBinding,
        item: PushList.Item,
        isLastItem: Boolean,
        onViewAttached: () -> Unit,
        onClick: () -> Unit,
    ) {
        // The icon background is white only when ult.putype equals "lg"; every other value gets a
        // transparent background.
        setIconBackground(binding, if (item.ult.putype == "lg") Color.WHITE else Color.TRANSPARENT)
        Picasso.get().let { picasso ->
            picasso.load(item.imageUrl).into(binding.icon)
        }

        // An item the user has not opened yet keeps its title blue.
        val isClicked = DomainRegistry.getInstance().preferenceRepositories.home().isPushItemVisited(item.puid)
        val titleColor = if (isClicked) R.color.ds_gray else R.color.ds_blue
        setTitle(binding, item.title, ContextCompat.getColor(context, titleColor))
        // takeIf yields null for a null or empty subtitle, so such a row shows an empty, hidden
        // subtitle; "Sale" is shown and visible.
        item.subtitle.takeIf { it.orEmpty().isNotEmpty() }.let {
            setSubtitle(binding, item.subtitle ?: "", it.orEmpty().isNotEmpty())
        }

        // The "k" pattern gives the hour as 1 to 24 without padding, so 9:05 stays "9:05" and
        // midnight reads "24:00".
        setTime(binding, DateFormat.format("k:mm", item.timestamp).toString())

        // Only the last item of its group hides the divider.
        setDividerVisible(binding, !isLastItem)

        // The listener is replaced on every bind, so it always refers to the item bound most
        // recently.
        binding.root.setOnClickListener {
            // Show the title as visited right away
            setTitle(binding, item.title, ContextCompat.getColor(context, R.color.ds_gray))
            onClick()
        }
        // This runs on every update, so it can fire more than once for the same row.
        onViewAttached()
    }

    fun setIconBackground(binding: PushListItemBinding, @ColorInt color: Int) {
        binding.icon.setBackgroundColor(color)
    }

    fun setTitle (binding: PushListItemBinding, title: String, @ColorInt color: Int) {
        binding.title.text = title
        binding.title.setTextColor(color)
    }

    fun setSubtitle(binding: PushListItemBinding, subTitle: String, isVisible: Boolean) {
        binding.subtitle.text = subTitle
        binding.subtitle.isVisible = isVisible
    }

    fun setTime(binding: PushListItemBinding, timeText: String) {
        binding.time.text = timeText
    }

    fun setDividerVisible(binding: PushListItemBinding, isVisible: Boolean) {
        binding.divider.isVisible = isVisible
    }
}

@Composable
fun PushListPushNotification(
    modifier: Modifier = Modifier,
    pushDeliveryItem: AssistItem.PushItem,
    onViewAttached: () -> Unit,
    onClick: () -> Unit,
) {

    val context = LocalContext.current
    val layoutInflater = LayoutInflater.from(context)
    val item = pushDeliveryItem.item
    val isLastItem = pushDeliveryItem.lastInGroup

    // The binding is inflated once and reused across recompositions; update rebinds the current item.
    val viewBinding = remember {
        // No parent is given, so AndroidView supplies the layout parameters when it adds the view.
        PushListItemBinding.inflate(layoutInflater, null, false)
    }
    val horizontalPadding = dimensionResource(R.dimen.dimen_8dp)
    // update runs after the view is created and again when the values it reads change.
    AndroidView(
        factory = { viewBinding.root },
        modifier = modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding, end = horizontalPadding),
        update = { PushListPushNotification.bind(context, viewBinding, item, isLastItem, onViewAttached, onClick) }
    )
}
