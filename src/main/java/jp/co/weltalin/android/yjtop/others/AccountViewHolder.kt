package jp.co.weltalin.android.yjtop.others

import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.account.compose.Account
import jp.co.weltalin.android.yjtop.account.compose.AccountActions
import jp.co.weltalin.android.yjtop.account.compose.AccountColors
import jp.co.weltalin.android.yjtop.account.compose.AccountScreen
import jp.co.weltalin.android.yjtop.common.ui.compose.YjAppTheme
import jp.co.weltalin.android.yjtop.kisekae.Dresser
import loginmenu.LoginMenu
import themecolor.ThemeColorItem

class AccountViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view) {

    private val composeView: ComposeView = itemView.findViewById(R.id.account_compose_container)

    fun bind(
        loginMenu: LoginMenu,
        isPremiumUser: Boolean,
        dresser: Dresser?,
        onLoginClick: (isLoggedIn: Boolean) -> Unit,
        onPremiumClick: () -> Unit,
        onView: (View, isLoggedIn: Boolean) -> Unit
    ) {
        // A new listener is built on every bind, so its callbacks report the isLoggedIn of the
        // loginMenu passed to this bind, not an earlier one.
        val listener = AccountListener(onLoginClick, loginMenu, onPremiumClick, onView, this)

        // Each colour is null when there is no dresser, no theme, or no ThemeColorItem under that
        // id. Only the first matching item is used.
        val b1Color: Color? = dresser
            ?.getTheme()
            ?.getItems(R.id.view_id_dresser_account_b1_color)
            ?.filterIsInstance<ThemeColorItem>()
            ?.firstOrNull()
            ?.color

        val b6Color: Color? = dresser
            ?.getTheme()
            ?.getItems(R.id.view_id_dresser_account_b6_color)
            ?.filterIsInstance<ThemeColorItem>()
            ?.firstOrNull()
            ?.color

        val a7Color: Color? = dresser
            ?.getTheme()
            ?.getItems(R.id.view_id_dresser_account_a7_color)
            ?.filterIsInstance<ThemeColorItem>()
            ?.firstOrNull()
            ?.color

        // setContent replaces the previous composition, so a recycled holder shows only the values
        // from its latest bind.
        composeView.setContent {
            YjAppTheme {
                AccountScreen(
                    account = Account(
                        title = loginMenu.title,
                        message = loginMenu.description,
                        isPremium = isPremiumUser
                    ),
                    actions = listener,
                    colors = AccountColors(
                        premiumTextColor = b6Color,
                        premiumDescriptionTextColor = b1Color,
                        defaultTextColor = a7Color,
                        loginButtonIconTintColor = b6Color,
                        loginButtonDescriptionTextColor = b1Color,
                        loginButtonArrowTintColor = b6Color,
                        premiumAdTextColor = a7Color,
                    ),
                    isDarkTheme = true
                )
            }
        }
    }

    private class AccountListener(
        private val loginClick: (isLoggedIn: Boolean) -> Unit,
        private val loginMenu: LoginMenu,
        private val premiumClick: () -> Unit,
        private val viewShown: (View, isLoggedIn: Boolean) -> Unit,
        private val holder: AccountViewHolder
    ): AccountActions {
        override fun onLoginClick() {
            loginClick(loginMenu.isLoggedIn)
        }

        override fun onPremiumClick() {
            premiumClick()
        }

        /**
         * Reports the holder's root view rather than the inner ComposeView.
         */
        override fun onViewShown() {
            viewShown(holder.view, loginMenu.isLoggedIn)
        }
    }
}
