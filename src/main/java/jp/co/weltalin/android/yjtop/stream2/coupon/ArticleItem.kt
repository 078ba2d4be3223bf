/*
 * Wraps a FollowFeedArticle as a list row bound to FollowFeedArticleViewHolder. getLayoutType
 * gives 8 for video media and 7 for all other media. bind passes the article and the current ad
 * config to the holder, wires click, long-click and more actions to ArticleView, and shows or
 * hides optional views from ArticleView.isMoreVisible. Equality and hash both delegate to the
 * article, so items wrapping equal articles are treated as equal.
 */
package jp.co.weltalin.android.yjtop.stream2.coupon

import android.view.View

import listitem.ListItem

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfigProvider
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.stream2.follow.FollowFeedArticleViewHolder

class ArticleItem(private val article: FollowFeedArticle, private val view: ArticleView) : ListItem<FollowFeedArticleViewHolder> {

    fun getArticle(): FollowFeedArticle {
        return article
    }

    // Item view types used by the list adapter.
    override fun getLayoutType(): Int {
        // === compares enum constants by identity, which for an enum gives the same result as ==.
        return if (article.media.mediaType === FollowFeedArticle.Media.MediaType.VIDEO) {
            8
        } else {
            7
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ArticleItem) {
            return false
        }
        return article == other.article
    }

    override fun bind(viewHolder: FollowFeedArticleViewHolder) {
        // The config is read on every bind, so a change takes effect when the row is bound again.
        val adViewConfig = AdViewConfigProvider.get()
        viewHolder.bindArticle(article, adViewConfig)
        // Both callbacks pass the item itself, so ArticleView can reach the article through
        // getArticle.
        viewHolder.setOnArticleClickListener { this@ArticleItem.view.onArticleClick(this@ArticleItem) }
        viewHolder.setOnArticleLongClickListener { this@ArticleItem.view.onArticleLongClick(this@ArticleItem) }

        // This one flag drives both optional views, which are both visible when it is true and
        // both gone when it is false. Layouts that lack a view are skipped by the ?.let.
        val moreVisible = this.view.isMoreVisible(this)
        viewHolder.findViewById(R.id.follow_feed_article_item_more_view)?.let { moreView ->
            moreView.visibility = if (moreVisible) View.VISIBLE else View.GONE
            moreView.setOnClickListener { this@ArticleItem.view.onMoreClick() }
        }

        viewHolder.findViewById(R.id.follow_feed_news_view)?.let { newsView ->
            newsView.visibility = if (!moreVisible) View.GONE else View.VISIBLE
        }

        viewHolder.findViewById(R.id.ad_container).elevation = 0f
    }

    /**
     * Matches equals, so equal items hash alike.
     */
    override fun hashCode(): Int {
        return article.hashCode()
    }
}
