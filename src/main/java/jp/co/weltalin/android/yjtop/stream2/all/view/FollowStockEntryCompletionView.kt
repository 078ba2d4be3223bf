/*
 * Binds the completion layout once inflation finishes, then hands its text view to an
 * AccessibilityTextHelper that sets the text size from a dimension resource.
 */
package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.weltalin.android.yjtop.common.ui.AccessibilityTextHelper

import jp.co.weltalin.android.yjtop.databinding.FollowStockEntryCompletionBinding

class FollowStockEntryCompletionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: FollowStockEntryCompletionBinding

    private val accessibilityHelper = AccessibilityTextHelper()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The binding must exist before the next line reads the completion text view from it.
        binding = FollowStockEntryCompletionBinding.bind(this)
        // Applies a dimension resource to the completion text
        accessibilityHelper.applyTextSize(2131166806, binding.followStockCompletionText)
    }
}
