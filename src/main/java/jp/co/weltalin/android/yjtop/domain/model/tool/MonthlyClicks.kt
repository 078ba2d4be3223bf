/*
 * Pairs a month with its click count; incrementing returns a copy that stops at MAX_CLICK_COUNT.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

data class MonthlyClicks(val month: Int, val clickCount: Int) {

    fun incrementClickCount(): MonthlyClicks =
            if (clickCount < MAX_CLICK_COUNT) copy(clickCount = clickCount + 1) else this

}
