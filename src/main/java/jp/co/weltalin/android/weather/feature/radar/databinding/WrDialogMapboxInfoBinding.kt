// Written by hand in place of the generated view binding of layout/wr_dialog_mapbox_info.xml (the title part of the Mapbox information dialog).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Wraps the title part of the Mapbox information dialog, a LinearLayout root with one message
 * TextView.
 */
class WrDialogMapboxInfoBinding private constructor(
    private val rootView: LinearLayout,
    val dialogMessage: TextView,
) : ViewBinding {
    /**
     * Returns the root narrowed to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Default arguments inflate it unattached. With attachToParent true, the view just
         * appended, the last child of parent, is bound, and parent must be non-null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WrDialogMapboxInfoBinding =
            bind(inflater.inflate(R.layout.wr_dialog_mapbox_info, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The root must be a LinearLayout, and dialog_message must be a TextView somewhere under
         * it.
         */
        @JvmStatic
        fun bind(view: View): WrDialogMapboxInfoBinding =
            WrDialogMapboxInfoBinding(
                view as LinearLayout,
                view.findViewById(R.id.dialog_message),
            )
    }
}
