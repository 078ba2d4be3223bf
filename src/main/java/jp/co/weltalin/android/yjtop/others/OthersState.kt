package jp.co.weltalin.android.yjtop.others

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.toollist.adapter.AccountInfo

/**
 * What the others screen shows: the shortcut items, the menu (top and other rows), the account, the
 * notices and the promotion.
 */
data class OthersState(
    val listItems: ListItems,
    val menu: Menu,
    val account: Account,
    val notice: OthersNoticeUiState,
    val promotion: Promotion,
) {
    /** The menu rows in the order they are listed: the top rows, then the others. */
    val menuItems: List<OthersMenuItem>
        get() = menu.top + menu.other

    data class ListItems(val items: List<OthersMenuItem>) {
        fun withItems(items: List<OthersMenuItem>) = copy(items = items)
    }

    data class Menu(val top: List<OthersMenuItem>, val other: List<OthersMenuItem>) {
        fun withMenu(top: List<OthersMenuItem>, other: List<OthersMenuItem>) = copy(top = top, other = other)
    }

    /** The account row: loading until the first apply, then logged in (with the user's name) or out. */
    data class Account(val status: Status, val detail: AccountInfo, val isPremium: Boolean) {
        enum class Status { LOADING, LOGGED_IN, LOGGED_OUT }

        fun withAccount(accountInfo: AccountInfo, premium: Boolean) =
            Account(if (accountInfo.isLoggedIn) Status.LOGGED_IN else Status.LOGGED_OUT, accountInfo, premium)
    }

    /** The promotion banner: none until one is served (its link in [detail]). */
    data class Promotion(val status: Status, val detail: String?) {
        enum class Status { NONE, SHOWN }
    }

    companion object {
        fun initial() = OthersState(
            ListItems(emptyList()),
            Menu(emptyList(), emptyList()),
            Account(Account.Status.LOADING, AccountInfo.empty(), false),
            OthersNoticeUiState.initialState,
            Promotion(Promotion.Status.NONE, null),
        )
    }
}

/** One row of the others menu or of its shortcut list: title, and icon, badge size, enabled state and version where given. */
data class OthersMenuItem(
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    @DimenRes val badge: Int,
    val isEnabled: Boolean,
    val version: String?,
) {
    class Builder {
        private var title = 0
        private var icon = 0
        private var badge = 0
        private var enabled = true
        private var version: String? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = title }
        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }
        fun setBadge(@DimenRes badge: Int) = apply { this.badge = badge }
        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun setVersion(version: String) = apply { this.version = version }
        fun build() = OthersMenuItem(title, icon, badge, enabled, version)
    }

    companion object {
        fun builder() = Builder()
    }
}
