package jp.co.weltalin.android.yjtop.localemg

import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent

/** Which other parts of the home are shown: the card keeps a bottom margin while another part follows it. */
class LocalEmgSettings {

    private val shown = mutableSetOf<ViewVisibilityEvent.View>()

    fun update(view: ViewVisibilityEvent.View, visible: Boolean) {
        if (visible) shown.add(view) else shown.remove(view)
    }

    fun isMarginNeeded(): Boolean = shown.any { it != ViewVisibilityEvent.View.LOCAL_EMG }
}
