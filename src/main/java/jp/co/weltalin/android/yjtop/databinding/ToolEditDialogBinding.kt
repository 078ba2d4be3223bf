/*
 * Inflates tool_edit_dialog with no parent and resolves its progress layer, two Lottie animation
 * views, message text, content layer and close button when the binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tool_edit_dialog, written by hand. */
class ToolEditDialogBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Every field uses findViewById on the root, so a view missing from tool_edit_dialog makes
     * construction fail rather than a later access.
     */
    val progressLayout: View = rootView.findViewById(R.id.progress_layout)
    val progressAnimation: LottieAnimationView = rootView.findViewById(R.id.progress_animation)
    val successAnimation: LottieAnimationView = rootView.findViewById(R.id.success_animation)
    val messageText: TextView = rootView.findViewById(R.id.message_text)
    val contentLayout: View = rootView.findViewById(R.id.content_layout)
    val closeButton: View = rootView.findViewById(R.id.close_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ToolEditDialogBinding =
            ToolEditDialogBinding(inflater.inflate(R.layout.tool_edit_dialog, null, false))
    }
}
