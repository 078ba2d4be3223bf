/*
 * Wraps one article as a list row. It picks a wide layout or a narrow one, binds the article with
 * the visited list and sends taps and long presses to the listener with this row.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView

/** An article row of a list (wide for a video or a wide picture): a tap opens it, a long press its menu. Equal by its article. */
class QuriosityArticleItem(
    val quriosity: QuriosityArticle,
    private val listener: QuriosityListener,
    @Suppress("UNUSED_PARAMETER") source: ListItemSource
) : ListItem<QuriosityViewHolder> {

    /**
     * Example: a 1200×630 picture gives 310 and a square picture gives 300. An article with no
     * picture also gives 300 unless it is a video.
     */
    override fun viewType(): Int =
        if (quriosity.isVideo || quriosity.selectionImage?.let { it.width > it.height } == true) 310 else 300

    override fun bind(viewHolder: QuriosityViewHolder) {
        viewHolder.bindArticle(quriosity, VisitedList.getInstance())
        // Set on every bind because a view holder is reused for other rows.
        viewHolder.setOnArticleClickListener(object : QuriosityView.ArticleClickListener {
            // The article argument is ignored, and the listener receives this row.
            override fun onArticleClick(article: QuriosityArticle) = listener.onArticleClick(this@QuriosityArticleItem)
            // A long press is reported as onArticleRemoved, which is the long press in the class
            // comment.
            override fun onArticleLongClick(article: QuriosityArticle) = listener.onArticleRemoved(this@QuriosityArticleItem)
        })
        listener.bindArticleMenu(this, viewHolder.itemView)
    }

    /**
     * A null or a different type gives a null article on the right side, which never equals this
     * row's article, so the result is false.
     */
    override fun equals(other: Any?): Boolean = quriosity == (other as? QuriosityArticleItem)?.quriosity

    override fun hashCode(): Int = quriosity.hashCode()
}
