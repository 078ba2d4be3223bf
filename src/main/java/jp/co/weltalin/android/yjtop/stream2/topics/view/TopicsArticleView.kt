/*
 * Renders a topics article row in the normal layout. It supplies the view ids and title size that
 * AbsTopicsArticleView uses and loads the headline image through PicassoModule. It also shows or
 * hides a divider and two spacer views according to the row's position. Those three views are
 * looked up once in onFinishInflate and reused on every updateMarginVisibility call.
 */
package jp.co.weltalin.android.yjtop.stream2.topics.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import kotlin.jvm.JvmOverloads

class TopicsArticleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbsTopicsArticleView(context, attrs, defStyle) {

    /**
     * These are bound in onFinishInflate; calling updateMarginVisibility before inflation finishes
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var topicsMarginTop: View
    private lateinit var topicsMarginBottom: View
    private lateinit var border: View

    override fun getTitleViewId() = R.id.text_quriosity_topics_article_title
    override fun getImageViewId() = R.id.image_quriosity_topics_article_image
    override fun getDateTimeViewId() = R.id.text_quriosity_topics_article_datetime
    override fun getIconNewViewId() = R.id.icon_quriosity_topics_new
    override fun getIconLiveViewId() = R.id.icon_quriosity_topics_live
    override fun getIconOriginalViewId() = R.id.icon_quriosity_topics_original
    override fun getIconTrendViewId() = R.id.icon_quriosity_topics_trend
    override fun getCommentViewId() = R.id.text_quriosity_topics_article_comment_count
    override fun getIconCommentViewId() = R.id.icon_quriosity_topics_comment_mark
    override fun getMarginTopViewId() = R.id.view_quriosity_topic_article_margin_top
    override fun getMarginBottomViewId() = R.id.view_quriosity_topic_article_margin_bottom

    override fun updateMarginVisibility(isTopOrFirst: Boolean, bottom: Boolean, prevWide: Boolean, adjustMargin: Boolean) {
        // The border is hidden on the first row and below a wide row. The spacers appear only when
        // adjustMargin is set. Example: isTopOrFirst=false, prevWide=false, bottom=true,
        // adjustMargin=true gives a visible border, no top spacer and a visible bottom spacer.
        val isBorderVisible = (!prevWide && !isTopOrFirst)
        val isTopMarginVisible = adjustMargin && isTopOrFirst
        val isBottomMarginVisible = adjustMargin && bottom

        border.visibility = if (isBorderVisible) View.VISIBLE else View.GONE
        topicsMarginTop.visibility = if (isTopMarginVisible) View.VISIBLE else View.GONE
        topicsMarginBottom.visibility = if (isBottomMarginVisible) View.VISIBLE else View.GONE
    }

    override fun loadImage(headLine: TopicsHeadLine.HeadLine, picassoModule: PicassoModule) {
        val url = headLine.image.url
        // An empty URL is passed as null, so PicassoModule never receives an empty path.
        picassoModule.loadImage(if (url.isEmpty()) null else url, articleImage)
    }

    /**
     * Read once per view at construction rather than on each getTitleViewTextSize call.
     */
    private val titleTextSize = resources.getDimension(R.dimen.quriosity_stream_cv_topics_an_title_text_size)

    override fun getTitleViewTextSize(): Float = titleTextSize

    @SuppressLint("VisibleForTests")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child views exist only once inflation has finished, so the lookups happen here.
        topicsMarginTop = findViewById(R.id.view_quriosity_topics_margin_top)
        topicsMarginBottom = findViewById(R.id.view_quriosity_topics_margin_bottom)
        border = findViewById(R.id.view_quriosity_topics_article_bottom_border)
    }
}
