/*
 * Inflates or wraps the location confirmation dialog and resolves its name text, location list and
 * two action views at construction. inflate hands the new view to bind.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout location_confirm_dialog (the registered locations' confirmation), written by hand. */
class LocationConfirmDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val name: TextView = rootView.findViewById(R.id.name)
    /**
     * This is a LinearLayout, so rows can be added to it with addView. Construction fails if the
     * id names a view of another class.
     */
    val locationList: LinearLayout = rootView.findViewById(R.id.location_list)
    val make1st: View = rootView.findViewById(R.id.make_1st)
    val confirm: View = rootView.findViewById(R.id.confirm)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LocationConfirmDialogBinding =
            bind(inflater.inflate(R.layout.location_confirm_dialog, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View): LocationConfirmDialogBinding = LocationConfirmDialogBinding(view)
    }
}
