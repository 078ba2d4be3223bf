/*
 * Inflates confirm and exposes its toolbar, texts, two buttons and a nested Steps holder. Fields
 * are set in declaration order, so steps is built after toolbar and before the remaining views;
 * every lookup happens once, in the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout confirm, written by hand. */
class ConfirmBinding private constructor(private val rootView: View) : ViewBinding {

    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    /**
     * The view with id steps is found first, and the Steps holder then searches only inside it.
     */
    val steps = Steps(rootView.findViewById(R.id.steps))
    val procedureTitle: TextView = rootView.findViewById(R.id.procedure_title)
    val municipalityName: TextView = rootView.findViewById(R.id.municipality_name)
    val submitButton: Button = rootView.findViewById(R.id.submit_button)
    val backButton: Button = rootView.findViewById(R.id.back_button)

    /**
     * Looks up both ids under the given view alone, so they must sit inside the steps subtree
     * rather than elsewhere in the layout.
     */
    class Steps(root: View) {
        val currentStepIndicator: View = root.findViewById(R.id.current_step_indicator)
        val currentStepLabel: TextView = root.findViewById(R.id.current_step_label)
    }

    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmOverloads generates Java overloads for the default arguments; the view is inflated
         * against the parent and added to it only when attachToParent is true and the parent is
         * not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ConfirmBinding =
            ConfirmBinding(inflater.inflate(R.layout.confirm, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
