/*
 * Inflates error_dialog and exposes a close view, an image, a title, a message and two buttons,
 * each resolved once when the binding is built. The inflate takes an optional parent and attaches
 * to it only on request.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout error_dialog, written by hand. */
class ErrorDialogBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Typed as a plain View, so any view class works under this id.
     */
    val close: View = rootView.findViewById(R.id.close)
    val image: ImageView = rootView.findViewById(R.id.image)
    val title: TextView = rootView.findViewById(R.id.title)
    val message: TextView = rootView.findViewById(R.id.message)
    /**
     * The two buttons are told apart by id only: button1 and button2.
     */
    val button1: Button = rootView.findViewById(R.id.button1)
    val button2: Button = rootView.findViewById(R.id.button2)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With the defaults, nothing is attached; with attachToParent true and a non-null parent,
         * the view is added after being inflated against that parent's layout params.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ErrorDialogBinding =
            ErrorDialogBinding(inflater.inflate(R.layout.error_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
