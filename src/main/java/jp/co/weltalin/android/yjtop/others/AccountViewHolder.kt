/*
 * Renders the account row of a RecyclerView list as Compose content hosted in a ComposeView. bind
 * wraps the caller's callbacks and AccountInfo in an AccountListener, then sets content that turns
 * the login state and premium flag into an Account and applies the current skin colours. Clicks
 * and impressions from AccountScreen come back through AccountActions and are forwarded with the
 * login state. Calling bind again replaces both the content and the listener.
 */
package jp.co.weltalin.android.yjtop.others

import android.view.View
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.account.compose.Account
import jp.co.weltalin.android.yjtop.account.compose.AccountActions
import jp.co.weltalin.android.yjtop.account.compose.AccountColors
import jp.co.weltalin.android.yjtop.account.compose.AccountScreen
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme
import jp.co.weltalin.android.yjtop.kisekae.composable.getSkinColor
import jp.co.weltalin.android.yjtop.toollist.adapter.AccountInfo

class AccountViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once per holder, so the item layout must contain account_compose_container.
     */
    private val composeView: ComposeView = itemView.findViewById(R.id.account_compose_container)

    fun bind(
        loginMenu: AccountInfo,
        isPremiumUser: Boolean,
        onLoginClick: (isLoggedIn: Boolean) -> Unit,
        onPremiumClick: () -> Unit,
        onView: (View, isLoggedIn: Boolean) -> Unit
    ) {
        // A new listener is built on each bind and captured by the content lambda, so its
        // callbacks see the loginMenu from this bind.
        val listener = AccountListener(onLoginClick, loginMenu, onPremiumClick, onView, this)

        composeView.setContent {
            YjAppTheme {
                // The theme skin's palette colours b6 and a7; null where no skin is on.
                val b6Color = getSkinColor({ it.b6 }).takeIf { it.isSpecified }
                val a7Color = getSkinColor({ it.a7 }).takeIf { it.isSpecified }
                // A logged-out user gets a null image and name. A logged-in user with an empty
                // imageUrl gets only a null image: isLoggedIn=true and imageUrl="" give
                // imageUrl=null but keep displayName. b6 colours both the button text and its
                // border; a7 colours the name.
                AccountScreen(
                    account = Account(
                        imageUrl = loginMenu.imageUrl.takeIf { loginMenu.isLoggedIn && it.isNotEmpty() },
                        displayName = loginMenu.name.takeIf { loginMenu.isLoggedIn },
                        isPremium = isPremiumUser
                    ),
                    listener = listener,
                    kisekaeColors = AccountColors(
                        nameColor = a7Color,
                        buttonText = b6Color,
                        buttonBorder = b6Color,
                    ),
                )
            }
        }
    }

    /**
     * Adapts the AccountActions interface to plain lambdas. The login state is read from the
     * captured AccountInfo each time an action fires.
     */
    private class AccountListener(
        private val loginClick: (isLoggedIn: Boolean) -> Unit,
        private val loginMenu: AccountInfo,
        private val premiumClick: () -> Unit,
        private val viewShown: (View, isLoggedIn: Boolean) -> Unit,
        private val holder: AccountViewHolder
    ): AccountActions {
        override fun onAccountClick() {
            loginClick(loginMenu.isLoggedIn)
        }

        override fun onPremiumClick() {
            premiumClick()
        }

        /**
         * Passes the holder's root view, the one given to the constructor, so the caller knows
         * which row was shown.
         */
        override fun onImpression() {
            viewShown(holder.view, loginMenu.isLoggedIn)
        }
    }
}
