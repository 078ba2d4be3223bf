/*
 * Exposes the two buttons of activity_tutorial_notification_request, either from a fresh inflation
 * or from an existing view tree; both entry points run the same constructor, which resolves each
 * button once.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_tutorial_notification_request, written by hand. */
class ActivityTutorialNotificationRequestBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Both buttons are found by id under the root, so the layout must declare these two ids as
     * Button subclasses.
     */
    val allowButton: Button = rootView.findViewById(R.id.tutorial_notification_request_allow_button)
    val laterButton: Button = rootView.findViewById(R.id.tutorial_notification_request_later_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Uses a null parent, so the caller attaches the returned root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTutorialNotificationRequestBinding = ActivityTutorialNotificationRequestBinding(inflater.inflate(R.layout.activity_tutorial_notification_request, null, false))

        /**
         * Wraps a tree that is already inflated, such as one set as content elsewhere; nothing is
         * inflated or attached here.
         */
        @JvmStatic
        fun bind(view: View): ActivityTutorialNotificationRequestBinding = ActivityTutorialNotificationRequestBinding(view)
    }
}
