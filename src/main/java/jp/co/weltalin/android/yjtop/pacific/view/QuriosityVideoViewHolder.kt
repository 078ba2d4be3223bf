package jp.co.weltalin.android.yjtop.pacific.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import jp.co.weltalin.android.yjtop.video.VideoCallbacks
import jp.co.weltalin.android.yjtop.video.VideoManager

/**
 * The row of a related video article under an article (DetailAdapter's video row), and of a video article or digest
 * in the all tab's list: its picture and title; a tap is the row's tap and opens the article ([setOnArticleClickListener])
 * or the digest ([setOnDigestClickListener]); the video plays on the article's screen.
 */
class QuriosityVideoViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    val videoView: QuriosityVideoView = itemView as QuriosityVideoView

    /** The row shows no player of its own; the list's player plays the video on the article's screen. */
    fun setPlayer(@Suppress("UNUSED_PARAMETER") player: VideoManager) = Unit

    /** The row has no labels of its own: its title names it. */
    fun setLabels(@Suppress("UNUSED_PARAMETER") isFirst: Boolean, @Suppress("UNUSED_PARAMETER") isDigest: Boolean) = Unit

    /** A video article shows as its article; a video digest as the article of its title, source, time and picture. */
    fun bind(item: QuriosityItem, tag: String, area: String, autoPlay: Boolean, pos: String, mpos: String?, target: String?) {
        digest = item as? QuriosityDigest
        (item as? QuriosityArticle ?: digest?.run {
            QuriosityArticle(title, articleId, url, cp, publishedDate, "", null, null, imageS, null, selectionImage, rcType, score,
                info, "", source, if (isPacific) 1 else 0, "", "", video, categoryIdAndRatio, contentId, serviceId,
                if (isOptimizedContent) 1 else 0, contentType, true, null, timelineId)
        })?.let { videoView.bind(it, VisitedList.getInstance()) }
    }

    fun applyFontSize(@Suppress("UNUSED_PARAMETER") type: FontSizeType, @Suppress("UNUSED_PARAMETER") bold: Boolean) = Unit

    private var articleListener: QuriosityView.ArticleClickListener? = null

    fun setOnArticleClickListener(listener: QuriosityView.ArticleClickListener) {
        articleListener = listener
    }

    private var digest: QuriosityDigest? = null
    private var digestListener: QuriosityDigestView.DigestListener? = null

    fun setOnDigestClickListener(listener: QuriosityDigestView.DigestListener) {
        digestListener = listener
    }

    /** A tap on the row is reported at [position], then opens its digest or article. */
    fun setPlayerListener(listener: VideoCallbacks.Listener, position: Int) {
        videoView.setOnArticleClickListener(object : QuriosityVideoView.ArticleClickListener {
            override fun onClick(article: QuriosityArticle) {
                listener.onClick(position)
                val digest = digest
                if (digest != null) digestListener?.onDigestClick(digest) else articleListener?.onArticleClick(article)
            }

            override fun onLongClick(article: QuriosityArticle) = Unit
        })
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup): QuriosityVideoViewHolder =
            QuriosityVideoViewHolder(inflater.inflate(R.layout.list_item_pacific_quriosity_video, parent, false))
    }
}
