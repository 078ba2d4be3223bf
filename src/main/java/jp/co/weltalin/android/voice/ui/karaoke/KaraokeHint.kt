package jp.co.weltalin.android.voice.ui.karaoke

/** Lines the user may read aloud ("karaoke" hints). */
class KaraokeHint(val lines: List<String>)
