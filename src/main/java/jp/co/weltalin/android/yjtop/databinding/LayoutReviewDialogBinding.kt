/*
 * Binds the review dialog, whose root must be a ReviewDialogView, to its image, title, message
 * texts, spacer and three buttons, all resolved at construction. inflate creates the view against
 * the parent and hands it to bind, so both paths go through the same cast.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.review.ReviewDialogView

/** View binding of layout layout_review_dialog, written by hand. */
class LayoutReviewDialogBinding private constructor(private val rootView: ReviewDialogView) : ViewBinding {

    val imageHeader: ImageView = rootView.findViewById(R.id.review_dialog_image)
    val textTitle: TextView = rootView.findViewById(R.id.review_dialog_title)
    val textMessage: TextView = rootView.findViewById(R.id.review_dialog_message)
    val itemSpacerLow: View = rootView.findViewById(R.id.review_dialog_spacer_low)
    val textSubMessage: TextView = rootView.findViewById(R.id.review_dialog_sub_message)
    val btnPositive: Button = rootView.findViewById(R.id.review_dialog_button__positive)
    val btnNegative: Button = rootView.findViewById(R.id.review_dialog_button__negative)
    val btnLater: Button = rootView.findViewById(R.id.review_dialog_button__later)

    /**
     * The return type is ReviewDialogView, so callers can use that class's own members on the root
     * without a cast.
     */
    override fun getRoot(): ReviewDialogView = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutReviewDialogBinding = LayoutReviewDialogBinding(view as ReviewDialogView)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutReviewDialogBinding {
            val root = inflater.inflate(R.layout.layout_review_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }
    }
}
