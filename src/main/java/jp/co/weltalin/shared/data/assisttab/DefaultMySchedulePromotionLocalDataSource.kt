/*
 * Keeps an in-memory promotion that overrides the stored one until syncPromotion writes it through
 * MyScheduleLocalDataSource and clears it. A null in memory means "use the stored value".
 */
package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.datastore.api.model.MySchedulePromotion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

internal class DefaultMySchedulePromotionLocalDataSource(
    private val myScheduleLocalDataSource: MyScheduleLocalDataSource,
) : MySchedulePromotionLocalDataSource {
    /**
     * A non-null value is a pending promotion that has not yet been persisted. Null hands display
     * back to the stored promotion.
     */
    val promotionStateFlow: MutableStateFlow<MySchedulePromotion?> = MutableStateFlow(null)

    override val displayedPromotionFlow: Flow<MySchedulePromotion?> =
        combine(
            promotionStateFlow,
            myScheduleLocalDataSource.promotionFlow,
        ) { promotionState, promotion ->
            val id = promotionState ?: promotion
            // Seed the in-memory state with the stored promotion when it is still empty.
            if (promotionState == null) {
                // This emit feeds back into the same combine. StateFlow ignores a value equal to
                // its current one, so a null stored promotion does not cause another emission.
                promotionStateFlow.emit(promotion)
            }
            id
        }

    /**
     * Reads one snapshot, preferring the in-memory value, and only reads the DataStore flow when
     * memory holds null.
     */
    override suspend fun fetchPromotion(): MySchedulePromotion? =
        promotionStateFlow.first() ?: myScheduleLocalDataSource.promotionFlow.first()

    override suspend fun emitPromotion(mySchedulePromotion: MySchedulePromotion?) {
        promotionStateFlow.emit(mySchedulePromotion)
    }

    override suspend fun syncPromotion(
        preProcessCache: (MySchedulePromotion) -> MySchedulePromotion,
    ) {
        // With nothing pending, it returns without writing anything.
        val promotion = promotionStateFlow.first() ?: return
        val cache = preProcessCache(promotion)
        myScheduleLocalDataSource.updatePromotion(cache)
        // Clearing memory after the write makes displayedPromotionFlow fall back to the newly
        // stored cache, which then seeds memory again.
        promotionStateFlow.emit(null)
    }
}
