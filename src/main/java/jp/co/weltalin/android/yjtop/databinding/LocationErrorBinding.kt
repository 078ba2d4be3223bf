/*
 * Inflates the location permission error layout with no parent and resolves its icon, title,
 * message and positive button at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout location_error (the location permission error dialog), written by hand. */
class LocationErrorBinding private constructor(private val rootView: View) : ViewBinding {

    val icon: ImageView = rootView.findViewById(R.id.icon)
    val title: TextView = rootView.findViewById(R.id.title)
    val message: TextView = rootView.findViewById(R.id.message)
    val positiveButton: Button = rootView.findViewById(R.id.positive_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LocationErrorBinding =
            LocationErrorBinding(inflater.inflate(R.layout.location_error, null, false))
    }
}
