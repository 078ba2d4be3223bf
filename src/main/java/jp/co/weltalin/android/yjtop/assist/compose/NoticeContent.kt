/*
 * Holds the UI state and navigation controller so a caller can later draw the notice section by
 * calling renderNotice from a composable context.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable
import navigation.AssistNavigationController
import jp.co.weltalin.android.yjtop.assist.AssistUiState

internal class NoticeContent(
    private val uiState: AssistUiState,
    private val navigationController: AssistNavigationController,
) {

    @Composable
    fun renderNotice() {
        NoticeSection(
            uiState = uiState,
            navigationController = navigationController,
        )
    }
}
