/*
 * Renders one promotion at a time, passing the event listener's index-selection and dismissal
 * handlers and a click action supplied by the caller into the promotion content.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable
import navigation.AssistNavigationController
import jp.co.weltalin.android.yjtop.assist.AssistEventListener
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion

internal class PromotionItemContent(
    private val navigationController: AssistNavigationController,
    private val eventListener: AssistEventListener,
    private val onClick: () -> Unit,
) {

    @Composable
    fun renderPromotion(assistPromotion: AssistPromotion) {
        // These method references bind to the listener held at construction, so index changes
        // reach selectIndex and close clicks reach dismissPromotion on that same instance.
        PromotionContent(
            promotion = assistPromotion,
            navigationController = navigationController,
            onNotifyIndexChange = eventListener::selectIndex,
            onCloseClick = eventListener::dismissPromotion,
            onClick = onClick
        )
    }
}
