// Written by hand in place of the generated view binding of layout/dialog_myspot.xml (the Myspot debug dialog).
package jp.co.weltalin.android.haas.storevisit.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.haas.storevisit.R

/**
 * Holds the dialog's root LinearLayout and its eight child views, so callers use these fields
 * instead of their own findViewById lookups; the private constructor leaves inflate and bind as
 * the only ways to build one.
 */
class DialogMyspotBinding private constructor(
    private val rootView: LinearLayout,
    val myspotList: TextView,
    val lastUpdated: TextView,
    val myspotButton: Button,
    val deleteAllButton: Button,
    val myspotLatEdit: EditText,
    val myspotLonEdit: EditText,
    val myspotThresholdEdit: EditText,
    val myspotAddButton: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with no parent and attachToRoot false, so the caller must attach the returned
         * root itself, for example as a dialog's content view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogMyspotBinding =
            bind(inflater.inflate(R.layout.dialog_myspot, null as ViewGroup?, false))

        /**
         * A root that is not a LinearLayout throws ClassCastException, and a missing id fails at
         * once because every field is non-null.
         */
        @JvmStatic
        fun bind(view: View): DialogMyspotBinding = DialogMyspotBinding(
            view as LinearLayout,
            view.findViewById(R.id.myspotList),
            view.findViewById(R.id.lastUpdated),
            view.findViewById(R.id.myspotButton),
            view.findViewById(R.id.deleteAllButton),
            view.findViewById(R.id.myspotLatEdit),
            view.findViewById(R.id.myspotLonEdit),
            view.findViewById(R.id.myspotThresholdEdit),
            view.findViewById(R.id.myspotAddButton),
        )
    }
}
