/*
 * Wraps one followed-feed article as a list entry that fills a FollowFeedArticleViewHolder and
 * passes taps, long presses and the follow menu to the AdapterHost, handing over itself so the
 * host knows which entry acted.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.stream2.follow.FollowFeedArticleViewHolder

class FollowArticleItem(
    val followArticle: FollowFeedArticle,
    private val view: AdapterHost,
) : ListItem<FollowFeedArticleViewHolder> {

    /**
     * Video media gets type 2 and every other media type gets 1, so the adapter can build a
     * separate holder for videos.
     */
    override fun viewType(): Int =
        if (followArticle.media.mediaType == FollowFeedArticle.Media.MediaType.VIDEO) 2 else 1

    override fun bind(viewHolder: FollowFeedArticleViewHolder) {
        val adViewConfig = VisitedList.getInstance()
        viewHolder.bindArticle(followArticle, adViewConfig)

        viewHolder.setOnFollowClickListener { view.onFollowClick(this) }
        viewHolder.setOnFollowLongClickListener { view.onFollowRemoved(this) }

        view.bindFollowMenu(this, viewHolder.itemView)
    }

    /**
     * Equality rests on the article alone and ignores the host, so two items wrapping equal
     * articles count as the same entry.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? FollowArticleItem ?: return false
        return followArticle == o.followArticle
    }

    override fun hashCode(): Int {
        return followArticle.hashCode()
    }
}
