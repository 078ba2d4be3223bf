/*
 * Applies each emitted value to the fragment: it sets the fab's visibility, submits the list to
 * the adapter, and then notifies the presenter.
 */
package jp.co.weltalin.android.yjtop.lifetool

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class CollectedListFlowCollector<T : Any>(
    private val fragment: LifetoolFragment,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws if an emitted value is not a List.
        val items = (value as List<*>)

        fragment.getViewBindingOf().fab.isVisible = items.isNotEmpty()

        // When the adapter is null the list is skipped, but onToolsUpdated still runs.
        fragment.getHomeNoticeAdapterOf()?.submitList(items)

        fragment.getPresenterOf().onToolsUpdated()
    }
}
