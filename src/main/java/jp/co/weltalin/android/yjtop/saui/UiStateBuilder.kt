package jp.co.weltalin.android.yjtop.saui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Maps [flow] with [transform] into a StateFlow shared in the view model scope,
 * starting from the transformed current value.
 */
fun <T1, R> ViewModel.buildUiState(flow: StateFlow<T1>, transform: T1.() -> R) =
    object : Flow<R> {
        // Restarts on resubscription; StateFlow replays its current value, so transform runs on it
        // again.
        override suspend fun collect(collector: FlowCollector<R>) {
            // StateFlow.collect never returns; cancellation ends it five seconds after the last
            // subscriber.
            val emitted = flow.collect(UiStateMapCollector(collector, transform))
            return emitted
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000L),
        initialValue = transform(flow.value)
    )
