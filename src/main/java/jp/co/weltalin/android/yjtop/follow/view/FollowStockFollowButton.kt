/*
 * A follow toggle for one theme, built on the layout and click-listener hooks it overrides from
 * HeaderUiState. A click needs a bound theme id and a logged-in user, and is ignored while a
 * request for that theme is loading. Otherwise it flips the view at once, tells the listener, then
 * sends the request through the retriever. FollowRequestCallback undoes the early view change on
 * error and reports it by direction.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.follow.FollowRequestState
import jp.co.weltalin.android.yjtop.follow.FollowRetriever
import jp.co.weltalin.android.yjtop.follow.FollowStockFollowRequestCallBack

class FollowStockFollowButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
        private val retriever: FollowRetriever = FollowRetriever()
) : HeaderUiState(context, attrs, defStyleAttr) {

    override fun getLayoutId() = R.layout.view_tag_follow_switch_node
    override fun createClickListener(isFollow: Boolean, listener: HeaderUiState.BottomTabSelectedEvent): OnClickListener {
        // The direction is fixed when the listener is created, so each click sends the isFollow
        // value captured here.
        return OnClickListener { v -> onFollowClick(this, listener, isFollow, v) }
    }

    /**
     * Keeps the request direction so onError knows which early view change to undo.
     */
    class FollowRequestCallback(
            private val listener: HeaderUiState.BottomTabSelectedEvent,
            private val isFollow: Boolean,
            private val button: FollowStockFollowButton
    ) : FollowStockFollowRequestCallBack {

        override fun onFollowSuccess(isFollow: Boolean) {
            // Reports success with a fresh FollowStatus rather than data taken from the request.
            listener.onThemeFollowed(FollowStatus())
        }

        override fun onComplete() {}

        override fun onError(e: Throwable) {
            // A follow click added the follow view, so an error removes it and reports
            // onFollowError. An unfollow click removed it, so an error restores it and reports
            // onFollowFailure.
            if (isFollow) {
                button.deleteFollowView()
                listener.onFollowError(e)
            } else {
                button.addFollowView()
                listener.onFollowFailure(e)
            }
        }
    }

    private fun onFollowClick(button: FollowStockFollowButton, listener: HeaderUiState.BottomTabSelectedEvent, isFollow: Boolean, v: View) {

        // With no theme bound, the click does nothing.
        val themeId = button.themeId ?: return
        if (!DomainRegistry.getInstance().getLoginService().isLoggedIn()) {
            // The view is left unchanged and no request is sent; the listener gets the clicked
            // view to handle login.
            listener.onLoginRequired(v, themeId)
            return
        }

        // Drops repeated taps while this theme's request is still loading, so no second request or
        // extra view flip happens.
        if (FollowRequestState.LOADING == button.retriever.getRequestState(themeId)) {
            return
        }

        // The view changes before the request completes; FollowRequestCallback reverts it on
        // error.
        if (isFollow) {
            button.addFollowView()
        } else {
            button.deleteFollowView()
        }

        listener.onFollowRequested(themeId, isFollow, button.position)
        button.retriever.requestFollow(themeId, isFollow, FollowRequestCallback(listener, isFollow, button))
    }
}
