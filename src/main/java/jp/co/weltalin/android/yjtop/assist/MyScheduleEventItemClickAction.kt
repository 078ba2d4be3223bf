/*
 * Holds an event item id and passes it to callEventItemClick when invoked.
 */
package jp.co.weltalin.android.yjtop.assist

internal class MyScheduleEventItemClickAction(
    private val viewModel: AssistViewModel,
    private val id: String
) {

    suspend operator fun invoke() {
        viewModel.callEventItemClick(id)
    }

}
