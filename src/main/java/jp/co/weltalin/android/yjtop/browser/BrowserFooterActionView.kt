/*
 * Hosts the Compose footer of browser actions inside a regular View. Each action click is
 * forwarded to one registered listener, and the enabled flag is kept in Compose state so that
 * changing it recomposes the footer.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import jp.co.weltalin.android.yjtop.browser.compose.FooterActions
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface

class BrowserFooterActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    /**
     * Compose state read by Content, so each write through setEnabled recomposes with the new
     * enableActions value.
     */
    private var iconState by mutableStateOf(true)
    /**
     * Null until a listener is set; clicks before then do nothing.
     */
    private var actionItemClickListener: ActionItemClickListener? = null

    @Composable
    override fun Content() {
        AppSurface {
            FooterActions(
                enableActions = iconState,
                onBackClicked = { actionItemClickListener?.onBackClick() },
                onShareClicked = { actionItemClickListener?.onShareClick() },
                onBookmarkClicked = { actionItemClickListener?.onBookmarkClick() },
                onReloadClicked = { actionItemClickListener?.onReloadClick() },
                onWindowClicked = { actionItemClickListener?.onTabsClick() },
                onForwardClicked = { actionItemClickListener?.onForwardClick() },
                onMenuClicked = { actionItemClickListener?.onMenuClick() },
                onAddBookmarkRequested = { actionItemClickListener?.onAddBookmarkRequested() },
                onOpenBrowserClicked = { actionItemClickListener?.onOpenBrowserClick() },
                onCopyLinkClicked = { actionItemClickListener?.onCopyUrlClicked() },
                onFindClicked = { actionItemClickListener?.onFindClick() },
            )
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setActionItemClickListener(listener: ActionItemClickListener) {
        actionItemClickListener = listener
    }

    /**
     * super is not called, so the View's own enabled flag stays unchanged and only the action
     * icons follow the value.
     */
    override fun setEnabled(enabled: Boolean) {
        iconState = enabled
    }

}
