/*
 * Holds a promotion id and, when invoked, passes it to the view model's callDismissPromotion.
 */
package jp.co.weltalin.android.yjtop.assist

internal class MySchedulePromotionViewAction(
    private val viewModel: AssistViewModel,
    private val id: String
) {

    suspend operator fun invoke() {
        viewModel.callDismissPromotion(id)
    }

}
