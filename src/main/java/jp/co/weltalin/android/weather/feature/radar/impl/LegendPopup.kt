package jp.co.weltalin.android.weather.feature.radar.impl

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.DrawableRes

/**
 * The legend of the layer on show, large, over the map; a tap outside closes it. It opens when
 * its items are given.
 */
internal class LegendPopup(private val activity: Activity) : PopupWindow(
    LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL },
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true,
) {
    fun setItems(@DrawableRes items: List<Int>) {
        val list = contentView as LinearLayout
        list.removeAllViews()
        items.forEach { item ->
            list.addView(ImageView(activity).apply { setImageResource(item) })
        }
        showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
    }
}
