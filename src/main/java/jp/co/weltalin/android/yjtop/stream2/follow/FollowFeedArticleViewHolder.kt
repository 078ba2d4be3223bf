/*
 * Shows one followed-feed article as a list item and forwards the item's taps to callbacks the
 * caller supplies. The companion inflates one of two layouts, chosen by LayoutType, and hides its
 * close view. bindArticle fills the views from the article: the title with its visited state, a
 * meta line built from the relative update time and the site name, the thumbnail, and an optional
 * background image. A tap marks the title visited before the callback runs, and applyFontSize
 * rescales the title for the user's font setting.
 */
package jp.co.weltalin.android.yjtop.stream2.follow

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import jp.co.weltalin.android.yjtop.common.format.DateFormatter
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class FollowFeedArticleViewHolder(
        itemView: View
) : BaseFeedViewHolder(itemView), FontSizeChangeListener {

    companion object {
        fun create(parent: ViewGroup, type: LayoutType): FollowFeedArticleViewHolder {
            // The view is inflated before the holder is built, so the holder's findViewById
            // lookups run against the finished layout.
            return FollowFeedArticleViewHolder(inflateLayout(parent, type))
        }

        private fun handleFollowClick(holder: FollowFeedArticleViewHolder, function: () -> Unit, view: View) {
            // The title is marked visited at once, so it shows the visited style before the next
            // bind. The callback then runs.
            holder.titleView.setVisited(true)
            function.invoke()
        }

        private fun handleFollowLongClick(function: () -> Unit, view: View): Boolean {
            function.invoke()
            // Returning true tells Android that the long click was handled, so no ordinary click
            // follows it.
            return true
        }

        fun inflateLayout(parent: ViewGroup, type: LayoutType): View {
            // The when covers every LayoutType, so adding a value needs a matching layout here.
            val layout: Int = when (type) {
                FollowFeedArticleViewHolder.LayoutType.NORMAL -> R.layout.view_stream_follow_article_feed_item
                FollowFeedArticleViewHolder.LayoutType.VIDEO -> R.layout.view_stream_follow_article_feed_item_video
            }
            // Passing the parent lets layout params resolve. attachToRoot is false because the
            // RecyclerView adds item views itself.
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            // Both layouts must contain R.id.close, or findViewById returns null and this line
            // throws.
            view.findViewById<View>(R.id.close).visibility = View.GONE
            return view
        }
    }

    enum class LayoutType { NORMAL, VIDEO }

    private val titleView = itemView.findViewById<VisitedTextView>(R.id.title)
    private val metaView = itemView.findViewById<TextView>(R.id.meta)
    private val thumbnailView = itemView.findViewById<ImageView>(R.id.thumbnail)
    private val bgImageView = itemView.findViewById<ImageView>(R.id.background)
    private val followView = itemView.findViewById<View>(R.id.follow_button)
    /**
     * This loader is the default for bindArticle when the caller passes none.
     */
    private val imageLoader: PicassoModule = DefaultPicassoModule()

    fun bindArticle(
            article: FollowFeedArticle,
            visitedList: VisitedList,
            picassoModule: PicassoModule = imageLoader) {

        titleView.text = article.title
        // Visited state is looked up by a key built from the URL, so a recycled holder gets the
        // correct style on every bind.
        titleView.setVisited(visitedList.isVisited(VisitedList.toKey(article.url)))

        val relativeTime = DateFormatter.format(itemView.context, article.updateTime, Date())
        // If DateFormatter returns an empty string, only the site name is shown. Otherwise the
        // text reads "<time> - <site>", formatted with Locale.US.
        metaView.text = if (relativeTime.isEmpty()) article.provideSiteName else String.format(Locale.US, "%s - %s", relativeTime, article.provideSiteName)

        // An empty thumbnail URL is passed as null rather than as an empty string.
        picassoModule.loadImage(if (article.isThumbnailUrlEmpty) null else article.thumbnailUrl, thumbnailView)

        if (article.bgImage.isUrlEmpty) {
            // INVISIBLE hides a recycled holder's old background but still keeps its space in the
            // layout.
            bgImageView.visibility = View.INVISIBLE
        } else {
            bgImageView.visibility = View.VISIBLE
            picassoModule.loadImage(article.bgImage.url, bgImageView)
        }
    }

    fun setOnFollowClickListener(onFollowClick: () -> Unit) {
        // Each call replaces the item's earlier click listener.
        itemView.setOnClickListener { view -> handleFollowClick(this, onFollowClick, view) }
    }

    fun setOnFollowLongClickListener(onFollowLongClick: () -> Unit) {
        itemView.setOnLongClickListener { view -> handleFollowLongClick(onFollowLongClick, view) }
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        applyTextSize(titleView, R.dimen.h3, type, isTablet)
    }

    private fun applyTextSize(view: TextView, sizeId: Int, fontSizeType: FontSizeType, isTablet: Boolean) {
        // getDimension already returns pixels, so the size is set in PX and is not scaled twice.
        // For example, 20px at scale 1.2 gives 24px.
        val textSize = view.resources.getDimension(sizeId) * fontSizeType.getScale(isTablet)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
}
