/*
 * Loads map info from a repository and exposes it as flows. Each fetch result, or null on failure,
 * goes into a single-slot replay flow. Other methods read or observe that slot.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.AppLogger
import mapinfo.MapInfo
import mapinfo.MapInfoRepository

class SnowCoverViewModel(
    private val mapInfoRepository: MapInfoRepository,
) : ViewModel(),
    SnowCoverContract {
    /**
     * Replay 1 keeps only the latest result, which getLatestInfo reads. With DROP_OLDEST, tryEmit
     * always succeeds.
     */
    private val events: MutableSharedFlow<MapInfo?> = MutableSharedFlow(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Starts as false before any fetch finishes and becomes true only while the stored result is a
     * null from a failed fetch.
     */
    private val hasData: StateFlow<Boolean> = events.map { it == null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override fun observeEmpty(): Flow<Boolean> = hasData

    fun fetchLayerSet() {
        viewModelScope.launch {
            mapInfoRepository.fetchInfo()
                .onFailure {
                    AppLogger.error(it)
                    events.tryEmit(null)
                }
                .onSuccess {
                    events.tryEmit(it)
                }
        }
    }

    /**
     * An empty replay cache (no fetch finished yet) and a stored null both return null.
     */
    private fun getLatestInfo(): MapInfo? = events.replayCache.firstOrNull()

    fun ensureLayerSet() {
        // This also refetches after a failure, because failure stores null.
        if (getLatestInfo() == null) {
            fetchLayerSet()
        }
    }

    /**
     * Equal consecutive results are not re-emitted to collectors.
     */
    fun observeInfo(): Flow<MapInfo?> = events.distinctUntilChanged()

    fun getLatestTimestamp(): Long? = getLatestInfo()?.timestamp
}
