package jp.co.weltalin.android.yjtop.browser

import android.view.View
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** Shows the page's error view for a tab whose load failed, by the kind of failure, and hides it otherwise. */
object ErrorViewUpdater {
    fun update(errorView: ErrorView, state: TabStatusHolder.TabLoadState) {
        val type = when (state) {
            TabStatusHolder.TabLoadState.ERROR_NETWORK -> ErrorView.Type.NETWORK_ERROR
            TabStatusHolder.TabLoadState.ERROR_GENERIC, TabStatusHolder.TabLoadState.ERROR_URL -> ErrorView.Type.OTHER
            else -> null
        }
        if (type != null) errorView.setCommonComponents(type)
        errorView.visibility = if (type != null) View.VISIBLE else View.GONE
    }
}
