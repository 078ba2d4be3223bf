/*
 * Loads the lightning layer set from the repository and tracks a sheet offset, mapping each offset
 * to the frame time of its matching layer entry. Each fetch emits its result, or null on failure,
 * into a one-slot replayed flow that also serves as the cache. One derived stream pairs time and
 * offset whenever the layer set or offset changes; the other, exposed through RainModeDataSource,
 * reacts only to offset changes.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository

internal class LightningViewModel(
    private val mapInfoRepository: MapInfoRepository
) : ViewModel(), RainModeDataSource {

    /**
     * With one replayed slot and DROP_OLDEST, tryEmit always succeeds and replaces the cached
     * value.
     */
    private val layerSetFlow = MutableSharedFlow<LayerSet?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Starts false, so there is no failure before the first fetch; it becomes true only when a
     * failed fetch emits null.
     */
    private val hasNoLayerSet: StateFlow<Boolean> =
        getLayerSetChanges()
            .map { it == null }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = false
            )

    private val sheetOffset = MutableStateFlow(0)

    private val sheetTimeAndOffset = combine(
        getLayerSetChanges(),
        getSheetOffsetFlow()
    ) { layerSet, offset ->
        if (layerSet == null) return@combine null
        // Null when findEntry has no entry for the offset; otherwise, offset 3 yields (that
        // entry's frameTime, 3).
        layerSet.findEntry(offset)?.frameTime?.to(offset)
    }.distinctUntilChanged().shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Reads the cached set only on offset changes, so a newly loaded set does not re-emit; with
     * replay 0, late collectors wait for the next offset change.
     */
    private val offsetTimeAndOffset = getSheetOffsetFlow().map { offset ->
        getCachedLayerSet()?.findEntry(offset)?.frameTime?.to(offset)
    }.distinctUntilChanged().shareIn(viewModelScope, SharingStarted.Eagerly, 0)

    override fun timeFlow(): Flow<Pair<Long, Int>?> = offsetTimeAndOffset

    override fun failToLoadFlow(): Flow<Boolean> = hasNoLayerSet

    fun fetchLayerSet() {
        viewModelScope.launch {
            mapInfoRepository.lightning().map { LayerSet.of(it.observation, it.layers) }.fold(
                onSuccess = layerSetFlow::tryEmit,
                onFailure = {
                    AppLogger.i(it)
                    layerSetFlow.tryEmit(null)
                }
            )
        }
    }

    fun fetchLayerSetIfNeeded() {
        // The cache is also null after a failed fetch, so this call retries as well as loads the
        // first time.
        if (getCachedLayerSet() == null) {
            fetchLayerSet()
        }
    }

    fun getCachedLayerSet(): LayerSet? =
        layerSetFlow.replayCache.firstOrNull()

    fun getLayerSetChanges(): Flow<LayerSet?> =
        layerSetFlow.distinctUntilChanged()

    fun getSheetTime(): Long? = sheetTimeAndOffset.replayCache.firstOrNull()?.first

    fun getSheetOffset(): Int = sheetOffset.value

    fun getSheetOffsetFlow() : Flow<Int> {
        return sheetOffset
    }

    fun getSheetTimeAndOffsetFlow(): Flow<Pair<Long, Int>?> {
        return sheetTimeAndOffset
    }

    fun updateSheetOffset(newOffsetValue: Int) {
        // An equal offset causes no emission, because the state flow skips duplicates.
        sheetOffset.tryEmit(newOffsetValue)
    }

}
