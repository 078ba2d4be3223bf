/*
 * Inflates the notification settings login prompt and holds its title, subtitle and login button.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_setting_notification_login, written by hand. */
class FragmentSettingNotificationLoginBinding private constructor(private val rootView: View) : ViewBinding {

    val title: TextView = rootView.findViewById(R.id.title)
    val subTitle: TextView = rootView.findViewById(R.id.sub_title)
    /**
     * This lookup covers only this layout's tree, so the id can be shared with other layouts
     * without clashing here.
     */
    val loginButton: Button = rootView.findViewById(R.id.login_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The parent gives layout parameters during inflation. The view is attached only when
         * attachToParent is true and parent is non-null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingNotificationLoginBinding =
            FragmentSettingNotificationLoginBinding(inflater.inflate(R.layout.fragment_setting_notification_login, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
