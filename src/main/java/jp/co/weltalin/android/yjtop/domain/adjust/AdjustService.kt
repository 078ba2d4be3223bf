/*
 * Declares the operations the app needs from the Adjust SDK, covering setup, deep-link handling,
 * push tokens, enabling, daily reporting and event tracking. AdjustEventType maps each tracked
 * action to two token strings and builds AdjustEvent objects from them.
 */
package jp.co.weltalin.android.yjtop.domain.adjust

import android.app.Application
import android.net.Uri

import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.OnDeeplinkResponseListener

interface AdjustService {
    /**
     * Each constant carries a token for the plain event and another for its UU variant. event()
     * and eventUU() wrap them in a new AdjustEvent on every call.
     */
    enum class AdjustEventType(final val eventToken: String, final val eventTokenUU: String) {
        LOGIN("LOGIN_EVENT_TOKEN", "LOGIN_EVENT_TOKEN_UU"),
        LOGOUT("LOGOUT_EVENT_TOKEN", "LOGOUT_EVENT_TOKEN_UU"),
        SEARCH("SEARCH_EVENT_TOKEN", "SEARCH_EVENT_TOKEN_UU"),
        TIMELINE_CLICK("TIMELINE_CLICK_EVENT_TOKEN", "TIMELINE_CLICK_EVENT_TOKEN_UU"),
        SESSION("SESSION_EVENT_TOKEN", "SESSION_EVENT_TOKEN_UU"),
        SESSION_NEW("SESSION_NEW_EVENT_TOKEN", "SESSION_NEW_EVENT_TOKEN_UU");
        fun event(): AdjustEvent {
            return AdjustEvent(eventToken)
        }

        fun eventUU(): AdjustEvent {
            return AdjustEvent(eventTokenUU)
        }
    }

    /**
     * The listener passed here receives the SDK's deferred deep-link responses.
     */
    fun initialize(application: Application, isDebug: Boolean, listener: OnDeeplinkResponseListener)
    fun handleDeeplink(uri: Uri)
    fun setPushToken(token: String)
    fun setEnabled(enabled: Boolean)
    fun shouldReportDaily(currentTime: Long): Boolean
    fun popPushToken(): String
    /**
     * Declared nullable, so callers must handle a missing ID.
     */
    fun getAdjustId(): String?
    fun trackEvent(adjustEventType: AdjustEventType)
}
