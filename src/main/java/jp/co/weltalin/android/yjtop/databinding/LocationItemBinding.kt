/*
 * Inflates or wraps one location row and resolves its name text at construction. inflate hands the
 * new view to bind.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout location_item (a registered location's row), written by hand. */
class LocationItemBinding private constructor(private val rootView: View) : ViewBinding {

    val locationName: TextView = rootView.findViewById(R.id.location_name)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LocationItemBinding =
            bind(inflater.inflate(R.layout.location_item, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View): LocationItemBinding = LocationItemBinding(view)
    }
}
