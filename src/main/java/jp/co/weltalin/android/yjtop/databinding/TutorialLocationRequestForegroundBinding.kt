/*
 * Builds a binding for tutorial_location_request_foreground by inflating it with no parent or by
 * wrapping a given view. Either way, the constructor resolves the allow button and the description
 * text.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tutorial_location_request_foreground, written by hand. */
class TutorialLocationRequestForegroundBinding private constructor(private val rootView: View) : ViewBinding {

    val allowButton: Button = rootView.findViewById(R.id.tutorial_location_request_allow_button)
    /**
     * Read from the foreground description id, so that id must exist in the wrapped or inflated
     * view.
     */
    val descriptionText: TextView = rootView.findViewById(R.id.tutorial_location_request_foreground_description)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TutorialLocationRequestForegroundBinding = TutorialLocationRequestForegroundBinding(inflater.inflate(R.layout.tutorial_location_request_foreground, null, false))

        /**
         * Wraps an existing view without inflating; both ids must be present in it or construction
         * fails.
         */
        @JvmStatic
        fun bind(view: View): TutorialLocationRequestForegroundBinding = TutorialLocationRequestForegroundBinding(view)
    }
}
