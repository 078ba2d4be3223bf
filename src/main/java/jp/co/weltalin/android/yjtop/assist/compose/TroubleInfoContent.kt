/*
 * Holds the navigation controller so that renderTroubleInfo can draw a given trouble-info entry;
 * the controller is passed under the parameter name navigationIntentController.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable
import navigation.AssistNavigationController
import jp.co.weltalin.shared.data.assisttab.model.AssistTab

internal class TroubleInfoContent(
    private val navigationController: AssistNavigationController,
) {

    @Composable
    fun renderTroubleInfo(troubleInfo: AssistTab.TroubleInfo) {
        TroubleInfoSection(
            troubleInfo = troubleInfo,
            navigationIntentController = navigationController,
        )
    }
}
