/*
 * Shows a row of at most four recommended themes, using the child views inflated into it as fixed
 * item slots. setThemes trims the list and sets up the image loader, then rebinds each theme into
 * its slot: follow button, icon, shortened name and click handlers. Each follow button's events
 * pass to the listener from setListener, with the item position added. A login-required click
 * saves the theme id in FollowRepository. On a later bind while logged in, the matching button is
 * clicked automatically. onMeasure turns the spare width into side margins, and onLayout shortens
 * the names again.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated.ThemeRelated
import repository.FollowRepository

class ThemeRecommendsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemMargin = resources.getDimension(R.dimen.theme_recommends_item_margin)
    /**
     * Filled once in onFinishInflate; slot index equals theme position, and the same slots are
     * reused on every bind.
     */
    private val itemViews = mutableListOf<ViewGroup>()
    /**
     * Set only by setThemes, which is the only caller of bindThemes.
     */
    private lateinit var themes: List<ThemeRelated>
    /**
     * A no-op listener, so events that arrive before setListener are dropped.
     */
    private var listener: ThemeRecommendsListener = DefaultThemeListener()

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    private fun bindThemes(picassoModule: PicassoModule) {
        // All slots are detached; each bound item re-adds its own slot, so only slots that get a
        // theme are shown again.
        removeAllViews()

        for ((index, theme) in themes.withIndex()) {
            bindThemeItem(theme, index, picassoModule)
        }
    }

    companion object EllipsizeHelper {
        /**
         * A null text keeps the view's current text, which is how onLayout reruns this. It reads
         * view.layout, so it needs a laid-out view.
         */
        private fun ellipsizeText(view: TextView?, text: String?) {
            view ?: return

            text?.let { view.text = it }
            val maxLines = view.maxLines

            // 最大行数に満たない場合は省略表示が不要なためreturn
            if (view.lineCount < maxLines) {
                return
            }

            var maxLineWidth = 0.0f
            // Finds the widest of the first maxLines lines; for example, with two lines of 180 and
            // 150 px the text is cut to fit 2 × 180 = 360 px.
            for (x in maxLines - 1 downTo 0) {
                val width = view.layout.getLineMax(x)
                if (maxLineWidth < width) {
                    maxLineWidth = width
                }
            }

            // The multi-line limit is treated as one long line of maxLines × widest-line width.
            view.text = TextUtils.ellipsize(view.text, view.paint, maxLines * maxLineWidth, view.ellipsize)
        }
    }

    private fun bindThemeItem(themeRelated: ThemeRelated, pos: Int, picassoModule: PicassoModule) {
        val itemView = itemViews[pos]
        if (themes.size <= pos) {
            itemView.visibility = View.INVISIBLE
            return
        }

        val followButton = itemView.findViewById<FollowStickerFollowButton>(R.id.follow_button)
        // Each item gets its own FollowRepository, built on the shared DomainRegistry.
        val followService = FollowRepository(DomainRegistry.getInstance())
        followButton.bindTheme(themeRelated.id, themeRelated.isFollow, pos)
        followButton.setFollowChangeListener(createFollowListener(followService, pos))
        // Tags the follow node only while a login-triggered follow is pending, so the
        // findViewWithTag below can find it.
        if (followService.getViaLoginThemeId().isNotEmpty()) {
            itemView.findViewById<View>(R.id.follow_button_node).tag = followService.getFollowButtonTag(themeRelated.id)
        }

        val icon = itemView.findViewById<ImageView>(R.id.theme_recommend_icon)
        val imageUrl = themeRelated.imageUrl
        picassoModule.load(imageUrl, icon)

        val name = itemView.findViewById<TextView>(R.id.theme_recommend_name)
        ellipsizeText(name, themeRelated.name)

        // Only the item holding the pending button matches. Its saved id is cleared, so this runs
        // once, even when the user is still logged out. The click resumes the follow only after
        // login.
        val tag = itemView.findViewWithTag<View>(followService.getViaLoginFollowButtonTag())
        if (tag != null) {
            followService.setViaLoginThemeId("")
            if (DomainRegistry.getInstance().getLoginService().isLoggedIn()) {
                tag.callOnClick()
            }
        }

        addView(itemView)

        val themeRecommendNode = itemView.findViewById<ViewGroup>(R.id.theme_recommend_node)
        themeRecommendNode.setOnClickListener { listener.onThemeDetailClick(themeRelated.id, pos, themeRelated.searchThemeDetailUrl) }
        // Runs at bind time, not on a click: the listener receives the node view for each item.
        listener.onThemeFollowClick(themeRecommendNode, themeRelated.id, pos)
    }

    /**
     * Adapts button events to ThemeRecommendsListener: it adds pos to follow success, saves the
     * theme id before a login request and ignores onFollowRequested.
     */
    fun createFollowListener(followService: FollowRepository, pos: Int): HeaderUiState.BottomTabSelectedEvent {
        return object: HeaderUiState.BottomTabSelectedEvent {
            override fun onThemeFollowed(response: FollowStatus) {
                listener.onThemeFollowed(response, pos)
            }

            override fun onFollowFailure(throwable: Throwable) {
                listener.onFollowFailure(throwable)
            }

            override fun onFollowError(throwable: Throwable) {
                listener.onFollowError(throwable)
            }

            override fun onLoginRequired(clickView: View, themeId: String) {
                followService.setViaLoginThemeId(themeId)
                listener.onLoginRequired(clickView, themeId)
            }

            override fun onFollowRequested(themeId: String, isFollow: Boolean, position: Int) {}
        }
    }

    fun setThemes(themes: List<ThemeRelated>, forceLight: Boolean = false, picassoModule: PicassoModule = this.picassoModule) {
        // For example, six themes keep only the first four, matching the four slots used in
        // onMeasure.
        this.themes = if (themes.size > 4) themes.subList(0, 4) else themes
        // The flag goes to whichever module is passed in; by default that is this view's own.
        picassoModule.setForceLight(forceLight)
        bindThemes(picassoModule)
    }

    fun setListener(listener: ThemeRecommendsListener) {
        this.listener = listener
    }

    /**
     * Every inflated child is cast to ViewGroup; any other child type throws here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val count = childCount
        for (i in 0..count - 1) {
            itemViews.add(getChildAt(i) as ViewGroup)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Line widths are only correct after layout, so names are shortened again on each layout
        // pass.
        for (item in itemViews) {
            // テキストビューをスキャンし再ellipsize()
            val name = item.findViewById<TextView>(R.id.theme_recommend_name)
            ellipsizeText(name, null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 4アイテムの左右マージン分で割る
        val margin = (measuredWidth - itemMargin * 4).toInt() / 8
        for (itemView in itemViews) {
            val params = itemView.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                // Only the left and right margins change; top and bottom are kept.
                params.setMargins(margin, params.topMargin, margin, params.bottomMargin)
                itemView.layoutParams = params
            }
        }
    }

    interface ThemeRecommendsListener {
        fun onThemeDetailClick(themeId: String, pos: Int, searchThemeDetailUrl: String)
        fun onThemeFollowed(status: FollowStatus, pos: Int)
        fun onFollowError(throwable: Throwable)
        fun onFollowFailure(throwable: Throwable)
        fun onThemeFollowClick(view: View, themeId: String, pos: Int)
        fun onLoginRequired(clickView: View, themeId: String)
    }

    /**
     * Does nothing for every event.
     */
    private inner class DefaultThemeListener : ThemeRecommendsListener {
        override fun onThemeDetailClick(themeId: String, pos: Int, searchThemeDetailUrl: String) {}
        override fun onThemeFollowed(status: FollowStatus, pos: Int) {
        }

        override fun onFollowError(throwable: Throwable) {
        }

        override fun onFollowFailure(throwable: Throwable) {
        }

        override fun onThemeFollowClick(view: View, themeId: String, pos: Int) {}
        override fun onLoginRequired(clickView: View, themeId: String) {}
    }
}
