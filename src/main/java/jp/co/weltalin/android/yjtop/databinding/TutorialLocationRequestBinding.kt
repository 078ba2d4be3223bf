/*
 * Builds a binding for tutorial_location_request by inflating it with no parent or by wrapping a
 * given view. It looks up no child views and exposes only the root.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tutorial_location_request, written by hand. */
class TutorialLocationRequestBinding private constructor(private val rootView: View) : ViewBinding {


    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TutorialLocationRequestBinding = TutorialLocationRequestBinding(inflater.inflate(R.layout.tutorial_location_request, null, false))

        /**
         * Performs no lookups, so any view can be wrapped without failing.
         */
        @JvmStatic
        fun bind(view: View): TutorialLocationRequestBinding = TutorialLocationRequestBinding(view)
    }
}
