/*
 * Displays one home notice card. bind loads the item's image with Picasso, fills in the label,
 * title and subtitle, tints or hides the label by push type, and routes card and close taps to the
 * listener. The binding is created in onFinishInflate, so bind must only run after inflation.
 */
package jp.co.weltalin.android.yjtop.lifetool2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.e0.HomeNoticeBinding

class HomeNoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: HomeNoticeBinding
    private var listener: HomeNoticeListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = HomeNoticeBinding.bind(this)
    }

    /**
     * Stores the listener for notice events. Null is accepted and makes taps do nothing.
     */
    fun setOnClickListener(listener: HomeNoticeListener?) {
        this.listener = listener
    }

    fun bind(homeNoticeItem: HomeNotice.Item) {
        Picasso.get()
            .load(homeNoticeItem.imageUrl)
            .b(2131230964)
            .into(binding.image)

        val labelTextView = binding.label

        labelTextView.text = homeNoticeItem.labelText
        binding.title.text = homeNoticeItem.mainMessage
        binding.subTitle.text = homeNoticeItem.subMessage

        // Each of the four listed push types tints the label with its own color resource; any
        // other type hides the label.
        when (homeNoticeItem.pushType) {
            HomeNotice.Item.PushType.BOHAN -> tintLabel(
                labelTextView,
                2131099926
            )
            HomeNotice.Item.PushType.LOCAL_GOVERNMENT -> tintLabel(
                labelTextView,
                2131099928
            )
            HomeNotice.Item.PushType.RAIN_CLOUD -> tintLabel(
                labelTextView,
                2131099927
            )
            HomeNotice.Item.PushType.PERSONAL -> tintLabel(
                labelTextView,
                2131099929
            )
            else -> labelTextView.visibility = View.GONE
        }

        // These handlers are replaced on every bind and capture the item, so a tap reports the
        // item that was bound last.
        binding.root.setOnClickListener { listener?.onNoticeClick(homeNoticeItem) }
        binding.close.setOnClickListener { listener?.onDismissClick() }
    }

    private fun tintLabel(labelTextView: TextView, @ColorRes colorResId: Int) {
        // Needed because an earlier bind with an unlisted push type may have left the label GONE.
        labelTextView.visibility = View.VISIBLE
        // SRC_IN replaces the background's colors with the given color but keeps its alpha, so the
        // background keeps its shape.
        labelTextView.background.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, colorResId),
            PorterDuff.Mode.SRC_IN
        )
    }

    interface HomeNoticeListener {
        fun onDismissClick()
        fun onNoticeClick(item: HomeNotice.Item)
    }
}
