/*
 * Builds feed view holders for a digest item from one of two layouts. Every configuration and
 * binding call is passed on to the layout's root view, which must be a QuriosityDigestView.
 * Callers get a holder through create, then set listeners, borders and font size and bind a
 * QuriosityDigest. The holder keeps no state of its own beyond that view.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView

class QuriosityConceptViewHolder(itemView: View) : BaseFeedViewHolder(itemView), FontSizeChangeListener {

    enum class LayoutType {
        HALF,
        WIDE,
        ;
    }

    companion object {
        /**
         * HALF inflates the same layout that QuriosityDigestViewHolder uses for MIDDLE, and WIDE
         * the one it uses for SMALL. attachToRoot is false, so the view is inflated against the
         * parent but not added to it here.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): QuriosityConceptViewHolder {
            val layout = when (type) {
                LayoutType.HALF -> R.layout.quriosity_digest_half_v2
                LayoutType.WIDE -> R.layout.quriosity_digest_wide_v2
            }
            return QuriosityConceptViewHolder(inflater.inflate(layout, parent, false))
        }

        fun create(parent: ViewGroup, type: LayoutType): QuriosityConceptViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return create(inflater, parent, type)
        }
    }

    /**
     * Cast once at construction, so a layout whose root is not a QuriosityDigestView fails here
     * with ClassCastException.
     */
    val digestView: QuriosityDigestView = itemView as QuriosityDigestView

    fun setMiddleBorderVisibility(visibility: Boolean) {
        digestView.setMiddleBorderVisibility(visibility)
    }

    fun setTopBorderVisibility(visibility: Boolean) {
        digestView.setTopBorderVisibility(visibility)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        digestView.applyFontSize(type, isTablet)
    }

    /**
     * Always binds the digest's selectionImage, whichever layout type the holder was created with.
     */
    fun bindDigest(concept: QuriosityDigest, visitedList: VisitedList) {
        digestView.bind(concept, concept.selectionImage, visitedList)
    }

    fun setOnDigestClickListener(listener: QuriosityDigestView.DigestListener) {
        digestView.setOnDigestClickListener(listener)
    }
}
