// Written by hand in place of the generated view binding of layout/rainband_message.xml (the linear rain band notice over the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Gives typed access to the rain band notice's message text and close button, plus its
 * LinearLayout root.
 */
class RainbandMessageBinding private constructor(
    private val rootView: LinearLayout,
    val message: TextView,
    val closeButton: ImageButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With a parent but attachToParent false, parent only supplies layout parameters and the
         * caller adds the view later. With true, the view just appended, the parent's last child,
         * is bound.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RainbandMessageBinding =
            bind(inflater.inflate(R.layout.rainband_message, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The root must be a LinearLayout holding views with the ids message and close_button, of
         * the classes shown.
         */
        @JvmStatic
        fun bind(view: View): RainbandMessageBinding =
            RainbandMessageBinding(
                view as LinearLayout,
                view.findViewById(R.id.message),
                view.findViewById(R.id.close_button),
            )
    }
}
