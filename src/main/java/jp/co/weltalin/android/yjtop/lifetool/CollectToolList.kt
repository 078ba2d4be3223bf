/*
 * Collects the flow and passes each emitted value to a CollectedListFlowCollector bound to the
 * fragment.
 */
package jp.co.weltalin.android.yjtop.lifetool

import kotlinx.coroutines.flow.Flow

internal suspend fun <T : Any> Flow<T>.collectToolList(fragment: LifetoolFragment) {
    this.collect(collector = CollectedListFlowCollector(fragment))
}
