/*
 * Shows a skeleton placeholder drawable as the background and redraws it stretched to the view's
 * full width, with its height scaled by the same ratio to keep the drawable's proportions.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import jp.co.weltalin.android.yjtop.R

class SkeletonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    init {
        background =
            AppCompatResources.getDrawable(context, R.drawable.common_skeleton_default_01)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        background?.let {
            val renderWidth = width.toFloat()
            val originalWidth = it.intrinsicWidth
            // For a 720 px wide view and a 360×100 drawable, the ratio is 2 and the drawn height
            // is 200.
            val ratio = renderWidth / originalWidth
            val renderHeight: Int = (it.intrinsicHeight * ratio).toInt()
            it.setBounds(0, 0, renderWidth.toInt(), renderHeight)
            it.draw(canvas)
        }
    }

    /**
     * The new background is scaled in draw() the same way as the default.
     */
    fun setImage(resId: Int) {
        this.setBackgroundResource(resId)
    }
}
