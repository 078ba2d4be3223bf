/*
 * A two-state follow toggle built from a subclass-supplied layout with a follow view and an
 * unfollow view, only one of which is visible at a time. bind records the theme and position and
 * picks the visible view, and setFollowChangeListener wires click handlers to both views. A click
 * checks login and any in-flight request for the theme. It then flips the view at once, tells the
 * listener, and sends the request through the shared retriever. The retriever's callback flips the
 * view back on error, or flags the follow stream for refresh on success.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.follow.FollowRequestRetriever
import jp.co.weltalin.android.yjtop.follow.FollowRequestState

abstract class FollowButton @JvmOverloads constructor(
        private val context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shown while the theme is followed; clicking it unfollows.
     */
    private lateinit var followView: View
    private lateinit var unFollowView: View

    /**
     * Fetched on first use by a click handler, not during construction.
     */
    private val requestRetriever by lazy {
        FollowRequestRetriever.getInstance(context)
    }

    /**
     * Null until bind is called; clicks do nothing while it is null.
     */
    var themeId: String? = null

    /**
     * The layout must contain views with ids follow and unfollow, because initViews looks both up
     * right after inflating it.
     */
    abstract val layoutId: Int

    /**
     * Store the position of follow button
     */
    var position: Int = 0

    init {
        // Runs during construction, so both lateinit views are set before bind, the show methods
        // or setListener touch them.
        initViews()
    }

    /**
     * Show follow status on the button.
     *
     * @param themeId Theme id
     * @param isFollow true for follow, false for unfollow.
     */
    fun bind(themeId: String, isFollow: Boolean, position: Int) {
        this.position = position
        this.themeId = themeId

        if (isFollow) {
            showFollow()
        } else {
            showUnfollow()
        }
    }

    fun showFollow() {
        followView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the hidden view's space, so the button does not resize
        // when toggled.
        unFollowView.visibility = View.INVISIBLE
    }

    fun showUnfollow() {
        followView.visibility = View.INVISIBLE
        unFollowView.visibility = View.VISIBLE
    }

    fun setFollowChangeListener(listener: FollowChangeListener) {
        setListener(listener)
    }

    private fun setListener(listener: FollowChangeListener) {
        // The flag is the action the click requests, so the follow view unfollows and the unfollow
        // view follows.
        followView.setOnClickListener(createClickListener(false, listener))
        unFollowView.setOnClickListener(createClickListener(true, listener))
    }

    /**
     * Create click listener
     *
     * @param isFollow Click to follow true / unfollow false.
     * @param listener listener to callback
     * @return click listener
     */
    open fun createClickListener(isFollow: Boolean, listener: FollowChangeListener): OnClickListener {
        return OnClickListener { view ->
            themeId?.let { themeId ->

                if (!DomainRegistry.getInstance().loginService.isLoggedIn) {
                    listener.onLoginRequired(view!!, themeId)
                    return@OnClickListener
                }

                // Clicks for a theme whose request is still loading are ignored, so requests for
                // one theme never overlap.
                if (requestRetriever.getRequestState(themeId) == FollowRequestState.LOADING) {
                    return@OnClickListener
                }

                // The view flips before the request finishes; on error the callback flips it back,
                // so a failed follow shows the unfollow view again.
                if (isFollow) {
                    showFollow()
                } else {
                    showUnfollow()
                }

                listener.onFollowChanged(themeId, isFollow, position)

                requestRetriever.request(themeId, isFollow, FollowRequestCallback(listener, isFollow, this))
            }
        }
    }

    // The view that starts following when clicked.
    fun getFollowButtonView(): View {
        return unFollowView
    }

    fun initViews() {
        // Inflates with this button as root, so the layout's views become children of this
        // FrameLayout.
        val layout = LayoutInflater.from(context).inflate(layoutId, this)
        followView = layout.findViewById(R.id.follow)
        unFollowView = layout.findViewById(R.id.unfollow)
    }

    private class FollowRequestCallback(
            val listener: FollowChangeListener,
            val isFollow: Boolean,
            val button: FollowButton
    ): FollowRequestRetriever.FollowThemeCallback {
        override fun onStart() {}
        override fun onSuccess(followStatus: FollowStatus) {
            listener.onFollowSuccess(followStatus)
            // Runs for follows and unfollows alike, so any successful change marks the follow
            // stream for refresh.
            DomainRegistry.getInstance().preferenceRepositories.followStream().setFollowStreamRefreshNeeded(true)
        }

        override fun onError(e: Throwable) {
            if (isFollow) {
                button.showUnfollow()
                listener.onFollowError(e)
            } else {
                button.showFollow()
                listener.onUnfollowError(e)
            }
        }
    }

    interface FollowChangeListener {
        fun onLoginRequired(clickView: View, themeId: String)
        fun onFollowChanged(themeId: String, follow: Boolean, position: Int)
        fun onFollowSuccess(response: FollowStatus)
        fun onFollowError(throwable: Throwable)
        fun onUnfollowError(throwable: Throwable)
    }
}
