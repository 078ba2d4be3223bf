package jp.co.weltalin.android.yjtop.account.compose

import androidx.compose.ui.graphics.Color

/** What the account card shows: the user's icon and name (null: the default icon and text), and the premium row. */
data class Account(
    val imageUrl: String? = null,
    val displayName: String? = null,
    val isPremium: Boolean = false,
)

/** The account card's taps and its showing. */
interface AccountActions {
    fun onAccountClick()
    fun onPremiumClick()
    fun onImpression()
}

/** A theme's colours for the account card; a null one keeps the card's own colour. */
data class AccountColors(
    val ripple: Color? = null,
    val background: Color? = null,
    val bottomBorder: Color? = null,
    val nameColor: Color? = null,
    val buttonText: Color? = null,
    val buttonBorder: Color? = null,
    val buttonBackground: Color? = null,
)
