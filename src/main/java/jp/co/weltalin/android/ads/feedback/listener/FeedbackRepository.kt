package jp.co.weltalin.android.ads.feedback.listener

import java.util.concurrent.ConcurrentHashMap

/**
 * Listeners of the open feedback popups, by the feedback data's id (its hashCode as a string):
 * the popup activity cannot be handed an object, so the ad registers its listener here first.
 */
object FeedbackRepository {

    private val listeners = ConcurrentHashMap<String, FeedbackListener>()

    @JvmStatic
    fun register(id: String, listener: FeedbackListener) {
        listeners[id] = listener
    }

    @JvmStatic
    fun find(id: String): FeedbackListener? = listeners[id]

    @JvmStatic
    fun remove(id: String) {
        listeners.remove(id)
    }
}
