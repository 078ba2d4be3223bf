/*
 * A FrameLayout that runs the generated view binding against its own inflated children, so a
 * layout lacking a child the binding requires fails at inflation.
 */
package jp.co.weltalin.android.yjtop.lifetool2

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import jp.co.weltalin.android.yjtop.databinding.LayoutRichLifetool2Binding

class RichLifetoolView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Binds the inflated children; the binding itself is not kept.
        LayoutRichLifetool2Binding.bind(this)
    }
}
