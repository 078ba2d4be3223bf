/*
 * Shows one Quriosity article as a list item: title, a source/date line, an image, an optional
 * video play time, an interest-follow view and a dislike button. Child views are looked up in
 * onFinishInflate, so setArticle, setStreamArticle and the other setters must only run after
 * inflation. Both bind paths wrap the article in an ArticleInfo subclass that picks the image URL.
 * bindInfo then stores that wrapper as currentArticle and writes the text, visited state and
 * image. The click, long-click and dislike handlers read currentArticle and pass its article to
 * the listeners; before the first bind they do nothing.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.Date
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.stream2.all.StreamDislikeListener
import jp.co.weltalin.android.yjtop.common.format.DateFormatter

class QuriosityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
    ) : FrameLayout(context, attrs, defStyle) {

    companion object {
        /**
         * True only when selectionImage exists and its imgNum is -1 or -2; a null selectionImage
         * gives false. These two values switch SelectionImageArticle to other image sources and
         * make setArticle use FIT_CENTER scaling.
         */
        private fun QuriosityArticle.isSpecialImage(): Boolean {
            return selectionImage?.imgNum == -1 || selectionImage?.imgNum == -2
        }
    }

    lateinit var title: VisitedTextView
    private lateinit var cp: VisitedTextView
    private lateinit var image: ImageView
    private lateinit var border: View
    private lateinit var bottomBorder: View
    private lateinit var videoPlayTimeView: View
    private lateinit var interestLinkView: InterestLinkView

    /**
     * Reads straight through to the wrapped article, so it reflects the article's current values.
     * A null cp becomes an empty string, and the image URL defaults to selectionImage's url.
     */
    private open class ArticleInfo(val article: QuriosityArticle) {
        val title: String
            get() = article.title
        val url: String
            get() = article.url
        val cp: String
            get() = article.cp ?: ""
        open val imageUrl: String?
            get() = article.selectionImage?.url
    }

    /**
     * Chooses the image by imgNum. For example, -1 uses croppingImage's url, -2 uses image's url,
     * and any other value uses selectionImage's url. If the chosen image is missing the result is
     * null, with no further fallback.
     */
    private class SelectionImageArticle(article: QuriosityArticle) : ArticleInfo(article) {
        override val imageUrl: String?
            get() {
                if (!article.isSpecialImage()) {
                    return super.imageUrl
                }
                return when (article.selectionImage?.imgNum) {
                    -1 -> article.croppingImage?.url
                    -2 -> article.image?.url
                    else -> super.imageUrl
                }
            }
    }

    /**
     * Uses selectionImage's url unless it is null or empty, and then falls back to image's url.
     * For example, a selectionImage url of "" gives image's url, which may itself be null.
     */
    private class ImageFallbackArticle(article: QuriosityArticle) : ArticleInfo(article) {
        override val imageUrl: String?
            get() {
                val imageUrl = super.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    return imageUrl
                }
                return article.image?.url
            }
    }

    lateinit var dislike: ImageView

    private var currentArticle: ArticleInfo? = null
    private var articleListener: ArticleClickListener? = null
    private var streamDislikeListener: StreamDislikeListener? = null
    private val picassoModule: PicassoModule = DefaultPicassoModule()

    /**
     * Both texts are marked visited before the listener is called, so the item looks visited even
     * when no listener is set.
     */
    private fun onItemClick(view: View) {
        title.setVisited(true)
        cp.setVisited(true)

        currentArticle?.let {
            articleListener?.onArticleClick(it.article)
        }
    }

    /**
     * Returning true consumes the long press, so the regular click handler does not also fire for
     * the same touch.
     */
    private fun onItemLongClick(view: View): Boolean {
        currentArticle?.let {
            articleListener?.onArticleLongClick(it.article)
        }
        return true
    }

    private fun onDislikeClick(view: View) {
        currentArticle?.let {
            streamDislikeListener?.onDislike(it.article)
        }
    }

    /**
     * Joins the date and cp with " - " only when both are non-empty. For example, date "3h" and cp
     * "A" give "3h - A", date "3h" with a null cp gives "3h", and both null give "".
     */
    private fun buildSubtitle(article: QuriosityArticle): String {
        return article.run {
            val cp = this.cp
            val publishedDate = formatPublishedDate()
            if (cp.isNullOrEmpty() || publishedDate.isNullOrEmpty()) {
                "${publishedDate ?: ""}${cp ?: ""}"
            } else {
                "$publishedDate - $cp"
            }
        }
    }

    /**
     * Written as an extension so that title, cp and url resolve to the ArticleInfo's values, while
     * this@QuriosityView reaches the views. Both texts share one visited flag, looked up with a
     * key built from the url. Force-light is set on the module before every load, and an empty
     * image URL is passed as null.
     */
    private fun ArticleInfo.bindInfo(visitedList: VisitedList, forceLight: Boolean, picassoModule: PicassoModule) {
        val isVisited = visitedList.isVisited(VisitedList.toKey(url))
        currentArticle = this
        this@QuriosityView.title.text = title
        this@QuriosityView.title.setVisited(isVisited)

        this@QuriosityView.cp.text = cp
        this@QuriosityView.cp.setVisited(isVisited)

        picassoModule.setForceLight(forceLight)
        picassoModule.loadImage(imageUrl.takeIf { !it.isNullOrEmpty() }, image)
    }

    /**
     * Returns null when there is no publishedDate; otherwise DateFormatter formats it against the
     * current time from a new Date().
     */
    private fun QuriosityArticle.formatPublishedDate(): String? {
        return if (context == null || publishedDate == null) {
            null
        } else {
            DateFormatter.format(context, publishedDate, Date())
        }
    }

    /**
     * Binds with force-light off. Special images use FIT_CENTER so the whole image stays visible;
     * all others use CENTER_CROP.
     */
    fun setArticle(
            article: QuriosityArticle, visitedList: VisitedList,
            picassoModule: PicassoModule = this.picassoModule
    ) {
        SelectionImageArticle(article).bindInfo(visitedList, false, picassoModule)

        if (article.isSpecialImage()) {
            applyFitCenterScale()
        } else {
            applyCenterCropScale()
        }

        // 動画再生時間を表示
        if (article.video?.time.isNullOrBlank()) {
            videoPlayTimeView.visibility = View.GONE
        } else {
            videoPlayTimeView.visibility = View.VISIBLE
            videoPlayTimeView.findViewById<TextView>(R.id.quriosity_video_time).text =
                article.video?.time
        }

        if (article.interestLink?.isIntetestContents() == true) {
            interestLinkView.visibility = if (visibility != View.VISIBLE) View.GONE else View.VISIBLE
            interestLinkView.setFollow(article.interestLink)
            interestLinkView.showFollowedState()
        } else {
            interestLinkView.visibility = if (visibility != View.GONE) View.GONE else View.VISIBLE
        }
    }

    /**
     * The child views are fetched once here. The video time stays hidden until setArticle finds a
     * non-blank time.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        title = findViewById(R.id.title)
        cp = findViewById(R.id.cp)
        image = findViewById(R.id.image)
        border = findViewById(R.id.border)
        bottomBorder = findViewById(R.id.bottom_shadow)
        interestLinkView = findViewById(R.id.quriosity_interest_link)
        dislike = findViewById(R.id.dislike)
        videoPlayTimeView = findViewById(R.id.quriosity_video)
        videoPlayTimeView.visibility = View.GONE

        setOnClickListener(this::onItemClick)
        setOnLongClickListener(this::onItemLongClick)

        dislike.setOnClickListener(this::onDislikeClick)
    }

    /**
     * Picks the accessible or the regular dimension resource and scales only the title; cp keeps
     * its layout size.
     */
    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean, optimizeTextStyle: Boolean) {
        val id = if (optimizeTextStyle) R.dimen.yjtop_my_notice_accessible_font_size_view_setting_screen
                    else R.dimen.yjtop_my_notice_font_size_view_setting_screen
        title.applyTextSize(id, fontSizeType, isTablet)
    }

    /**
     * bindInfo must run first, because it writes the plain cp text that the next line replaces
     * with the date and source subtitle. Stream items always use FIT_CENTER, whatever their
     * imgNum.
     */
    fun setStreamArticle(
            article: QuriosityArticle, visitedList: VisitedList,
            forceLight: Boolean = false, picassoModule: PicassoModule = this.picassoModule
    ) {
        ImageFallbackArticle(article).bindInfo(visitedList, forceLight, picassoModule)
        cp.text = buildSubtitle(article)
        applyFitCenterScale()
    }

    /**
     * Skips the assignment when the scale type is already CENTER_CROP.
     */
    private fun applyCenterCropScale() {
        if (image.scaleType != ImageView.ScaleType.CENTER_CROP) {
            image.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private fun applyFitCenterScale() {
        image.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Casts the border's layout params, so the parent layout must supply margin-capable params.
     */
    fun setBorderLayout(margin: Int) {
        (border.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
    }

    /**
     * Only phones get the matrix start margin on the title; on tablets the margin set by the
     * layout stays as it is.
     */
    fun setMargin(isTablet: Boolean) {
        if (isTablet.not()) {
            (title.layoutParams as MarginLayoutParams).let {
                it.marginStart = resources.getDimensionPixelSize(R.dimen.streamui_matrix_margin)
            }
        }
    }

    fun setOnArticleClickListener(listener: ArticleClickListener?) {
        articleListener = listener
    }

    fun setStreamDislikeListener(listener: StreamDislikeListener?) {
        streamDislikeListener = listener
    }

    /**
     * The border is hidden for the top or first item and shown for all others.
     */
    fun hideBorder(isTopOrFirst: Boolean) {
        border.visibility = if (isTopOrFirst) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setBottomBorderVisible(isVisible: Boolean) {
        bottomBorder.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The size is the dimension in pixels times the font scale; for example, 16px × 1.25 gives
     * 20px. Using COMPLEX_UNIT_PX keeps that pixel value from being density-scaled a second time.
     */
    private fun TextView.applyTextSize(resId: Int, fontSizeType: FontSizeType, isTablet: Boolean) {
        val rate = fontSizeType.getScale(isTablet)
        val value = resources.getDimension(resId)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, value * rate)
    }

    fun setDislikeVisible(isVisible: Boolean) {
        dislike.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The click callbacks receive the raw article from the last bind, not the ArticleInfo wrapper.
     */
    interface ArticleClickListener {
        fun onArticleClick(article: QuriosityArticle)

        fun onArticleLongClick(article: QuriosityArticle)
    }
}
