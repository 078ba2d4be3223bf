/*
 * Creates feed holders for a single article in a normal or wide layout. Article binding,
 * listeners, borders, margins and font sizing are forwarded to the root QuriosityView. The
 * optimizeTextStyle flag is fixed at creation and reaches the view only through applyFontSize. One
 * create variant takes a LayoutInflater, and the other derives it from the parent's context.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.MarginAdjustable
import jp.co.weltalin.android.yjtop.stream2.all.StreamDislikeListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView

class QuriosityViewHolder(itemView: View, private val optimizeTextStyle: Boolean) : BaseFeedViewHolder(itemView),
        MarginAdjustable,
        FontSizeChangeListener {

    enum class LayoutType {
        NORMAL,
        WIDE
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType, optimizeTextStyle: Boolean = false): QuriosityViewHolder {
            val layout = when (type) {
                LayoutType.NORMAL -> R.layout.quriosity_article_half_v2
                LayoutType.WIDE -> R.layout.quriosity_article_wide_v2
            }
            val itemView = inflater.inflate(layout, parent, false)
            return QuriosityViewHolder(itemView, optimizeTextStyle)
        }

        @JvmStatic
        fun create(parent: ViewGroup, type: LayoutType, optimizeTextStyle: Boolean = false): QuriosityViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return create(inflater, parent, type, optimizeTextStyle)
        }
    }

    /**
     * Cast on each access rather than stored, so a root that is not a QuriosityView throws
     * ClassCastException at the first call, not at construction.
     */
    val quriosityView: QuriosityView
        get() = itemView as QuriosityView

    fun setStreamDislikeListener(listener: StreamDislikeListener?) {
        quriosityView.setStreamDislikeListener(listener)
    }

    fun setOnArticleClickListener(listener: QuriosityView.ArticleClickListener?) {
        quriosityView.setOnArticleClickListener(listener)
    }

    /**
     * MarginAdjustable entry point; the margin is passed unchanged to setBorderLayout.
     */
    override fun setBorderMargin(margin: Int) {
        quriosityView.setBorderLayout(margin)
    }

    /**
     * Unlike bindArticle, this variant also passes forceLight to the view.
     */
    fun setStreamArticle(article: QuriosityArticle, visitedList: VisitedList, forceLight: Boolean) {
        quriosityView.setStreamArticle(article, visitedList, forceLight)
    }

    fun bindArticle(quriosityArticle: QuriosityArticle, visitedList: VisitedList) {
        quriosityView.setArticle(quriosityArticle, visitedList)
    }

    fun setMargin(isTablet: Boolean) {
        quriosityView.setMargin(isTablet)
    }

    fun setDislikeVisible(isVisible: Boolean) {
        quriosityView.setDislikeVisible(isVisible)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        // The flag fixed at creation, false unless the caller asked otherwise, goes along with
        // every font size change.
        quriosityView.setFontSize(type, isTablet, optimizeTextStyle)
    }


    fun setBottomBorderVisible(isVisible: Boolean) {
        quriosityView.setBottomBorderVisible(isVisible)
    }

    fun hideBorder(isTopOrFirst: Boolean) {
        quriosityView.hideBorder(isTopOrFirst)
    }
}
