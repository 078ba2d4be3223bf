package jp.co.weltalin.android.yjtop.setting

import androidx.fragment.app.Fragment

/** The settings activity as its fragments see it: it titles the screen, opens a settings screen by id, logs in and hears of sign-in changes. */
interface SettingHost : ActionBarHost {
    fun showFragment(id: Int)

    fun onCheckLoginRequested()

    fun onLoginRequested()

    /** The user signed out (or deleted the account) while the settings were shown. */
    fun onLoggedOut()

    /** Another account signed in while the settings were shown. */
    fun onAccountChanged()
}

/** An activity told of each fragment attached to it (see [jp.co.weltalin.android.yjtop.common.FragmentManagerHelper]). */
interface FragmentCallback {
    fun onFragmentAttached(fragment: Fragment)
}
