/*
 * Holds fixed composable lambdas for the follow list. One shows the empty-follow message and runs
 * inside a lazy list item scope. The other three render FollowListScreen with canned
 * FollowListUiState values: preview items with isLoading true, a refresh in progress with
 * isLoading false and no items given, or an OFFLINE error with isLoading false. Each is an object
 * property, so it is built once and shared by every caller.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.follow.ErrorType
import jp.co.weltalin.android.yjtop.follow.FollowListUiState

/**
 * Every screen lambda passes no-op callbacks that ignore their arguments, so refreshes, reaction
 * taps and destination taps in these renders change nothing; a different look needs a different
 * FollowListUiState.
 */
object ComposableSingletonsFollowListScreenKt {

    /**
     * Lambda-1
     *
     * フォローが空のときのメッセージ
     */
    val emptyMessageLambda: @Composable LazyItemScope.() -> Unit = {
        MessageText(
            modifier = Modifier.testTag("MessageText"),
            text = "フォローがありません。"
        )
    }

    /**
     * Lambda-2
     *
     * 列表显示的画面渲染
     */
    val screenLambda: @Composable () -> Unit = {
        FollowListScreen(
            uiState = FollowListUiState(
                followListDtoList = previewItems(),
                dummyKey = 0,
                isLoading = true
            ),
            onRefresh = {},
            onReactionClick = { _: Int, _: FollowTheme -> },
            onUnReactionClick = { _: Boolean, _: String, _: Int -> },
            onDestinationClick = { _: Int -> },
        )
    }

    /**
     * Lambda-3
     *
     * 画面读取中的渲染
     */
    val loadingScreenLambda: @Composable () -> Unit = {
        FollowListScreen(
            uiState = FollowListUiState(
                isLoading = false,
                isRefreshing = true
            ),
            onRefresh = {},
            onReactionClick = { _: Int, _: FollowTheme -> },
            onUnReactionClick = { _: Boolean, _: String, _: Int -> },
            onDestinationClick = { _: Int -> },
        )
    }

    /**
     * Lambda-4
     *
     * 画面读取失败(离线状态)的渲染
     */
    val offlineScreenLambda: @Composable () -> Unit = {
        FollowListScreen(
            uiState = FollowListUiState(
                isLoading = false,
                errorType = ErrorType.OFFLINE
            ),
            onRefresh = {},
            onReactionClick = { _: Int, _: FollowTheme -> },
            onUnReactionClick = { _: Boolean, _: String, _: Int -> },
            onDestinationClick = { _: Int -> },
        )
    }
}
