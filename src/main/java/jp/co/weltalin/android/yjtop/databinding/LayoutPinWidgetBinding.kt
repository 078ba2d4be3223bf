/*
 * Inflates the pin widget layout and resolves its negative and positive buttons at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout layout_pin_widget, written by hand. */
class LayoutPinWidgetBinding private constructor(private val rootView: View) : ViewBinding {

    val negativeButton: View = rootView.findViewById(R.id.negative_button)
    val positiveButton: View = rootView.findViewById(R.id.positive_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPinWidgetBinding =
            LayoutPinWidgetBinding(inflater.inflate(R.layout.layout_pin_widget, null, false))
    }
}
