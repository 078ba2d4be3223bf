/*
 * Wraps a delivery linked status so that invoking the action later asks the view model to close
 * it.
 */
package jp.co.weltalin.android.yjtop.assist

import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus

internal class CloseDeliveryLinkedStatusAction(
    private val viewModel: AssistViewModel,
    private val deliveryLinkedStatus: DeliveryLinkedStatus
) {

    suspend operator fun invoke() {
        viewModel.callCloseDeliveryLinkedStatus(deliveryLinkedStatus)
    }

}
