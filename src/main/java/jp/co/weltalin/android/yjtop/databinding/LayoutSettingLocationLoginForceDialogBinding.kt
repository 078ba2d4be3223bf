/*
 * Inflates or wraps the login request dialog and resolves its appeal image and two buttons at
 * construction. inflate routes the new view through bind.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout layout_setting_location_login_force_dialog (the registered locations' login request), written by hand. */
class LayoutSettingLocationLoginForceDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val appealImage: ImageView = rootView.findViewById(R.id.appeal_image)
    /**
     * Both buttons are typed as View, so they may be any view class in the layout.
     */
    val positiveButton: View = rootView.findViewById(R.id.positive_button)
    val negativeButton: View = rootView.findViewById(R.id.negative_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LayoutSettingLocationLoginForceDialogBinding =
            bind(inflater.inflate(R.layout.layout_setting_location_login_force_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View): LayoutSettingLocationLoginForceDialogBinding = LayoutSettingLocationLoginForceDialogBinding(view)
    }
}
