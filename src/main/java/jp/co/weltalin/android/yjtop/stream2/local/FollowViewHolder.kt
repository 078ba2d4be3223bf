/*
 * Binds one follow feed article into a stream list row. The companion factory picks one of two
 * layouts, inflates it and hides the theme name view, then wraps it in a holder. The holder looks
 * up its child views once, and bind fills them for each article: title and visited state, site
 * name, thumbnail and background image through Picasso. The click listener marks the title visited
 * before it calls the caller's callback.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.stream2.StreamViewHolder
import jp.co.weltalin.android.yjtop.stream2.StreamWrapper

class FollowViewHolder constructor(itemView: View) : StreamViewHolder(itemView) {

    companion object {
        /**
         * Both layouts must contain every view ID looked up below, because the holder finds them
         * by ID whatever the type is.
         */
        fun create(wrapper: StreamWrapper, type: LayoutType): FollowViewHolder {
            val res = when (type) {
                LayoutType.NORMAL -> R.layout.inflate_news_feed_follow_article
                LayoutType.VIDEO -> R.layout.inflate_news_feed_follow_article_video
            }

            // The parent is passed so the layout params resolve against it, and attachToRoot is
            // false because the list attaches the row itself.
            val view = LayoutInflater.from(wrapper.viewGroup.context).inflate(res, wrapper.viewGroup, false)
            // The theme name is not shown for follow articles
            view.findViewById<View>(R.id.stream_theme_name_text).visibility = View.GONE
            return FollowViewHolder(view)
        }
    }

    enum class LayoutType {
        NORMAL, VIDEO;
    }

    /**
     * Found once at construction and reused on every bind, so a missing ID fails when the holder
     * is created, not when it is bound.
     */
    private val titleView: VisitedTextView = itemView.findViewById(R.id.theme_feed_title)
    private val siteNameView: TextView = itemView.findViewById(R.id.stream_theme_cp)
    private val thumbnailView: ImageView = itemView.findViewById(R.id.stream_image)
    private val bgImageView: ImageView = itemView.findViewById(R.id.stream_follow_background_image)
    private val dividerView: View = itemView.findViewById(R.id.follow_divider)

    /**
     * GONE, unlike INVISIBLE, frees the divider's space.
     */
    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bind(article: FollowFeedArticle, visitedList: VisitedList) {
        titleView.text = article.title
        // The lookup uses the URL's key (without its fragment), not the raw URL.
        titleView.isVisited = visitedList.isVisited(VisitedList.toKey(article.url))

        siteNameView.text = article.provideSiteName

        // The pending request is cancelled first, so an earlier load for a recycled view cannot
        // later replace the placeholder.
        if (article.isThumbnailUrlEmpty) {
            Picasso.get().cancelRequest(thumbnailView)
            thumbnailView.setImageResource(R.drawable.icn_noimage120)
        } else {
            // A failed load shows the same placeholder as an empty URL.
            with(Picasso.get().load(article.thumbnailUrl)) {
                error(R.drawable.icn_noimage120)
                into(thumbnailView)
            }
        }

        // INVISIBLE keeps the view's space, so the row height stays the same whether or not there
        // is a background image.
        if (article.bgImage.isUrlEmpty) {
            bgImageView.visibility = View.INVISIBLE
        } else {
            bgImageView.visibility = View.VISIBLE
            with(Picasso.get().load(article.bgImage.url)) {
                error(R.drawable.icn_noimage120)
                into(bgImageView)
            }
        }
    }

    fun setOnFollowClickListener(onFollowClick: () -> Unit) {
        itemView.setOnClickListener {
            // The title is marked visited at once, so it changes without a rebind; the callback
            // runs afterwards.
            titleView.isVisited = true
            onFollowClick()
        }
    }
}
