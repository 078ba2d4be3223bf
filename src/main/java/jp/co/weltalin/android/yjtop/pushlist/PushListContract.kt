package jp.co.weltalin.android.yjtop.pushlist

import jp.co.weltalin.android.yjtop.domain.pushlist.PushListState
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

/** The notification list screen as its presenter drives it. */
interface PushListView {
    fun showState(state: PushListState)

    /** A load ended (with data or an error). */
    fun onLoadFinished()
}

/** The notification list's presenter: loads the sources into [adapter]. */
interface PushListContract {
    val adapter: PushListAdapter

    fun trackScreen(provider: ScreenProvider<*>)

    fun saveCloseTime(closeTime: Long)

    fun fetchList()

    fun onDestroy()
}

/** A source of the list: its value, no value (it failed or has none), or not asked for. */
sealed class Optional<out T> {
    open val value: T? get() = null

    fun getOrNull(): T? = value

    data class Present<out T>(override val value: T) : Optional<T>()

    object Empty : Optional<Nothing>()

    object Unavailable : Optional<Nothing>()
}
