package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.ui.unit.dp

/** The quick info panels' sizes. */
object QuickInfoPanelSize {
    /** The widest a panel's content grows; a wider panel centres it. */
    val maxContentWidth = 208.dp
}
