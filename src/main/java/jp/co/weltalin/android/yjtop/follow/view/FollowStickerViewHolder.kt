/*
 * Builds a theme row. bind clears the container and the id-to-view map, then, for each related
 * theme, inflates a row through FollowThemeAdapter.inflateRow, fills its name, hides its count,
 * binds its follow button and records the row. The layout passed to create stays fixed for the
 * holder's life and picks the title string and whether the more link shows. The callbacks read the
 * listener field when they fire, so the sticker listener must be set before bind for onThemeViewed
 * to be reported during it.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.follow.FollowThemeAdapter

/**
 * A theme row of the follow feed: the themes recommended between its articles ([Layout.FollowTab], with a "more"
 * link to the recommendations) or the themes related to one just followed ([Layout.FollowTabWithFollow]). Each theme
 * shows its name (a tap opens it) and its follow button, whose changes go to the [StickerListener].
 */
class FollowStickerViewHolder private constructor(view: View, private val layout: Layout) : RecyclerView.ViewHolder(view) {

    enum class Layout { FollowTab, FollowTabWithFollow }

    interface StickerListener {
        fun onThemeViewed(v: View, themeId: String, pos: Int)
        fun onThemeFocused(themeId: String)
        fun onThemeLoadError(t: Throwable)
        fun onFollowError(t: Throwable)
        fun onFollowStatusChanged(status: FollowStatus, pos: Int)
        fun onThemeClick(themeId: String, pos: Int, searchThemeDetailUrl: String)
    }

    interface StickerActionListener {
        fun onStickerAction()
    }

    private val border: View = view.findViewById(R.id.follow_sticker_border)
    private val themes: LinearLayout = view.findViewById(R.id.follow_sticker_themes)
    private val more: TextView = view.findViewById(R.id.follow_sticker_more)
    /**
     * Keeps insertion order, so iteration follows the themes' order; a repeated theme id
     * overwrites the earlier entry even though both rows stay in the container.
     */
    private val themeViews = LinkedHashMap<String, View>()
    private var listener: StickerListener? = null

    init {
        view.findViewById<TextView>(R.id.follow_sticker_title).setText(
            if (layout == Layout.FollowTab) R.string.follow_sticker_recommend else R.string.follow_sticker_related
        )
        more.visibility = if (layout == Layout.FollowTab) View.VISIBLE else View.GONE
    }

    fun setStickerListener(listener: StickerListener) {
        this.listener = listener
    }

    fun setStickerActionListener(listener: StickerActionListener) {
        // The listener is attached whatever the layout, though only FollowTab makes the link
        // visible.
        more.setOnClickListener { listener.onStickerAction() }
    }

    fun bind(item: ThemeArticleRelated, showTopBorder: Boolean) {
        border.visibility = if (showTopBorder) View.VISIBLE else View.GONE
        bind(item)
    }

    fun bind(item: ThemeArticleRelated) {
        // The container and the map are both cleared first, so a reused holder drops the previous
        // item's rows and entries.
        themes.removeAllViews()
        themeViews.clear()
        // pos is the theme's index within this sticker, not the adapter position; the click and
        // follow callbacks capture it.
        item.themeRelatedList.forEachIndexed { pos, theme ->
            val row = FollowThemeAdapter.inflateRow(themes, object : FollowButton.FollowChangeListener {
                // Login prompts and follow toggles are ignored here; only the outcome of a follow
                // request reaches the sticker listener.
                override fun onLoginRequired(clickView: View, themeId: String) = Unit
                override fun onFollowChanged(themeId: String, follow: Boolean, position: Int) = Unit
                override fun onFollowSuccess(response: FollowStatus) {
                    listener?.onFollowStatusChanged(response, pos)
                }
                override fun onFollowError(throwable: Throwable) {
                    listener?.onFollowError(throwable)
                }
                override fun onUnfollowError(throwable: Throwable) {
                    listener?.onThemeLoadError(throwable)
                }
            })
            row.findViewById<TextView>(R.id.follow_theme_name).text = theme.name
            row.findViewById<View>(R.id.follow_theme_count).visibility = View.GONE
            (row.findViewById<ViewGroup>(R.id.follow_theme_button).getChildAt(0) as FollowButton).bind(theme.id, theme.isFollow, pos)
            row.setOnClickListener { listener?.onThemeClick(theme.id, pos, theme.searchThemeDetailUrl) }
            themes.addView(row)
            themeViews[theme.id] = row
            // Reported once per theme as its row is added, so each bind of a reused holder reports
            // them all again.
            listener?.onThemeViewed(row, theme.id, pos)
        }
    }

    /** The themes' views by theme id (their links are logged by id). */
    fun getThemeViews(): Map<String, View> = themeViews

    /**
     * Null for FollowTabWithFollow, matching the GONE visibility init gives the link in that
     * layout.
     */
    fun getMoreView(): View? = more.takeIf { layout == Layout.FollowTab }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, layout: Layout): FollowStickerViewHolder =
            FollowStickerViewHolder(inflater.inflate(R.layout.follow_sticker_row, parent, false), layout)
    }
}
