package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.kisekae.KisekaeLoadedEvent

/** The home's events that [ExtraContentsPresenter] follows while the home is shown (EventBus). */
interface ExtraContentsContract {
    fun onEvent(event: RefreshEvent?)
    fun onEvent(event: LoadEventMessage)
    fun onEvent(event: LoadEvent)
    fun onEvent(event: KisekaeLoadedEvent)
}
