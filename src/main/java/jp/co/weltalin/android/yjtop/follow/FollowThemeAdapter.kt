package jp.co.weltalin.android.yjtop.follow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.follow.view.FollowButton

/**
 * A list of themes of the theme search (its results and its recommendations), page by page: each row shows the
 * theme's name and follower count with a follow button, whose tap follows or unfollows the theme through
 * [FollowButton]; the last row of a page asks for the next one while the server has more.
 */
abstract class FollowThemeAdapter(context: Context) : ArrayAdapter<FollowTheme>(context, 0), FollowButton.FollowChangeListener {

    private val pages = mutableSetOf<Int>()
    private var lastPage = 0
    private var hasNextPage = false

    abstract fun onFollowStatus(response: FollowStatus)

    abstract fun onFollowFailed(throwable: Throwable)

    abstract fun onFollowRequestError(throwable: Throwable)

    /** Asks for [page] of this list. */
    protected abstract fun requestPage(page: Int)

    override fun onFollowSuccess(response: FollowStatus) = onFollowStatus(response)

    override fun onFollowError(throwable: Throwable) = onFollowFailed(throwable)

    override fun onUnfollowError(throwable: Throwable) = onFollowRequestError(throwable)

    fun addThemes(themes: FollowThemeList, page: Int) {
        if (!pages.add(page)) return
        addAll(themes.themeList)
        lastPage = page
        hasNextPage = themes.hasNextPage()
    }

    fun hasPage(page: Int) = page in pages

    override fun clear() {
        super.clear()
        pages.clear()
        hasNextPage = false
    }

    fun getThemeIdList(): List<String> = (0 until count).mapNotNull { getItem(it)?.id }

    fun updateFollowState(themeId: String, followState: FollowState) {
        (0 until count).mapNotNull { getItem(it) }.filter { it.id == themeId }.forEach { theme ->
            val index = getPosition(theme)
            remove(theme)
            insert(theme.fromFollowState(followState), index)
        }
    }

    fun refresh() = notifyDataSetChanged()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflateRow(parent, this)
        bindRow(view, getItem(position)!!, position)
        if (position == count - 1 && hasNextPage) requestPage(lastPage + 1)
        return view
    }

    /** The rows' follow button: "フォロー中" while followed, "フォロー" while not. */
    class ThemeFollowButton(context: Context) : FollowButton(context) {
        override val layoutId: Int
            get() = R.layout.follow_theme_follow_button
    }

    companion object {
        /** A theme row with its follow button, whose changes go to [listener]. */
        fun inflateRow(parent: ViewGroup, listener: FollowButton.FollowChangeListener): View =
            LayoutInflater.from(parent.context).inflate(R.layout.follow_theme_row, parent, false).apply {
                findViewById<FrameLayout>(R.id.follow_theme_button).addView(
                    ThemeFollowButton(parent.context).apply { setFollowChangeListener(listener) }
                )
            }

        /** Shows [theme]'s name, follower count and follow state in a row of [inflateRow]. */
        fun bindRow(view: View, theme: FollowTheme, position: Int) {
            view.findViewById<TextView>(R.id.follow_theme_name).text = theme.name
            view.findViewById<TextView>(R.id.follow_theme_count).text = theme.formattedFollowUserNum
            (view.findViewById<FrameLayout>(R.id.follow_theme_button).getChildAt(0) as ThemeFollowButton).bind(theme.id, theme.isFollow, position)
        }
    }
}

/** The theme search's results for one query. */
abstract class SearchThemeAdapter(context: Context) : FollowThemeAdapter(context) {
    private var query = ""

    abstract fun onSearchPage(query: String, page: Int)

    fun getQuery() = query

    fun setQuery(query: String) {
        this.query = query
    }

    fun hasPage(query: String, page: Int) = query == this.query && hasPage(page)

    override fun requestPage(page: Int) = onSearchPage(query, page)
}

/** The themes recommended to the logged-in user. */
abstract class RecommendThemeAdapter(context: Context) : FollowThemeAdapter(context) {
    abstract fun onLoadPage(page: Int)

    override fun requestPage(page: Int) = onLoadPage(page)
}
