/*
 * Sends a screen's logs to the Tracker singleton and to the beaconer of the LogScreen passed in.
 * Each log method runs a caller's block on a new LogBuilder or ClickBuilder. It then converts
 * every collected entry to an ActionLog, ClickLog, LinkBeacon or BeaconLog and sends it at once.
 * View beacons are also kept in a set, at most one per link key. The lifecycle observer resends
 * them on each resume and drops them on destroy. onStart records login and theme state on the
 * screen, then registers the screen and sends its page view.
 */
package jp.co.weltalin.android.yjtop.assist

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import click.ClickBuilder
import click.ClickItem
import jp.co.weltalin.android.yjtop.kisekae.Dresser
import linklog.LogBuilder
import linklog.LogEntry
import linklog.LogScope
import linklog.ViewLogScope
import logs.ActionLog
import logs.BeaconLog
import logs.ClickLog
import logs.LinkBeacon
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import screenlog.LogScreen
import tracking.Timing
import tracking.Tracker

class DefaultLegacyLoggerAdapter(
    override val logScreen: LogScreen
) : LegacyLogger {

    /**
     * Holds the beacons from logViews so they can be resent; emptied only by ON_DESTROY or
     * clearViewLogs.
     */
    private val viewLogs = mutableSetOf<LinkBeacon>()

    /**
     * Does nothing until the owner adds it to a Lifecycle; events other than resume, pause and
     * destroy are ignored.
     */
    override val lifecycleObserver: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> sendViewLogs()
            Lifecycle.Event.ON_PAUSE -> Tracker.instance().pauseScreen(logScreen)
            Lifecycle.Event.ON_DESTROY -> viewLogs.clear()
            else -> Unit
        }
    }

    override fun attach(context: Context) {
        logScreen.bindContext(context)
    }

    override fun onStart() {
        // Runs before setScreen and sendPageView, so the screen already carries the current login
        // state when it is handed to the Tracker.
        logLoginState()
        Tracker.instance().setScreen(logScreen)
        Tracker.instance().sendPageView(logScreen)
    }

    override fun logActions(block: LogScope.() -> Unit) {
        // The block fills a fresh builder, and entries are sent in the order they were added; a
        // block that adds nothing sends nothing.
        val builder = LogBuilder().apply(block)
        builder.logs.forEach { log ->
            val action = log.toActionLog()
            logScreen.beaconer().sendAction(action)
            Timing.debug {
                action.section()
                action.linkName()
                action.position()
                System.currentTimeMillis()
            }
        }
    }

    @SuppressLint("VisibleForTests")
    override fun logClicks(block: ClickBuilder.() -> Unit) {
        val builder = ClickBuilder().apply(block)
        builder.build().forEach { item ->
            Tracker.instance().sendClick(item.toClickLog())
        }
    }

    override fun logViews(block: ViewLogScope.() -> Unit) {
        val builder = LogBuilder().apply(block)
        builder.logs.forEach { log ->
            val linkBeacon = LinkBeacon.create(
                logScreen.beaconer(),
                logScreen.params(),
                log.toActionLog()
            )
            Tracker.instance().sendView(logScreen, linkBeacon, null)
            // Keep only the latest view log for the same link
            viewLogs.removeIf { it.link().key() == linkBeacon.link().key() }
            viewLogs += linkBeacon
        }
    }

    override fun clearViewLogs() {
        viewLogs.clear()
    }

    override fun logEvents(block: LogScope.() -> Unit) {
        val builder = LogBuilder().apply(block)
        builder.logs.forEach { log ->
            val action = log.toActionLog()
            logScreen.beaconer().sendEvent(action)
            Timing.debug {
                action.section()
                action.linkName()
                action.position()
                System.currentTimeMillis()
            }
        }
    }

    override fun logImpressions(block: LogScope.() -> Unit) {
        val builder = LogBuilder().apply(block)
        // Impressions go out once as beacons and are not kept for resending.
        builder.logs.forEach { log ->
            val beacon = BeaconLog.create(logScreen.beaconer(), log.toActionLog())
            Tracker.instance().sendBeacon(beacon)
        }
    }

    private fun logLoginState() {
        val loginService = DomainRegistry.getInstance().loginService
        val bucketService = DomainRegistry.getInstance().bucketService
        val dresser = Dresser.instance()
        // The second argument is true when the nickname is empty; the theme id is passed only
        // while the dresser is enabled, otherwise null.
        logScreen.setLoginState(
            loginService.isLoggedIn(),
            loginService.user().nickName.isEmpty(),
            bucketService.bucket(),
            if (dresser.isEnabled()) dresser.themeId() else null
        )
    }

    private fun ClickItem.toClickLog(): ClickLog {
        return ClickLog(section(), linkName())
    }

    private fun LogEntry.toActionLog(): ActionLog {
        // The numeric position becomes text, so position 3 is sent as "3".
        return ActionLog.create(section(), linkName(), position().toString(), params())
    }

    /**
     * Sends every kept beacon again in the same way as logViews first sent it, with null as the
     * third argument.
     */
    private fun sendViewLogs() {
        viewLogs.forEach {
            Tracker.instance().sendView(logScreen, it, null)
        }
    }
}
