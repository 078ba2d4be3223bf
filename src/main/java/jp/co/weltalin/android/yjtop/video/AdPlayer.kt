package jp.co.weltalin.android.yjtop.video

import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ymlv.player.PlayerConfig
import jp.co.weltalin.android.ymlv.player.VideoInfo

/**
 * The player of one video ad: its ad, the video it was prepared with and its state. It decodes and
 * draws nothing (the video engine is not rebuilt); an auto-play player starts once prepared.
 */
open class AdPlayer(val adData: YdnAdData, val config: PlayerConfig) {

    enum class State { IDLE, PREPARED, PLAYING, STOPPED, RELEASED }

    var state = State.IDLE
        private set

    var videoInfo: VideoInfo? = null
        private set

    fun prepare(info: VideoInfo) {
        if (state == State.RELEASED) return
        videoInfo = info
        state = State.PREPARED
        if (config.autoPlay) play()
    }

    fun play() {
        if (state == State.PREPARED || state == State.STOPPED) state = State.PLAYING
    }

    fun stop() {
        if (state == State.PLAYING) state = State.STOPPED
    }

    fun release() {
        state = State.RELEASED
    }
}
