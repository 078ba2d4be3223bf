/*
 * Custom root view of the review dialog layout. After inflation it binds its children and sends
 * clicks on the three buttons to one OnReviewActionListener. Fragments set it up through chained
 * setters, each returning the view itself. Every setter needs binding, so the setters must run
 * after onFinishInflate.
 */
package jp.co.weltalin.android.yjtop.review

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import jp.co.weltalin.android.yjtop.databinding.LayoutReviewDialogBinding
import jp.co.weltalin.android.yjtop.R

/**
 * context!! throws a NullPointerException if the view is inflated with a null context.
 */
class ReviewDialogView(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs), View.OnClickListener {

    interface OnReviewActionListener {
        fun onNegativeClick()
        fun onPositiveClick()
        fun onLaterClick()
    }

    private lateinit var binding: LayoutReviewDialogBinding

    private var listener: OnReviewActionListener? = null

    override fun onClick(v: View) {
        // With no listener set, every click is ignored; an id that matches none of the three
        // branches also does nothing.
        if (listener == null) return
        when (v.id) {
            R.id.review_dialog_button__negative -> listener?.onNegativeClick()
            R.id.review_dialog_button__positive -> listener?.onPositiveClick()
            R.id.review_dialog_button__later -> listener?.onLaterClick()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // binding is lateinit, so any setter called before this point throws
        // UninitializedPropertyAccessException.
        binding = LayoutReviewDialogBinding.bind(this)
        binding.btnLater.setOnClickListener(this)
        binding.btnPositive.setOnClickListener(this)
        binding.btnNegative.setOnClickListener(this)
    }

    fun setMessage(messageId: Int): ReviewDialogView = apply { binding.textMessage.setText(messageId) }

    fun setNegativeText(textId: Int): ReviewDialogView = apply { binding.btnNegative.setText(textId) }

    /**
     * The listener is stored as given, and a second call replaces the first.
     */
    fun setListener(listener: OnReviewActionListener): ReviewDialogView = apply { this.listener = listener }

    fun setPositiveText(textId: Int): ReviewDialogView = apply { binding.btnPositive.setText(textId) }

    /**
     * Unlike the other setters, this one also makes the sub-message and its spacer visible
     * together. The introduction dialog never calls it, so both keep the visibility the layout
     * declares.
     */
    fun setSubMessage(subMessageId: Int): ReviewDialogView = apply {
        binding.textSubMessage.apply {
            setText(subMessageId)
            visibility = View.VISIBLE
        }
        binding.itemSpacerLow.visibility = View.VISIBLE
    }

    fun setTitle(titleId: Int): ReviewDialogView = apply { binding.textTitle.setText(titleId) }

    fun setImage(imageId: Int): ReviewDialogView = apply { binding.imageHeader.setImageResource(imageId) }
}
