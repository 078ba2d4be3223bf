package jp.co.weltalin.android.yjvoice2.recognizer.upstream

/** How recording treats other audio: withPlay lets it keep playing, exclusive asks it to stop. */
enum class AudioFocusMode {
    withPlay,
    exclusive,
}
