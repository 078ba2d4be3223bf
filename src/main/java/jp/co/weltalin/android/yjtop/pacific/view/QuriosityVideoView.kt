/*
 * Shows one video article as a card with a title, a source line with the date, a duration and a
 * thumbnail. onFinishInflate finds the child views and installs click handlers, and bind fills
 * them from an article and the visited list. Clicks mark the text as visited and pass the bound
 * article to the listener, so bind must run before the first click because the article is
 * lateinit.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import java.util.Date
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.format.DateFormatter
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle

class QuriosityVideoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface ArticleClickListener {
        fun onClick(article: QuriosityArticle)
        fun onLongClick(article: QuriosityArticle)
    }

    /**
     * Used by bind when the caller passes no module of its own.
     */
    private val picassoModule: PicassoModule = DefaultPicassoModule()

    /**
     * Set by bind and read by imageUrl, subtitle and both click handlers, so reading any of them
     * before the first bind throws.
     */
    private lateinit var article: QuriosityArticle
    lateinit var titleView: VisitedTextView
    lateinit var cpView: VisitedTextView
    lateinit var imageView: ImageView
    lateinit var timeView: TextView
    private lateinit var imageLayout: MaterialCardView
    private lateinit var border: View

    var listener: ArticleClickListener? = null

    /**
     * Prefers the cropped image when its URL is non-empty and otherwise falls back to the plain
     * image; for example, a cropped URL of "" yields the plain image's URL, or null when there is
     * no image.
     */
    private val imageUrl: String?
        get() = (article.croppingImage?.takeIf { !it.url.isNullOrEmpty() } ?: article.image)?.url

    /**
     * When either part is null or empty, the parts are joined with no separator (date "D" and an
     * empty source give "D"); only when both are present is " - " placed between them ("D - C").
     */
    private val subtitle: String
        get() {
            val cp = article.cp
            val date = formatPublishedDate(article)
            return when {
                cp.isNullOrEmpty() || date.isNullOrEmpty() -> (date ?: "") + (cp ?: "")
                else -> "$date - $cp"
            }
        }

    private fun formatPublishedDate(article: QuriosityArticle): String? {
        val context = context ?: return null
        val date = article.publishedDate ?: return null
        // The published date is formatted against the current time, so the same article can read
        // differently on a later bind.
        return DateFormatter.format(context, date, Date())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.titleText61)
        cpView = findViewById(R.id.source)
        imageView = findViewById(R.id.image)
        timeView = findViewById(R.id.videoTime)
        imageLayout = findViewById(R.id.imageLayout)
        border = findViewById(R.id.cardBorder)

        setOnClickListener { this.onItemClick(it) }
        setOnLongClickListener { this.onItemLongClick(it) }
    }

    /**
     * The visited state comes from the list keyed by the article URL, and both text views share
     * that one state.
     */
    @JvmOverloads
    fun bind(article: QuriosityArticle, visitedList: VisitedList, forceLight: Boolean = false, picassoModule: PicassoModule = this.picassoModule) {
        this.article = article

        val visited = visitedList.isVisited(VisitedList.toKey(article.url))

        titleView.text = article.title
        titleView.isVisited = visited
        cpView.text = subtitle
        cpView.isVisited = visited

        timeView.text = article.video?.time.also { time ->
            timeView.isVisible = !time.isNullOrEmpty()
        }

        // Clears the previous drawable first so that a reused view does not show the old thumbnail
        // while the new one loads.
        imageView.setImageDrawable(null)

        // Sets the flag on whichever module loads the image; when the caller passes none, that is
        // this view's own module.
        picassoModule.setForceLight(forceLight)
        // An empty URL is passed as null.
        picassoModule.loadImage(imageUrl.takeUnless { it.isNullOrEmpty() }, imageView)
    }

    private fun onItemClick(view: View) {
        // Only the two text views are marked here; the visited list is not updated in this class.
        titleView.isVisited = true
        cpView.isVisited = true
        listener?.onClick(article)
    }

    private fun onItemLongClick(view: View): Boolean {
        listener?.onLongClick(article)
        // Returns true so the long press is consumed and no click follows it.
        return true
    }

    fun setBorderLayout(margin: Int) {
        (border.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
    }

    /**
     * Only phones get the thumbnail end margin; on a tablet the layout's margin is left as it is.
     */
    fun setMargin(isTablet: Boolean) {
        if(!isTablet) {
            val param = imageLayout.layoutParams as ViewGroup.MarginLayoutParams
            param.marginEnd = resources.getDimensionPixelSize(R.dimen.list_quriosity_thumbnail_margin)
        }
    }
    fun setOnArticleClickListener(listener: ArticleClickListener?) {
        this.listener = listener
    }
}
