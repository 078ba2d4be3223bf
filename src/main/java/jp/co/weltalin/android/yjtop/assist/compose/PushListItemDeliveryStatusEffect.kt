/*
 * Sends a view analytics event that describes the delivery status of one assist list item. invoke
 * opens a view through the given AssistLogger and enters the DeliveryLinkedStatus analytics scope.
 * It then maps the item's data-model status onto the analytics Type enum and writes that value to
 * the matching carrier's parameters.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AnalyticsScope
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.shared.analytics.link.feature.DeliveryLinkedScope
import jp.co.weltalin.shared.analytics.link.feature.DeliveryLinkedStatus
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus as DeliveryLinkedStatusModel

/**
 * Holds the logger and item given at construction; nothing is logged until invoke is called, and
 * each call makes a new logger.view call.
 */
class PushListItemDeliveryStatusEffect(
    private val logger: AssistLogger,
    private val pushListItem: AssistItem,
) {
    fun invoke() {
        logger.view {
            trackDeliveryStatus(
                pushListItem = pushListItem,
                analyticsScope = this
            )
        }
    }

    private fun trackDeliveryStatus(pushListItem: AssistItem, analyticsScope: AnalyticsScope) {
        analyticsScope.scope(DeliveryLinkedStatus) {
            sendDeliveryStatusEvents(pushListItem, this)
        }
    }

    // Yamato and Sagawa statuses are reported through separate carrier-specific parameters
    private fun sendDeliveryStatusEvents(pushListItem: AssistItem, scope: DeliveryLinkedScope) {
        // The item must be an AssistItem.DeliveryItem; any other kind throws ClassCastException
        // here. Because this is a when statement, a status that is not listed writes nothing
        // inside the scope.
        when ((pushListItem as AssistItem.DeliveryItem).status) {
            DeliveryLinkedStatusModel.YAMATO_EXPIRED -> {
                // Expired maps to AFTER_EXP and near-expired maps to BEFORE_EXP, and one value
                // fills both parameters of that carrier. For example, SAGAWA_NEAR_EXPIRED sets
                // both sagawaStatus and sagawaType to BEFORE_EXP.
                val type = DeliveryLinkedStatus.Type.AFTER_EXP
                scope.yamatoStatus(type)
                scope.yamatoType(type)
            }

            DeliveryLinkedStatusModel.YAMATO_NEAR_EXPIRED -> {
                val type = DeliveryLinkedStatus.Type.BEFORE_EXP
                scope.yamatoStatus(type)
                scope.yamatoType(type)
            }

            DeliveryLinkedStatusModel.SAGAWA_EXPIRED -> {
                val type = DeliveryLinkedStatus.Type.AFTER_EXP
                scope.sagawaStatus(type)
                scope.sagawaType(type)
            }

            DeliveryLinkedStatusModel.SAGAWA_NEAR_EXPIRED -> {
                val type = DeliveryLinkedStatus.Type.BEFORE_EXP
                scope.sagawaStatus(type)
                scope.sagawaType(type)
            }
        }
    }
}
