/*
 * Inflates signing_dialog and resolves its OK button and the debug read-sign button when the
 * binding is constructed.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout signing_dialog, written by hand. */
class SigningDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val okButton: Button = rootView.findViewById(R.id.ok_button)
    /**
     * Looked up like every other field, so the layout must contain this id or construction fails.
     */
    val debugReadSign: Button = rootView.findViewById(R.id.debug_read_sign)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Java callers get three overloads. The view is added to parent only when attachToParent
         * is true and parent is not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SigningDialogBinding =
            SigningDialogBinding(inflater.inflate(R.layout.signing_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
