/*
 * Holds a schedule item URL and passes it to callRecordUrl when invoked.
 */
package jp.co.weltalin.android.yjtop.assist

internal class MyScheduleScheduleItemClickAction(
    private val viewModel: AssistViewModel,
    private val url: String
) {

    suspend operator fun invoke() {
        viewModel.callRecordUrl(url)
    }

}
