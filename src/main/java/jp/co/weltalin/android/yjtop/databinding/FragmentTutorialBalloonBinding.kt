/*
 * Wraps an already inflated fragment view and looks up its balloon container once, when the
 * binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_tutorial_balloon, written by hand. */
class FragmentTutorialBalloonBinding private constructor(private val root: View) : ViewBinding {

    /**
     * Building the binding fails with an exception if the view holds no view with this id, or if
     * that view is not a FrameLayout.
     */
    val tutorialBalloonContainer: FrameLayout = root.findViewById(R.id.tutorial_balloon_container)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentTutorialBalloonBinding(view)
    }
}
