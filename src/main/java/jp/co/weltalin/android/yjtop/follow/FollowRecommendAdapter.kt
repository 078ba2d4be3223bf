package jp.co.weltalin.android.yjtop.follow

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowType
import jp.co.weltalin.android.yjtop.follow.view.FollowButton

/**
 * The recommended themes of [FollowRecommendActivity]: each cell shows the theme's name and follower count with a
 * follow button (following or unfollowing it through [FollowButton]); a tap on the cell goes to
 * [ThemeAdapterListener.onFollowClick].
 */
class FollowRecommendAdapter(
    private val context: Context,
    private val listener: ThemeAdapterListener
) : RecyclerView.Adapter<FollowRecommendAdapter.ThemeViewHolder>(), FollowButton.FollowChangeListener {

    interface ThemeAdapterListener {
        fun onThemeClick(follow: FollowType, position: Int)
        fun onFollowChanged(follow: FollowType, position: Int, followed: Boolean)
        fun onFollowClick(follow: FollowType, position: Int)
        fun onViewClick(clickView: View, follow: FollowType)
        fun onFetchError(throwable: Throwable)
        fun onFollowError(throwable: Throwable)
    }

    private val themes = mutableListOf<FollowTheme>()

    val themeIdList: List<String> get() = themes.map { it.id }

    fun setThemes(themeList: List<FollowTheme>) {
        themes.clear()
        themes.addAll(themeList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = themes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ThemeViewHolder(FollowThemeAdapter.inflateRow(parent, this))

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val theme = themes[position]
        FollowThemeAdapter.bindRow(holder.itemView, theme, position)
        holder.itemView.setOnClickListener { listener.onFollowClick(theme, holder.bindingAdapterPosition) }
    }

    /** A follow tap while logged out opens the login, as the search screen's follow button does. */
    override fun onLoginRequired(clickView: View, themeId: String) {
        // 1: request code of the login started from a follow button
        (context as? Activity)?.let { DomainRegistry.getInstance().loginService.startLogin(it, 1, null) }
    }

    override fun onFollowChanged(themeId: String, follow: Boolean, position: Int) {
        themes.getOrNull(position)?.let { listener.onFollowChanged(it, position, follow) }
    }

    override fun onFollowSuccess(response: FollowStatus) {
        val index = themes.indexOfFirst { it.id == response.id }
        if (index < 0) return
        themes[index] = themes[index].fromFollowState(response.followState)
        notifyItemChanged(index)
    }

    override fun onFollowError(throwable: Throwable) = listener.onFollowError(throwable)

    override fun onUnfollowError(throwable: Throwable) = listener.onFollowError(throwable)

    class ThemeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
