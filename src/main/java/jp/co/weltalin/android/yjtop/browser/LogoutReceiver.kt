/*
 * Turns a callback into an EventBus subscriber. register builds the receiver and registers it on
 * the default bus. After that, each LoginStateEvent with isLoggedIn false runs the callback, until
 * unregister removes it.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.auth.LoginStateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** Hears, while registered, that the user was logged out (a [LoginStateEvent] on the default event bus). */
class LogoutReceiver private constructor(private val callback: () -> Unit) {

    @Subscribe
    fun onEvent(event: LoginStateEvent) {
        // Events that report a logged-in state are ignored.
        if (!event.isLoggedIn) callback()
    }

    companion object {
        fun register(context: Context, callback: () -> Unit): LogoutReceiver =
            LogoutReceiver(callback).also { EventBus.getDefault().register(it) }

        fun unregister(context: Context, receiver: LogoutReceiver?) {
            // A null receiver, or one no longer registered, is skipped, so a second unregister
            // does nothing.
            if (receiver != null && EventBus.getDefault().isRegistered(receiver)) EventBus.getDefault().unregister(receiver)
        }
    }
}
