/*
 * Renders one tab row in the tab editor. bind loads the image and name, shows the add or check
 * icon and order number by selection state, and sets click and long-click handlers that call the
 * listener. It then shows or dismisses a guide popup anchored to the row. The popup comes from the
 * injected creator and is kept so later binds can dismiss it. Handlers read the listener when an
 * event fires, so setListener may come before or after bind.
 */
package jp.co.weltalin.android.yjtop.tabedit2

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import databinding.TabEditGuideBinding
import databinding.TabEditUnselectedItemBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultImageLoader
import jp.co.weltalin.android.yjtop.common.ImageLoader

class TabEditUnselectedItemViewHolder(
    val binding: TabEditUnselectedItemBinding,
    private val popupWindowCreator: (View, Int, Int) -> PopupWindow
) : RecyclerView.ViewHolder(binding.root) {

    private val imageLoader: ImageLoader = DefaultImageLoader()
    private var listener: TabEditListener? = null
    /**
     * Last popup shown by this holder; dismissPopup reads it on every bind and touch.
     */
    private var popupWindow: PopupWindow? = null

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    // The guide popup is shown only for the tab whose id matches topOverlayMessage.
    @SuppressLint("ClickableViewAccessibility")
    private fun showGuidePopup(item: UnselectedTab, topOverlayMessage: String?) {
        // When the id does not match, any popup left from an earlier bind of this recycled holder
        // is still dismissed.
        if (item.id != topOverlayMessage) {
            dismissPopup()
            return
        }
        dismissPopup()
        val guideBinding = TabEditGuideBinding.inflate(LayoutInflater.from(itemView.context))
        val view = guideBinding.root
        // Selected items get the beginner text, others the last-step text.
        guideBinding.tabeditGuideText.setText(if (item.isSelected) R.string.tabedit_beginner_popup else R.string.tabedit_last_popup)
        val popupWindow = popupWindowCreator(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.TabEditGuidePopupAnim
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOnDismissListener {
            listener?.onGuideDismissed()
        }
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, so the
        // offsets can use it.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // A 200x80 view gives offsets (-100, -80), moving the popup left by half its width and up
        // by its full height from the anchor's drop-down spot.
        val xOffset = -view.measuredWidth / 2
        val yOffset = -view.measuredHeight
        popupWindow.showAsDropDown(binding.tabeditPopupAnchor, xOffset, yOffset)
        this.popupWindow = popupWindow
        // Any touch closes the popup. For an unselected item it also counts as an item click and
        // returns false so the touch is not consumed; selected items consume it.
        view.setOnTouchListener { _, _ ->
            dismissPopup()
            if (item.isSelected) {
                return@setOnTouchListener true
            }
            listener?.onItemClick(item)
            return@setOnTouchListener false
        }
    }

    fun bind(item: UnselectedTab, topOverlayMessage: String?) {
        val context = binding.tabeditItemImage.context
        imageLoader.load(context, item.tab.rectangleImageUrl, binding.tabeditItemImage)
        binding.tabeditItemName.text = item.tab.name
        if (item.isSelected) {
            binding.tabeditAddIcon.visibility = View.INVISIBLE
            binding.tabeditCheckIcon.visibility = View.VISIBLE
            binding.tabeditItemCount.text = item.order.toString()
            binding.tabeditItemCount.visibility = View.VISIBLE
        } else {
            binding.tabeditAddIcon.visibility = View.VISIBLE
            binding.tabeditCheckIcon.visibility = View.INVISIBLE
            binding.tabeditItemCount.visibility = View.INVISIBLE
        }
        binding.tabeditItemFrame.isSelected = item.isSelected
        itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
        itemView.setOnLongClickListener {
            // Returning false leaves the long press unconsumed and skips the listener for selected
            // items.
            if (item.isSelected) {
                return@setOnLongClickListener false
            }
            listener?.onItemLongClick(item)
            return@setOnLongClickListener true
        }
        showGuidePopup(item, topOverlayMessage)
    }

    fun setListener(listener: TabEditListener?) {
        this.listener = listener
    }

    companion object {
        fun create(
            parent: ViewGroup,
            popupWindowCreator: (View, Int, Int) -> PopupWindow = { contentView, width, height ->
                PopupWindow(contentView, width, height)
            }
        ): TabEditUnselectedItemViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            val binding = TabEditUnselectedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TabEditUnselectedItemViewHolder(binding, popupWindowCreator)
        }
    }
}
