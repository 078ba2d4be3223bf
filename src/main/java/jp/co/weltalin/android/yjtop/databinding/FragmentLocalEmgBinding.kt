/*
 * Inflates the local emergency panel and exposes its views, with the root itself typed as
 * LinearLayout. The fields are @JvmField, so Java callers read them as public fields instead of
 * through getters.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_local_emg, written by hand. */
class FragmentLocalEmgBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    /**
     * This is the same object as the root under a second name, not a child view.
     */
    @JvmField val localEmgLayout: LinearLayout = rootView

    @JvmField val toggleButton: View = rootView.findViewById(R.id.toggle_button)

    @JvmField val toggleIcon: ImageView = rootView.findViewById(R.id.toggle_icon)

    @JvmField val updateTimeText: TextView = rootView.findViewById(R.id.update_time_text)

    @JvmField val contents: LinearLayout = rootView.findViewById(R.id.contents)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLocalEmgBinding {
            // The cast requires the layout's top element to be a LinearLayout. Any other root
            // throws ClassCastException here.
            val root = inflater.inflate(R.layout.fragment_local_emg, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return FragmentLocalEmgBinding(root)
        }
    }
}
