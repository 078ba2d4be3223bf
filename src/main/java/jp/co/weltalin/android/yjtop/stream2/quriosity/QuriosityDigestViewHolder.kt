/*
 * Wraps a QuriosityDigestView for a RecyclerView, choosing one of three layouts at creation and
 * remembering that choice so binding picks the matching image size. Every other method passes
 * straight through to the view. create must be used so that the inflated layout and layoutType
 * agree, and bindDigest then reads the image for that type. Dislike and tutorial balloon
 * visibility are coupled in applyDislikeVisibility.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.all.StreamDislikeListener
import jp.co.weltalin.android.yjtop.stream2.all.StreamTutorialBalloonListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView

class QuriosityDigestViewHolder(
        itemView: View,
        private val layoutType: LayoutType
) : RecyclerView.ViewHolder(itemView), FontSizeChangeListener {

    /**
     * Mutable slot that starts at 0; nothing in this class reads or writes it.
     */
    var index = 0

    val digestView: QuriosityDigestView = itemView as QuriosityDigestView

    enum class LayoutType {
        LARGE,
        MIDDLE,
        SMALL,
        ;
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): QuriosityDigestViewHolder {
            // MIDDLE and SMALL reuse the half and wide layouts also used by
            // QuriosityConceptViewHolder. The same type is passed to the constructor so that
            // bindDigest picks the image that fits the inflated layout.
            val layout = when (type) {
                LayoutType.LARGE -> R.layout.quriosity_digest_large_v2
                LayoutType.MIDDLE -> R.layout.quriosity_digest_half_v2
                LayoutType.SMALL -> R.layout.quriosity_digest_wide_v2
            }
            return QuriosityDigestViewHolder(inflater.inflate(layout, parent, false), type)
        }
    }

    fun setStreamDislikeListener(listener: StreamDislikeListener?) {
        digestView.setStreamDislikeListener(listener)
    }

    fun setStreamTutorialBalloonListener(listener: StreamTutorialBalloonListener?) {
        digestView.setStreamTutorialBalloonListener(listener)
    }

    fun attachDrawListener() {
        digestView.attachDrawListener()
    }

    fun setOnDigestClickListener(listener: QuriosityDigestView.DigestListener?) {
        digestView.setOnDigestClickListener(listener)
    }

    fun setBottomBorderVisibility(visibility: Boolean) {
        digestView.setBottomBorderVisibility(visibility)
    }

    fun setFirstTopBorderVisibility(visibility: Boolean) {
        digestView.setFirstTopBorderVisibility(visibility)
    }

    fun setMiddleBorderVisibility(visibility: Boolean) {
        digestView.setMiddleBorderVisibility(visibility)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        digestView.applyFontSize(type, isTablet)
    }

    fun bindDigest(digest: QuriosityDigest, visitedList: VisitedList, isEnableAttention: Boolean) {
        // Image size follows the layout chosen at creation: for example, a LARGE holder binds
        // imageL and a SMALL one binds imageS.
        val image = when (layoutType) {
            LayoutType.LARGE -> digest.imageL
            LayoutType.MIDDLE -> digest.imageM
            LayoutType.SMALL -> digest.imageS
        }
        digestView.bind(digest, image, visitedList, isEnableAttention)
    }

    fun applyDislikeVisibility(isVisible: Boolean, isNeedShowTutorial: Boolean) {
        digestView.setDislikeVisible(isVisible)
        // When the dislike control is hidden the balloon call is skipped, so (false, true) hides
        // the control and leaves the balloon as it was. The tutorial flag only counts while
        // dislike is shown.
        if (!isVisible) return
        digestView.setBalloonVisible(isNeedShowTutorial)
    }

    fun hideBalloon() {
        digestView.hideBalloon()
    }
}
