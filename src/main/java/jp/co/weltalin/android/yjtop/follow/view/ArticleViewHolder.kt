/*
 * Holds one article row. create inflates the row and fixes the video mark once by LayoutType. bind
 * fills the texts and remembers the article, and the click handlers set up in init pass that
 * remembered article to the last Listener given. A click before any bind, or with no listener set,
 * does nothing, because both fields are nullable. The divider and the text size are set outside
 * bind, so a recycled row keeps the values it was last given until they are set again.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

/**
 * An article row of a follow list: its title, the providing site, the video mark of a video article,
 * the theme link (where the list shows articles of several themes) and the menu button.
 */
class ArticleViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    enum class LayoutType { NORMAL, VIDEO }

    interface Listener {
        fun onClick(item: FollowFeedArticle)

        /** The menu button. */
        fun onActionClick(item: FollowFeedArticle)

        /** The theme link. */
        fun onSubActionClick(item: FollowFeedArticle)
    }

    private val title: TextView = view.findViewById(R.id.follow_article_title)
    private val site: TextView = view.findViewById(R.id.follow_article_site)
    private val theme: TextView = view.findViewById(R.id.follow_article_theme)
    private val divider: View = view.findViewById(R.id.follow_article_divider)
    private var listener: Listener? = null
    private var item: FollowFeedArticle? = null

    init {
        // The handler reads item when the click happens rather than capturing an article here, so
        // a reused holder reports whichever article it was last bound to.
        view.setOnClickListener { item?.let { listener?.onClick(it) } }
        view.findViewById<View>(R.id.follow_article_menu).setOnClickListener { item?.let { listener?.onActionClick(it) } }
        theme.setOnClickListener { item?.let { listener?.onSubActionClick(it) } }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(article: FollowFeedArticle, showThemeLink: Boolean) {
        item = article
        title.text = article.title
        site.text = article.provideSiteName
        theme.text = article.followInfo.name
        // GONE rather than INVISIBLE, so a hidden theme link takes no space in the row; its text
        // is still set either way.
        theme.visibility = if (showThemeLink) View.VISIBLE else View.GONE
    }

    fun showDivider() {
        divider.visibility = View.VISIBLE
    }

    fun hideDivider() {
        divider.visibility = View.GONE
    }

    fun setFontSize(type: FontSizeType, isTablet: Boolean) {
        // The dimension resource is already in pixels, hence COMPLEX_UNIT_PX, scaled by the type's
        // factor: a 16px dimension with a scale of 1.25 gives a 20px title.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.resources.getDimension(R.dimen.follow_article_title_text_size) * type.getScale(isTablet))
    }

    fun getThemeLinkView(): View = theme

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): ArticleViewHolder {
            val view = inflater.inflate(R.layout.follow_article_row, parent, false)
            // The video mark is decided at inflation, not in bind, so a holder created as NORMAL
            // never shows it, and video and normal articles need separate holders.
            view.findViewById<View>(R.id.follow_article_video).visibility = if (type == LayoutType.VIDEO) View.VISIBLE else View.GONE
            return ArticleViewHolder(view)
        }
    }
}
