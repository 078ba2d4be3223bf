package jp.co.weltalin.android.yjtop.assist.compose

import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.PushListItemBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PushList

/**
 * Binds a delivery's progress notice into a notice row: the stepper's title (blue until the notice is opened), its
 * message or else its steps in order, and the time; a tap greys the title and calls [bind]'s onClick.
 */
object PushListPushDeliveryBinder {

    fun bind(binding: PushListItemBinding, item: PushList.Item, isLastItem: Boolean, onViewAttached: () -> Unit, onClick: () -> Unit) {
        val context = binding.root.context
        val stepper = item.stepper
        Picasso.get().load(item.imageUrl).into(binding.icon)
        val isVisited = DomainRegistry.getInstance().preferenceRepositories.home().isPushItemVisited(item.puid)
        binding.title.text = stepper?.title ?: item.title
        binding.title.setTextColor(ContextCompat.getColor(context, if (isVisited) R.color.ds_gray else R.color.ds_blue))
        val progress = stepper?.message?.text ?: stepper?.steps?.joinToString(" › ") { it.text }
        binding.subtitle.text = progress
        binding.subtitle.isVisible = !progress.isNullOrEmpty()
        binding.time.text = DateFormat.format("k:mm", item.timestamp).toString()
        binding.divider.isVisible = !isLastItem
        binding.root.setOnClickListener {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.ds_gray))
            onClick()
        }
        onViewAttached()
    }
}
