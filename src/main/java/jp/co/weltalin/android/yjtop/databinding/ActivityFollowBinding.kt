/*
 * Binds activity_follow and exposes only its root. inflate gives it no parent, so the root's own
 * layout attributes take effect only once a container adds it.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_follow, written by hand. */
class ActivityFollowBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityFollowBinding =
            ActivityFollowBinding(inflater.inflate(R.layout.activity_follow, null, false))
    }
}
