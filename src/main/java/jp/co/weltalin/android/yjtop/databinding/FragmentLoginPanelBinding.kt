/*
 * Inflates the login panel layout and holds its two buttons, each found once when inflate builds
 * the binding.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_login_panel, written by hand. */
class FragmentLoginPanelBinding private constructor(private val rootView: View) : ViewBinding {

    val loginButton: Button = rootView.findViewById(R.id.login_button)

    val registerButton: Button = rootView.findViewById(R.id.register_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginPanelBinding {
            val root = inflater.inflate(R.layout.fragment_login_panel, parent, false)
            // Adding after inflating keeps the returned binding rooted at the panel itself. A null
            // parent means nothing is added, whatever attachToParent says.
            if (attachToParent) parent?.addView(root)
            return FragmentLoginPanelBinding(root)
        }
    }
}
