/*
 * Inflates setting_confirm_dialog and exposes its location text, the make-first check box, and the
 * confirm and cancel views, each found once in the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout setting_confirm_dialog, written by hand. */
class SettingConfirmDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val addLocation: TextView = rootView.findViewById(R.id.add_location)
    val make1st: CheckBox = rootView.findViewById(R.id.make_1st)
    val confirm: View = rootView.findViewById(R.id.confirm)
    val cancel: View = rootView.findViewById(R.id.cancel)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The inflater is always told not to attach, and the view is added afterwards, so parent
         * only supplies layout params. If attachToParent is true but parent is null, nothing is
         * added and no error is raised.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingConfirmDialogBinding =
            SettingConfirmDialogBinding(inflater.inflate(R.layout.setting_confirm_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
