/*
 * Inflates the old notifications' contents header and wraps it without any view lookups, exposing
 * only its root.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout push_list_old_notification_contents_header, written by hand. */
class PushListOldNotificationContentsHeaderBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PushListOldNotificationContentsHeaderBinding =
            PushListOldNotificationContentsHeaderBinding(inflater.inflate(R.layout.push_list_old_notification_contents_header, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
