/*
 * Gives typed access to the two buttons of activity_tutorial_tab_edit; inflate builds a fresh,
 * unattached tree, while bind wraps one that already exists, and both resolve the buttons once in
 * the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_tutorial_tab_edit, written by hand. */
class ActivityTutorialTabEditBinding private constructor(private val rootView: View) : ViewBinding {

    val tabEditButton: Button = rootView.findViewById(R.id.tutorial_tab_edit_button)
    val skipButton: Button = rootView.findViewById(R.id.tutorial_tab_edit_skip_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The root is left without a parent; the caller attaches it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTutorialTabEditBinding = ActivityTutorialTabEditBinding(inflater.inflate(R.layout.activity_tutorial_tab_edit, null, false))

        /**
         * The given view must be the layout's root or an ancestor of both ids.
         */
        @JvmStatic
        fun bind(view: View): ActivityTutorialTabEditBinding = ActivityTutorialTabEditBinding(view)
    }
}
