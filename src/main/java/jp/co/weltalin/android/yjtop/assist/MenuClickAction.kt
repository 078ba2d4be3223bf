/*
 * Invoking this action only calls the view model's permanentlyHideAssistRemind.
 */
package jp.co.weltalin.android.yjtop.assist

internal class MenuClickAction(
    private val viewModel: AssistViewModel
) {

    suspend operator fun invoke() {
        viewModel.permanentlyHideAssistRemind()
    }

}
