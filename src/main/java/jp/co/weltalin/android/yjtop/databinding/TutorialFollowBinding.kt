/*
 * Inflates tutorial_follow with no parent and resolves its done button when the binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tutorial_follow, written by hand. */
class TutorialFollowBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The field name is shorter than the layout id it reads, and a layout without that id fails
     * construction.
     */
    val doneButton: Button = rootView.findViewById(R.id.tutorial_follow_done_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TutorialFollowBinding =
            TutorialFollowBinding(inflater.inflate(R.layout.tutorial_follow, null, false))
    }
}
