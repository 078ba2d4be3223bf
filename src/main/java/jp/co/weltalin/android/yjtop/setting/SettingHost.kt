package jp.co.weltalin.android.yjtop.setting

import androidx.fragment.app.Fragment

/** The settings activity as its fragments see it: it titles the screen, opens a settings screen by id and logs in. */
interface SettingHost : ActionBarHost {
    fun showFragment(id: Int)

    fun onCheckLoginRequested()

    fun onLoginRequested()
}

/** An activity told of each fragment attached to it (see [jp.co.weltalin.android.yjtop.common.FragmentManagerHelper]). */
interface FragmentCallback {
    fun onFragmentAttached(fragment: Fragment)
}
