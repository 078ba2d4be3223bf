/*
 * Holds one topics article row and passes binding, margin, font-size and listener calls straight
 * to its AbsTopicsArticleView, which does the actual rendering. Instances come only from create,
 * which picks the normal or wide layout.
 */
package jp.co.weltalin.android.yjtop.stream2.topics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.topics.view.AbsTopicsArticleView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so every holder goes through create with a chosen layout type.
 */
class TopicsViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), FontSizeChangeListener {

    enum class LayoutType {
        NORMAL,
        WIDE,
    }

    /**
     * The inflated root must be an AbsTopicsArticleView subclass; any other root fails this cast
     * with a ClassCastException.
     */
    val articleView = itemView as AbsTopicsArticleView

    var boundPosition: Int = 0

    fun updateMargins(isTopOrFirst: Boolean, bottom: Boolean, prevWide: Boolean, adjustMargin: Boolean) {
        articleView.updateMarginVisibility(isTopOrFirst, bottom, prevWide, adjustMargin)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        articleView.updateFontSize(type, isTablet)
    }

    @JvmOverloads
    fun bind(headLine: TopicsHeadLine.HeadLine, visitedList: VisitedList, enableCommentaryMark: Boolean, enableTrendIcon: Boolean) {
        articleView.setHeadLine(headLine, visitedList, enableCommentaryMark, enableTrendIcon)
    }

    fun setListener(listener: AbsTopicsArticleView.Listener?) {
        articleView.setListener(listener)
    }

    companion object {

        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): TopicsViewHolder {
            val layoutId = when (type) {
                LayoutType.NORMAL -> R.layout.view_quriosity_topics_article
                LayoutType.WIDE -> R.layout.view_quriosity_topics_article_wide
            }

            val articleView = inflater.inflate(layoutId, parent, false)
            return TopicsViewHolder(articleView)
        }
    }
}
