/*
 * Inflates or wraps the registered locations screen and resolves its toolbar at construction.
 * inflate hands the new view to bind.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout location_registered (the registered locations' screen), written by hand. */
class LocationRegisteredBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * This is the androidx Toolbar class. A platform android.widget.Toolbar under this id makes
     * construction fail with a cast error.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LocationRegisteredBinding =
            bind(inflater.inflate(R.layout.location_registered, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View): LocationRegisteredBinding = LocationRegisteredBinding(view)
    }
}
