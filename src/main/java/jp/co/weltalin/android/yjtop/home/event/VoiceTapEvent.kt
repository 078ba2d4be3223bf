package jp.co.weltalin.android.yjtop.home.event

/** Posted when a feed page's voice button is tapped: the home opens the voice search. */
object VoiceTapEvent
