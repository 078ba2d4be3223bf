/*
 * Shows an account row in a RecyclerView by rendering the Compose AccountScreen inside the
 * holder's ComposeView. Each bind call replaces the content with an Account built from AccountInfo
 * and a Listener that forwards AccountActions to the caller's lambdas.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.account.compose.Account
import jp.co.weltalin.android.yjtop.account.compose.AccountActions
import jp.co.weltalin.android.yjtop.account.compose.AccountScreen
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme

internal class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Kept so the impression callback can report the holder's root view.
     */
    val rootView: View = view

    private val composeView: ComposeView = itemView.findViewById<ComposeView>(R.id.account_view_holder)

    fun bind(
        loginMenu: AccountInfo,
        isPremiumUser: Boolean,
        onLoginClick: () -> Unit,
        onPremiumClick: () -> Unit,
        onView: ((View, Boolean) -> Unit),
    ) {

        // A new listener per bind captures this loginMenu, so impressions report the login state
        // of the item currently bound.
        val listener = Listener(onLoginClick, onPremiumClick, onView, this, loginMenu)
        composeView.setContent { YjAppTheme {
            AccountScreen(
                Account(
                    imageUrl = loginMenu.imageUrl.takeIf { loginMenu.isLoggedIn && it.isNotEmpty() },
                    displayName = loginMenu.name.takeIf { loginMenu.isLoggedIn },
                    isPremium = isPremiumUser,
                ),
                listener
            )
        } }
    }

    class Listener(
        private val loginClick: () -> Unit,
        private val premiumClick: () -> Unit,
        private val viewShown: ((View, Boolean) -> Unit),
        private val holder: AccountViewHolder,
        private val loginMenu: AccountInfo,
    ) : AccountActions {

        override fun onAccountClick() {
            loginClick()
        }
        override fun onPremiumClick() {
            premiumClick()
        }

        override fun onImpression() {
            // Passes the holder's root view together with whether the bound account is logged in.
            viewShown(holder.rootView, loginMenu.isLoggedIn)
        }
    }
}
