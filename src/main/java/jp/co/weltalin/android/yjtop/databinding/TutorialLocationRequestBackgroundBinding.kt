/*
 * Builds a binding for tutorial_location_request_background either by inflating the layout with no
 * parent or by wrapping an existing view. Both paths resolve the setting and skip buttons in the
 * constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tutorial_location_request_background, written by hand. */
class TutorialLocationRequestBackgroundBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Both buttons are looked up on every path, so each must exist in whatever view is passed in.
     */
    val settingButton: Button = rootView.findViewById(R.id.tutorial_location_request_setting_button)
    val skipButton: Button = rootView.findViewById(R.id.tutorial_location_request_skip_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TutorialLocationRequestBackgroundBinding = TutorialLocationRequestBackgroundBinding(inflater.inflate(R.layout.tutorial_location_request_background, null, false))

        /**
         * Use this for a view already inflated elsewhere; the view must contain both button ids.
         */
        @JvmStatic
        fun bind(view: View): TutorialLocationRequestBackgroundBinding = TutorialLocationRequestBackgroundBinding(view)
    }
}
