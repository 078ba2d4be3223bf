/*
 * Holds a promotion id and passes it to callPromotionClose when invoked.
 */
package jp.co.weltalin.android.yjtop.assist

internal class MySchedulePromotionCloseAction(
    private val viewModel: AssistViewModel,
    private val id: String
) {

    suspend operator fun invoke() {
        viewModel.callPromotionClose(id)
    }

}
