package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable
import jp.co.weltalin.android.yjtop.assist.LoginResult
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.shared.data.assisttab.model.AssistTab

class AssistScreenHelper {

    companion object {
        private fun isNoticeRemindEligible(
            uiState: LoginResult
        ): Boolean {
            // A promotion alone is not enough; it must also be enabled.
            return uiState.promotion != null && uiState.isPromotionEnabled
        }

        private fun hasAssistTab(
            uiState: LoginResult
        ): Boolean {
            return uiState.assistTab != null
        }

        private fun isNotificationAppealEligible(
            uiState: LoginResult
        ): Boolean {
            return when {
                // Reminder eligibility takes precedence, so the appeal and the reminder are never
                // both eligible for the same state.
                isNoticeRemindEligible(uiState) -> false
                uiState.isNotificationAppeal -> true
                else -> false
            }
        }

        fun isAnyEligible(
            uiState: LoginResult
        ): Boolean {
            return isNoticeRemindEligible(uiState) ||
                isNotificationAppealEligible(uiState) ||
                hasAssistTab(uiState)
        }

        fun isLoggedIn(
          loginResult: LoginResult.LoggedInResult?,
        ) = loginResult != null

        // Sums the slots taken: one for any eligible notice, one when logged in,
        // two fixed, and two on a first visit (one otherwise).
        fun computeEligibilityScore(
          uiState: LoginResult
        ): Int {
          val isEligible = if (isAnyEligible(uiState)) 1 else 0
          val isLoggedIn = if (isLoggedIn(uiState.login)) 1 else 0
          val isFirstVisit = if (uiState.isFirstVisit) 2 else 1
          // Ranges from 3 to 6; for example, eligible, logged in and on a first visit gives 1 + 1
          // + 2 + 2 = 6, while none of these gives 0 + 0 + 2 + 1 = 3.
          return isEligible + isLoggedIn + 2 + isFirstVisit
        }

        @Composable
        fun ShowContentIfNoticeRemindEligible(
          uiState: LoginResult,
          content: @Composable (assistScreenPromotion: AssistPromotion) -> Unit

        ) {
          if (isNoticeRemindEligible(uiState)) {
            // The eligibility check sits in another function, so promotion is not smart-cast here
            // and must be unwrapped again.
            uiState.promotion?.let {
              content(it)
            }
          }
        }

        @Composable
        fun ShowContentIfNotificationAppealEligible(
          uiState: LoginResult,
          content: @Composable () -> Unit
        ) {
            if (isNotificationAppealEligible(uiState)) content()
        }

        @Composable
        fun ShowContentIfNoticeAppealDeliveryEligible(
          uiState: LoginResult,
          content: @Composable (assistTab: AssistTab.NoticeAppeal) -> Unit
        ) {
            if (hasAssistTab(uiState)) {
                // The assist tab is unwrapped again for the same reason as the promotion above.
                uiState.assistTab?.let {
                  content(it)
                }
            }
        }
    }
}
