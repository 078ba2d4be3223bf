package jp.co.weltalin.android.ads.feedback.listener

import java.util.concurrent.ConcurrentHashMap

/**
 * Listeners of the open feedback popups, by the feedback data's id (its hashCode as a string):
 * the popup activity cannot be handed an object, so the ad registers its listener here first (or
 * its info icon registers a callback with [FeedbackManager] or [FeedbackListenerStore]).
 */
object FeedbackRepository {

    private val listeners = ConcurrentHashMap<String, FeedbackListener>()

    @JvmStatic
    fun register(id: String, listener: FeedbackListener) {
        listeners[id] = listener
    }

    @JvmStatic
    fun find(id: String): FeedbackListener? = listeners[id] ?: FeedbackManager.get(id)?.let { callback ->
        object : FeedbackListener {
            override fun onMessage(message: String?) = callback.onPopupClosed(message)
            override fun onReport(url: String?) = callback.onPopupEvent(url)
        }
    } ?: FeedbackListenerStore.get(id)?.let { result ->
        object : FeedbackListener {
            override fun onMessage(message: String?) = result.onSuccess(message.orEmpty())
            override fun onReport(url: String?) {}
        }
    }

    @JvmStatic
    fun remove(id: String) {
        listeners.remove(id)
    }
}
