/*
 * Inflates the reading step's layout and resolves its single button at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout onlineapp_sign_reading, written by hand. */
class OnlineappSignReadingBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Construction fails if this id is missing or the view it names is not a Button.
     */
    val button: Button = rootView.findViewById(R.id.button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): OnlineappSignReadingBinding =
            OnlineappSignReadingBinding(inflater.inflate(R.layout.onlineapp_sign_reading, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
