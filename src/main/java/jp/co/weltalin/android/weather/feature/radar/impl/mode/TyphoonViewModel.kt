/*
 * Keeps the typhoon mode's latest map layer set and typhoon detail, plus a scrollable flag. The
 * fetch methods load from the repositories in viewModelScope and push the result, or null on
 * failure, into a one-slot replayed flow. Observers collect changes, while getTimestamp,
 * isLayerSetEmpty and getLatestDetail read the replayed value directly, so they see nothing until
 * a fetch finishes.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository
import jp.co.weltalin.android.weather.core.radar.map.TyphoonLayerSet
import jp.co.weltalin.android.weather.core.radar.typhoon.TyphoonRepository
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo

class TyphoonViewModel(
    private val mapInfoRepository: MapInfoRepository,
    private val typhoonRepository: TyphoonRepository,
) : ViewModel(), RainModeDataSource {

    /**
     * With replay 1, no extra buffer and DROP_OLDEST, tryEmit never suspends, and each emission
     * replaces the single cached value.
     */
    private val layerSetFlow = MutableSharedFlow<TyphoonLayerSet?>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val detailFlow = MutableSharedFlow<TyphoonInfo?>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val scrollableFlow = MutableStateFlow(false)

    override fun failToLoadFlow(): Flow<Boolean> {
        return flowOf(false)
    }

    fun fetchDetail() {
        viewModelScope.launch {
            typhoonRepository.detail()
                .onSuccess { detailFlow.tryEmit(it) }
                .onFailure {
                    AppLogger.i(it)
                    // Emitting null replaces any older detail, so getLatestDetail returns null
                    // after a failed fetch.
                    detailFlow.tryEmit(null)
                }
        }
    }

    fun fetchLayerSet() {
        viewModelScope.launch {
            // Result.map does not catch exceptions, so only a failure from typhoon() reaches
            // onFailure. An exception thrown by TyphoonLayerSet.of propagates.
            mapInfoRepository.typhoon().map(TyphoonLayerSet::of)
                .onSuccess { layerSetFlow.tryEmit(it) }
                .onFailure {
                    AppLogger.i(it)
                    layerSetFlow.tryEmit(null)
                }
        }
    }

    fun getLatestDetail(): TyphoonInfo? {
        // Returns null while the replay cache is still empty before the first fetch.
        return detailFlow.replayCache.firstOrNull()
    }

    fun observeDetail(): Flow<TyphoonInfo?> {
        // Drops a value equal to the previous one, so a refetch that returns the same detail does
        // not notify collectors again.
        return detailFlow.distinctUntilChanged()
    }

    fun getScrollableFlow(): Flow<Boolean> {
        return scrollableFlow
    }

    private fun getLatestLayerSet(): TyphoonLayerSet? {
        return layerSetFlow.replayCache.firstOrNull()
    }

    fun observeLayerSet(): Flow<TyphoonLayerSet?> {
        return layerSetFlow.distinctUntilChanged()
    }

    fun getTimestamp(): Long? {
        return getLatestLayerSet()?.run {
            when {
                // A loaded but empty set falls back to the current time. When no set has been
                // loaded, the result is null.
                items().isEmpty() -> System.currentTimeMillis()
                else -> timestamp()
            }
        }
    }

    fun isLayerSetEmpty(): Boolean {
        // True both before anything is loaded and when the loaded set has no items.
        return getLatestLayerSet()?.items().isNullOrEmpty()
    }

    fun setScrollable(scrollable: Boolean) {
        scrollableFlow.tryEmit(scrollable)
    }

    /**
     * レイヤーID
     */
    var layerId = ""
}
