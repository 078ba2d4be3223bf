/*
 * Binds one topics headline into a row whose layout comes from a subclass. The subclass names each
 * child view by id. onFinishInflate looks these views up once and attaches the tap and long-press
 * handlers, so setHeadLine and updateFontSize must only run after inflation. setHeadLine stores
 * the headline that the handlers later pass to the listener, resets every mark on each call, and
 * ends by handing image loading to the subclass. A tap with no listener or no headline does
 * nothing beyond marking the title read.
 */
package jp.co.weltalin.android.yjtop.stream2.topics.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.format.DateFormatter
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine.TopicsType
import java.util.Date

/**
 * A topics headline row: title (read once the headline was opened), how long ago, one mark of its kind (live, new or
 * original), the trend mark and the commentary mark where the tab allows them, the comment count in the headline's
 * colour, the image. The subclasses give the views' ids, the image and the title's size.
 */
abstract class AbsTopicsArticleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface Listener {
        fun onClick(headLine: TopicsHeadLine.HeadLine)

        /** A long press: the headline's menu. */
        fun onMenuClick(headLine: TopicsHeadLine.HeadLine)
    }

    /**
     * Each id here is resolved once in onFinishInflate and must name a view of the type of the
     * field it fills.
     */
    abstract fun getTitleViewId(): Int
    abstract fun getImageViewId(): Int
    abstract fun getDateTimeViewId(): Int
    abstract fun getIconNewViewId(): Int
    abstract fun getIconLiveViewId(): Int
    abstract fun getIconOriginalViewId(): Int
    abstract fun getIconTrendViewId(): Int
    abstract fun getCommentViewId(): Int
    abstract fun getIconCommentViewId(): Int
    abstract fun getMarginTopViewId(): Int
    abstract fun getMarginBottomViewId(): Int
    /**
     * Multiplied by the FontSizeType scale in updateFontSize: for example, 40 at a scale of 1.25
     * gives a 50px title.
     */
    abstract fun getTitleViewTextSize(): Float
    abstract fun updateMarginVisibility(isTopOrFirst: Boolean, bottom: Boolean, prevWide: Boolean, adjustMargin: Boolean)
    /**
     * Called last in setHeadLine, with this view's own picassoModule; articleImage is protected so
     * the subclass can reach it.
     */
    abstract fun loadImage(headLine: TopicsHeadLine.HeadLine, picassoModule: PicassoModule)

    protected lateinit var articleImage: ImageView
    private lateinit var titleView: VisitedTextView
    private lateinit var dateTimeView: TextView
    private lateinit var iconNew: View
    private lateinit var iconLive: View
    private lateinit var iconOriginal: View
    private lateinit var iconTrend: View
    private lateinit var commentView: TextView
    private lateinit var iconComment: View

    /**
     * Null until the first setHeadLine; the click handlers read it at tap time, so they report the
     * latest bound headline.
     */
    private var headLine: TopicsHeadLine.HeadLine? = null
    private var listener: Listener? = null
    private val picassoModule: PicassoModule = DefaultPicassoModule()

    override fun onFinishInflate() {
        super.onFinishInflate()
        articleImage = findViewById(getImageViewId())
        titleView = findViewById(getTitleViewId())
        dateTimeView = findViewById(getDateTimeViewId())
        iconNew = findViewById(getIconNewViewId())
        iconLive = findViewById(getIconLiveViewId())
        iconOriginal = findViewById(getIconOriginalViewId())
        iconTrend = findViewById(getIconTrendViewId())
        commentView = findViewById(getCommentViewId())
        iconComment = findViewById(getIconCommentViewId())
        // The read look is set before the listener runs, even when no headline is bound; this does
        // not write to the VisitedList.
        setOnClickListener {
            titleView.setVisited(true)
            headLine?.let { listener?.onClick(it) }
        }
        // Returning true consumes the long press, so no tap follows it.
        setOnLongClickListener {
            headLine?.let { listener?.onMenuClick(it) }
            true
        }
    }

    fun setHeadLine(headLine: TopicsHeadLine.HeadLine, visitedList: VisitedList, enableCommentaryMark: Boolean, enableTrendIcon: Boolean) {
        this.headLine = headLine
        titleView.text = headLine.title
        titleView.setVisited(visitedList.isVisited(VisitedList.toKey(headLine.id)))
        // The headline's time is in seconds.
        dateTimeView.text = DateFormatter.format(context, Date(headLine.dateTime * 1000L), Date())
        val type = headLine.topicsType
        // A headline has one type, so at most one of these three shows, and none shows for any
        // other type.
        iconLive.visibility = visibleIf(type == TopicsType.LIVE)
        iconNew.visibility = visibleIf(type == TopicsType.NEW)
        iconOriginal.visibility = visibleIf(type == TopicsType.ORIGINAL)
        // Each mark needs both the tab's switch and the headline's flag; resetting them on every
        // call keeps a reused row from showing an earlier headline's mark.
        iconTrend.visibility = visibleIf(enableTrendIcon && headLine.isTrend)
        iconComment.visibility = visibleIf(enableCommentaryMark && headLine.hasCommentatorComments)
        commentView.visibility = visibleIf(headLine.isExistCommentCount)
        commentView.text = headLine.commentCount.toString()
        commentView.setTextColor(headLine.commentColor)
        loadImage(headLine, picassoModule)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun updateFontSize(type: FontSizeType, isTablet: Boolean) {
        // The base size is in pixels already.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleViewTextSize() * type.getScale(isTablet))
    }

    /**
     * GONE rather than INVISIBLE, so a hidden mark takes no room in the row.
     */
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
