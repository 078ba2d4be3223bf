/*
 * Reports whether the last recorded page size is below BookmarkRecoveryService.MAX_LIMIT.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.functions.BooleanSupplier
import kotlin.jvm.internal.Ref

internal class HasRemainingCapacity(private val pageSize: Ref.IntRef) : BooleanSupplier {
    override fun getAsBoolean(): Boolean {
        // A page exactly MAX_LIMIT long gives false.
        return pageSize.element < BookmarkRecoveryService.MAX_LIMIT
    }
}
