package jp.co.weltalin.android.voice.ui

import android.view.View

/** One line row of the karaoke hint list. */
internal class KaraokeLine(val rootView: View)
