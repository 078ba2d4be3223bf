/*
 * Fills one notice card in a RecyclerView from a HomeNoticeItem. bind sets the card width, and the
 * view type picks which of two image and message view pairs is shown. It also colors the label by
 * push type, shows the list link only on single cards, and sends clicks to the adapter listener.
 * create inflates the card's binding, and linkView and isLinkVisible expose the link after bind.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.weltalin.android.yjtop.databinding.HomeNoticeItemBinding

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.weather.feature.common.ui.isDarkMode

class HomeNoticeViewHolder(
    private val binding: HomeNoticeItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Used only as bind's default; a caller can pass a different module.
     */
    private val picassoModule: PicassoModule = DefaultPicassoModule()

    val linkView: View get() = binding.link
    val isLinkVisible: Boolean get() = binding.link.visibility == View.VISIBLE

    fun bind(homeNoticeItem: HomeNoticeItem, listener: HomeNoticeAdapter.HomeNoticeAdapterListener, position: Int, picassoModule: PicassoModule = this.picassoModule) {
        binding.root.run {
            // Inflating with a parent gives the root layout params, so for holders from create
            // this cast has a target and the item's width replaces the layout's width.
            layoutParams = (layoutParams as ViewGroup.LayoutParams).apply { width = homeNoticeItem.width }
        }

        val isSingle = homeNoticeItem.viewType === HomeNoticeItem.ViewType.SINGLE
        val item = homeNoticeItem.item

        // imageView
        showExclusively(
            binding.run { if (isSingle) singleImage else image },
            binding.run { if (isSingle) image else singleImage }
        ) {
            (item.log as? HomeNotice.Log.Ult)?.putype
                .let { if (it == "lg") Color.WHITE else Color.TRANSPARENT }
                .run(it::setBackgroundColor)

            // The background set just above is white only for an Ult log whose putype is "lg"; any
            // other log, including a non-Ult one that gives null, leaves it transparent.
            picassoModule.loadImage(item.imageUrl, it)
        }

        // label
        binding.label.apply {
            // The label's old text is left in place when it is hidden.
            if (item.pushType == HomeNotice.Item.PushType.UNDEFINED) {
                visibility = View.GONE
            } else {
                text = item.labelText
                visibility = View.VISIBLE

                // Most branches give a color resource id, but ASSIST gives an already resolved
                // color int, and the run block below tells them apart only by item.isAssist, so
                // isAssist must be true exactly when pushType is ASSIST.
                val color =
                    when (item.pushType) {
                        HomeNotice.Item.PushType.LOCAL_GOVERNMENT,
                        HomeNotice.Item.PushType.BOHAN -> R.color.lifetool_notice_blue
                        HomeNotice.Item.PushType.HEATS,
                        HomeNotice.Item.PushType.RAIN_CLOUD -> R.color.lifetool_notice_purple
                        HomeNotice.Item.PushType.ASSIST -> {
                            val assistColor = item.labelColor
                            if (assistColor == null) {
                                ContextCompat.getColor(itemView.context, R.color.lifetool_notice_red)
                            } else {
                                if (isDarkMode(itemView.context)) {
                                    // Color.parseColor throws IllegalArgumentException if the
                                    // string is not a color it accepts, such as "#FF0000".
                                    Color.parseColor(assistColor.darkMode)
                                } else {
                                    Color.parseColor(assistColor.lightMode)
                                }
                            }
                        }
                        HomeNotice.Item.PushType.EDIT -> R.color.lifetool_notice_gray
                        HomeNotice.Item.PushType.PERSONAL -> R.color.lifetool_notice_red
                        else -> return@apply
                    }.run {
                        if (item.isAssist) {
                            this
                        } else {
                            ContextCompat.getColor(itemView.context, this)
                        }
                    }

                // SRC_IN keeps the background drawable's shape and replaces its pixels with the
                // chosen color.
                background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }

        // textView
        showExclusively(
            binding.run { if (isSingle) singleMessage else message },
            binding.run { if (isSingle) message else singleMessage }
        ) {
            it.text = item.mainMessage
        }

        binding.subMessage.text = item.subMessage

        // Only single cards that are not edit notices show the link to the list.
        binding.link.visibility = if (isSingle && !item.isEdit) View.VISIBLE else View.GONE

        // position is captured at bind time, so the click reports the index from the last bind.
        binding.root.setOnClickListener { listener.onClickHomeNotice(item, position) }
        binding.link.setOnClickListener { listener.onClickList() }
    }

    // Shows showView, hides hideView and applies predicate to the shown view
    private fun <T : View> showExclusively(showView: T, hideView: T, predicate: (T) -> Unit) {
        showView.visibility = View.VISIBLE
        hideView.visibility = View.GONE
        predicate(showView)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): HomeNoticeViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself.
            val binding = HomeNoticeItemBinding.inflate(inflater, parent, false)
            return HomeNoticeViewHolder(binding)
        }
    }
}
