/*
 * Brings together what the history screen is built from behind one interface, so the screen can be
 * given another implementation. The default builds a new object on each call: a logger for the
 * history screen, a history service over the domain registry, and an adapter tied to the given
 * click listener.
 */
package jp.co.weltalin.android.yjtop.favorites.history

import jp.co.weltalin.android.yjtop.application.bookmark.BrowserHistoryService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.HistoryScreen

/** What the history screen is made of: its log, its data and its list adapter. */
interface HistoryComponent {
    fun serviceLogger(): ServiceLogger2<HistoryScreen>
    fun bookmarks(): BrowserHistoryService
    fun createAdapter(listener: BrowserHistoryAdapter.OnItemClickListener): BrowserHistoryAdapter
}

class HistoryComponentImpl : HistoryComponent {
    /**
     * Each call makes a separate logger, so two calls give two loggers.
     */
    override fun serviceLogger(): ServiceLogger2<HistoryScreen> = ServiceLoggerImpl(HistoryScreen())
    override fun bookmarks() = BrowserHistoryService(DomainRegistry.ensureInstance())
    override fun createAdapter(listener: BrowserHistoryAdapter.OnItemClickListener) = BrowserHistoryAdapter(listener)
}
