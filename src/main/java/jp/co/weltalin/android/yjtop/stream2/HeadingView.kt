/*
 * Draws a stream heading made of a text view and a border line, both found by id after XML
 * inflation. Text size is a font-size scale applied to a base dimension.
 */
package jp.co.weltalin.android.yjtop.stream2

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

class HeadingView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Set only in onFinishInflate, so calling a setter on an instance that was not inflated from
     * XML throws UninitializedPropertyAccessException.
     */
    private lateinit var textView: TextView
    private lateinit var border: View

    override fun onFinishInflate() {
        super.onFinishInflate()

        textView = findViewById(R.id.headline_text)
        border = findViewById(R.id.headline_border)
    }

    fun setText(text: String) {
        textView.text = text
    }

    /**
     * true hides the border (top or first heading), false shows it.
     */
    fun setBorderVisible(topOrFirst: Boolean) {
        border.visibility = if (topOrFirst) View.GONE else View.VISIBLE
    }

    fun setTextSizeForType(type: FontSizeType, isTablet: Boolean) {
        val default = textView.resources.getDimension(R.dimen.heading_text_size)
        // getDimension already returns pixels, so the size is set in PX to avoid scaling twice,
        // e.g. base 16px × scale 1.25 gives 20px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, type.getScale(isTablet) * default)
    }
}
