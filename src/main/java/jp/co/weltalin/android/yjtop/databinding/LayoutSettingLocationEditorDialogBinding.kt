/*
 * Inflates or wraps the saving dialog and resolves its two layouts, two Lottie animation views,
 * message text and close button at construction. inflate hands the new view to bind, so both paths
 * build the binding the same way.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import jp.co.weltalin.android.yjtop.R

/** View binding of layout layout_setting_location_editor_dialog (the location editor's saving dialog), written by hand. */
class LayoutSettingLocationEditorDialogBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * All six lookups run in the constructor and throw if an id is missing or names a view of
     * another class.
     */
    val loadingLayout: View = rootView.findViewById(R.id.loading_layout)
    val contentLayout: View = rootView.findViewById(R.id.content_layout)
    val loadingAnimation: LottieAnimationView = rootView.findViewById(R.id.loading_animation)
    val successAnimation: LottieAnimationView = rootView.findViewById(R.id.success_animation)
    val messageText: TextView = rootView.findViewById(R.id.message_text)
    val closeButton: View = rootView.findViewById(R.id.close_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LayoutSettingLocationEditorDialogBinding {
            val root = inflater.inflate(R.layout.layout_setting_location_editor_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): LayoutSettingLocationEditorDialogBinding = LayoutSettingLocationEditorDialogBinding(view)
    }
}
