/*
 * Inflates or wraps the hibernation dialog, whose root must be a LinearLayout, and resolves its
 * two buttons. inflate always goes through bind, so both paths share the same cast and lookups.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout layout_restrict_hibernation_dialog, written by hand. */
class LayoutRestrictHibernationDialogBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val positiveButton: Button = rootView.findViewById(R.id.restrict_hibernation_positive_button)
    val negativeButton: Button = rootView.findViewById(R.id.restrict_hibernation_negative_button)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutRestrictHibernationDialogBinding = LayoutRestrictHibernationDialogBinding(view as LinearLayout)

        /**
         * JvmOverloads gives Java callers inflate with one, two or three arguments. Missing
         * arguments default to a null parent and false.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_restrict_hibernation_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
