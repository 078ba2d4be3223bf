/*
 * Inflates the progress layout and resolves its message text at construction, so callers can set
 * the message through a typed field.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout progress_dialog, written by hand. */
class ProgressDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val message: TextView = rootView.findViewById(R.id.message)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ProgressDialogBinding =
            ProgressDialogBinding(inflater.inflate(R.layout.progress_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
