package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The ad row's badge: its text and the type the ad gives it. */
class YDNBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    var type: String? = null
}
