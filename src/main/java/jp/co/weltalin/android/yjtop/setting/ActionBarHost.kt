package jp.co.weltalin.android.yjtop.setting

import androidx.fragment.app.Fragment

/** The activity that holds a settings fragment: the fragment sets the screen's title and reports itself ready. */
interface ActionBarHost {
    fun setTitle(title: String)

    fun onFragmentReady(fragment: Fragment)

    fun onSettingsReady()

    fun onPageChanged(position: Int)
}
