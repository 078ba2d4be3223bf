/*
 * Plain JUnit tests, without Robolectric, of PushListState. resolveState is called with an empty
 * push list and null for its last four inputs, while only the new-info and the calendar vary.
 * fromThrowable is checked for two network exceptions.
 */
package jp.co.weltalin.android.yjtop.domain.pushlist

import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PushList
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class PushListStateTest {

    private val noPushes = PushList(0, 0, emptyList(), null)
    private val noEvents = CalendarEventList(emptyList(), 0L, false)

    private fun state(newInfo: NotificationNewInfo, calendar: CalendarEventList = noEvents) =
        PushListState.resolveState(noPushes, calendar, newInfo, NotificationTroubleInfo(), null, null, null, null)

    @Test
    fun theListIsEmptyOnlyWhenEverySourceIsEmptyAndAnUnknownHostIsANetworkError() {
        // With every source empty, the state is EMPTY.
        assertEquals(PushListState.EMPTY, state(NotificationNewInfo()))
        // A title on the new-info alone is enough to give a LIST.
        assertEquals(PushListState.LIST, state(NotificationNewInfo(title = "New")))
        assertEquals(PushListState.LIST, state(NotificationNewInfo(), CalendarEventList(emptyList(), 0L, true))) // a calendar under maintenance keeps the list
        // An unknown host counts as a network error, while a socket timeout counts as a server
        // error.
        assertEquals(PushListState.NETWORK_ERROR, PushListState.fromThrowable(UnknownHostException()))
        assertEquals(PushListState.SERVER_ERROR, PushListState.fromThrowable(SocketTimeoutException()))
    }
}
