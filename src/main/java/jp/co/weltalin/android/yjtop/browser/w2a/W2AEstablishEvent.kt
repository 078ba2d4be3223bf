package jp.co.weltalin.android.yjtop.browser.w2a

import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/** Where a tap on the balloon goes: a stream tab of home, or a page in the browser. */
sealed class W2AEstablishEvent {
    data class OpenCategory(val category: StreamCategory) : W2AEstablishEvent()
    data class OpenUrl(val url: String) : W2AEstablishEvent()
}
