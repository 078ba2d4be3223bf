package jp.co.weltalin.android.voice.ui.karaoke

/** A karaoke hint with the line being read. */
class KaraokeHintViewModel(val hint: KaraokeHint, var currentLine: Int = 0)
