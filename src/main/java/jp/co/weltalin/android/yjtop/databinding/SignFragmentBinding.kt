/*
 * Inflates sign_fragment and resolves the PIN input, the PIN-too-long text, the sign button and
 * the status text once, when the binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout sign_fragment, written by hand. */
class SignFragmentBinding private constructor(private val rootView: View) : ViewBinding {

    val pinInput: EditText = rootView.findViewById(R.id.pin_input)
    val pinTooLong: TextView = rootView.findViewById(R.id.pin_too_long)
    val signButton: Button = rootView.findViewById(R.id.sign_button)
    val signStatus: TextView = rootView.findViewById(R.id.sign_status)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With the defaults (null parent, false), the view gets no layout params from a parent and
         * is not attached. Passing attachToParent as true adds it to parent after inflation.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SignFragmentBinding =
            SignFragmentBinding(inflater.inflate(R.layout.sign_fragment, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
