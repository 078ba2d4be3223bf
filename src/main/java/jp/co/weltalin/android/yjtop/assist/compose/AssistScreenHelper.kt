/*
 * Decides which optional assist-screen sections appear from an AssistUiState, and shows composable
 * content only for the sections that qualify. Three private checks cover a promotion reminder, a
 * notification appeal and trouble info. isAnyEligible combines all three, and each Show composable
 * calls one check before handing its non-null value to the content lambda. The appeal gives way to
 * the reminder, so the two never show together.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable
import jp.co.weltalin.android.yjtop.assist.AssistUiState
import jp.co.weltalin.android.yjtop.assist.LoginResult
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.shared.data.assisttab.model.AssistTab

class AssistScreenHelper {

    companion object {
        private fun isNoticeRemindEligible(
            uiState: AssistUiState
        ): Boolean {
            return uiState.promotion != null && uiState.isPromotionViewed
        }

        private fun hasAssistTab(
            uiState: AssistUiState
        ): Boolean {
            return uiState.troubleInfo != null
        }

        private fun isNotificationAppealEligible(
            uiState: AssistUiState
        ): Boolean {
            return when {
                // The reminder wins over the appeal. For example, a viewed promotion with
                // notifications disabled returns false here.
                isNoticeRemindEligible(uiState) -> false
                uiState.isNotificationDisabled -> true
                else -> false
            }
        }

        fun isAnyEligible(
            uiState: AssistUiState
        ): Boolean {
            // True when at least one of the three Show composables would emit content.
            return isNoticeRemindEligible(uiState) ||
                isNotificationAppealEligible(uiState) ||
                hasAssistTab(uiState)
        }

        fun isLoggedIn(
          loginResult: LoginResult.LoggedInResult?,
        ) = loginResult != null

        @Composable
        fun ShowContentIfNoticeRemindEligible(
          uiState: AssistUiState,
          content: @Composable (assistScreenPromotion: AssistPromotion) -> Unit

        ) {
          if (isNoticeRemindEligible(uiState)) {
            // The let passes content a non-null promotion, because the earlier check does not
            // narrow the property's type.
            uiState.promotion?.let {
              content(it)
            }
          }
        }

        @Composable
        fun ShowContentIfNotificationAppealEligible(
          uiState: AssistUiState,
          content: @Composable () -> Unit
        ) {
            if (isNotificationAppealEligible(uiState)) content()
        }

        @Composable
        fun ShowContentIfNoticeAppealDeliveryEligible(
          uiState: AssistUiState,
          content: @Composable (assistTab: AssistTab.TroubleInfo) -> Unit
        ) {
            if (hasAssistTab(uiState)) {
                uiState.troubleInfo?.let {
                  content(it)
                }
            }
        }
    }
}
