/*
 * Holds the rain/snow radar state: the fetched LayerSet, the selected offset and a status message,
 * all exposed as flows. fetchLayerSet loads data from the repository and pushes either a LayerSet
 * or null into a replayed shared flow. Derived flows turn that value into a no-layer flag and into
 * offset-to-frame-time pairs through LayerSet.findEntry. timeAndOffsetFlow reacts to both layer
 * and offset changes. timeFlow reacts only to offset changes and reads whichever layer set is
 * latest at that moment. The synchronous getters read replay caches, so they return null until a
 * value has been emitted.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.feature.radar.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository

/**
 * 雨雪モードに関係するViewModel
 */
class RainSnowViewModel(
    application: Application,
    private val mapInfoRepository: MapInfoRepository,
) : AndroidViewModel(application),
    RainModeDataSource {
    private val noDataMessage = application.getString(R.string.rain_snow_no_data_message)

    /**
     * replay = 1 with DROP_OLDEST keeps only the newest LayerSet or null, so tryEmit never fails
     * and getLatestLayerSet can read it from replayCache.
     */
    private val layerSetEvents =
        MutableSharedFlow<LayerSet?>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * Starts eagerly with false, so the flag reports no failure before any fetch and becomes true
     * once null is published.
     */
    private val noLayerStateFlow: StateFlow<Boolean> =
        layerSetFlow()
            .map { it == null }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val messageFlow = MutableStateFlow("")
    /**
     * The offset starts at 0, and StateFlow ignores equal values, so setting the same offset again
     * emits nothing.
     */
    private val offsetFlow = MutableStateFlow(0)

    /**
     * Replay 1 lets getCurrentTime read the last pair. The pair is null when there is no layer set
     * or no entry for the offset; for example, offset 3 whose entry has frameTime T gives (T, 3).
     */
    private val timeAndOffsetFlow: SharedFlow<Pair<Long, Int>?> =
        combine(layerSetFlow(), offsetFlow()) { layerSet, offset ->
            layerSet?.findEntry(offset)?.let { it.frameTime to offset }
        }.distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    // オフセットの変更時のみ、最新のLayerSetから時刻を求めて発行する
    private val timeForOffsetFlow: SharedFlow<Pair<Long, Int>?> =
        offsetFlow()
            .map { offset ->
                getLatestLayerSet()?.findEntry(offset)?.let { it.frameTime to offset }
            }.distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * データ未取得時などに表示するメッセージ
     */
    override fun messageFlow(): Flow<String> = messageFlow

    /**
     * 時刻とオフセットのペア, pair.first: 時刻, second: オフセット
     */
    override fun timeFlow(): Flow<Pair<Long, Int>?> = timeForOffsetFlow

    /**
     * LayerSetが無い状態かどうか
     */
    override fun failToLoadFlow(): Flow<Boolean> = noLayerStateFlow

    /**
     * レーヤー情報のフェッチ
     */
    fun fetchLayerSet() {
        viewModelScope.launch {
            mapInfoRepository.rainSnow().map { LayerSet.of(it.observation, it.layers) }
                .onSuccess {
                    // An empty list counts as no data: null is published, which turns
                    // failToLoadFlow true, and the no-data message is shown.
                    if (it.list.isNotEmpty()) {
                        layerSetEvents.tryEmit(it)
                        messageFlow.tryEmit("")
                    } else {
                        layerSetEvents.tryEmit(null)
                        messageFlow.tryEmit(noDataMessage)
                    }
                }.onFailure {
                    // A failure also publishes null, but the message stays empty, unlike the
                    // empty-list case.
                    AppLogger.error(it)
                    layerSetEvents.tryEmit(null)
                    messageFlow.tryEmit("")
                }
        }
    }

    /**
     * LayerSetが未取得の場合のみフェッチ
     */
    fun fetchLayerSetIfNeeded() {
        // A fetch happens when the cache is empty or holds null, so an earlier null result leads
        // to another fetch.
        getLatestLayerSet() ?: fetchLayerSet()
    }

    /**
     * 最新のLayerSetを返す
     */
    fun getLatestLayerSet(): LayerSet? = layerSetEvents.replayCache.firstOrNull()

    /**
     * LayerSetの発行を検知するFlow
     */
    fun layerSetFlow(): Flow<LayerSet?> = layerSetEvents.distinctUntilChanged()

    /**
     * 現在の時刻を取得
     */
    fun getCurrentTime(): Long? = timeAndOffsetFlow.replayCache.firstOrNull()?.first

    /**
     * 現在のオフセットを取得
     */
    fun getOffset(): Int = offsetFlow.value

    /**
     * オフセット値のFlow
     */
    fun offsetFlow(): Flow<Int> = offsetFlow

    /**
     * 時刻と対応するオフセット値のFlow
     */
    fun timeAndOffsetFlow(): Flow<Pair<Long, Int>?> = timeAndOffsetFlow

    /**
     * オフセット値を更新
     * @param offset 新しいオフセット値
     */
    fun setOffset(offset: Int) {
        // tryEmit on a MutableStateFlow always succeeds; a new offset drives both time flows.
        offsetFlow.tryEmit(offset)
    }
}
