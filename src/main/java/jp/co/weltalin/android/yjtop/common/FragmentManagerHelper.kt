package jp.co.weltalin.android.yjtop.common

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.setting.FragmentCallback

/** Tells the activity of a fragment manager, when it is a [FragmentCallback], of each fragment attached to it. */
object FragmentManagerHelper {

    @JvmStatic
    fun setup(fragmentManager: FragmentManager) {
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                (context as? FragmentCallback)?.onFragmentAttached(f)
            }
        }, false)
    }
}
