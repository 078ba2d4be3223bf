/*
 * Records push list item clicks and dismissals from the assist screen as log events, and carries
 * the screen's UI state, event listener and navigation controller. Each event is built from the
 * cached builder, then sent through the service logger. Call attach first so the sender is set up
 * and its params are copied into the event cache; start and stop are passed straight through to
 * the sender.
 */
package jp.co.weltalin.android.yjtop.assist

import android.content.Context
import il.ServiceLogger
import kl.LogEvent
import kl.LogEventWrapper
import kotlinx.coroutines.flow.StateFlow
import ym.LogEventCache
import ym.LogSender
import zl.AssistLogMessageBuilder
import zl.ServiceLogMessageBuilder

class AssistScreenState(
    val uiState: StateFlow<AssistScreenUiState>,
    val eventListener: AssistEventListener,
    val navigationController: AssistNavigationController
) : AssistScreenActions {

    /**
     * Built lazily on first use, normally by attach.
     */
    private val serviceLogger: LogSender<ServiceLogMessageBuilder> by lazy { ServiceLogger(ServiceLogMessageBuilder()) }
    private val logger: LogEventCache<AssistLogMessageBuilder> = LogEventCache(AssistLogMessageBuilder())

    // Builds the log event for a push list item; the position is reported 1-based
    private fun createLogEvent(pushListItem: PushListItem): LogEvent {
        return logger.builder().pushList()
            .item(pushListItem.logPosition.index.plus(1),
                pushListItem.item.ult.ntcdate,
                pushListItem.item.ult.ntctype,
                pushListItem.item.ult.puid,
                pushListItem.item.ult.putype,
                pushListItem.logPosition.section)
    }

    override fun onItemClick(pushListItem: PushListItem) {
        // A click is sent as the bare event.
        serviceLogger.logClick(createLogEvent(pushListItem))
    }

    override fun onItemDismiss(pushListItem: PushListItem) {
        // A dismissal sends the same event data, but wrapped in LogEventWrapper and sent through
        // logWrapped.
        serviceLogger.logWrapped(LogEventWrapper.wrap(createLogEvent(pushListItem)))
    }

    fun attach(context: Context) {
        serviceLogger.setup(context)
        // Params are read only after setup, so the cache gets the values configured for this
        // context.
        logger.updateParams(serviceLogger.params())
    }

    fun start() {
        serviceLogger.start()
    }

    fun stop() {
        serviceLogger.stop()
    }
}
