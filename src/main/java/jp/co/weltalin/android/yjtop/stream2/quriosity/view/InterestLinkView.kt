/*
 * Shows an interest link as a row with a name label and two icons. The row starts in whatever
 * state its layout sets, and showFollowedState switches it to the followed look.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.QuriosityInterestLink

class InterestLinkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dislikeIcon: View
    private val followIcon: View
    private val nameText: TextView

    init {
        // Passing this as root attaches the inflated views to this FrameLayout, so the lookups
        // below search its own children.
        val view = LayoutInflater.from(context).inflate(R.layout.v_stream_quriosity_interest_link, this)
        dislikeIcon = view.findViewById(R.id.stream_compact_interest_dislike_icon)
        followIcon = view.findViewById(R.id.stream_compact_interest_follow_icon)
        nameText = view.findViewById(R.id.stream_compact_interest_name_text)
    }

    fun showFollowedState() {
        dislikeIcon.visibility = View.INVISIBLE
        followIcon.visibility = View.VISIBLE
    }

    fun setFollow(interestLink: QuriosityInterestLink?) {
        // A null link sets the text to null, which clears the label.
        nameText.text = interestLink?.name
    }
}
