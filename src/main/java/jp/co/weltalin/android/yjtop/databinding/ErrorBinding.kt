package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout error (a merge layout: its views go into the parent), written by hand. */
class ErrorBinding private constructor(private val rootView: View) : ViewBinding {

    val message: TextView = rootView.findViewById(R.id.error_message)
    val recoverErrorButton: Button = rootView.findViewById(R.id.error_recover_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ErrorBinding {
            inflater.inflate(R.layout.error, parent, true)
            return ErrorBinding(parent)
        }
    }
}
