/*
 * Handles a click on the notice remind by calling permanentlyHideAssistRemind and suspending until
 * it finishes.
 */
package jp.co.weltalin.android.yjtop.assist

internal suspend fun AssistViewModel.onNoticeRemindClick() = permanentlyHideAssistRemind()
