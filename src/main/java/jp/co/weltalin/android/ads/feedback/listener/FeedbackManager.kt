package jp.co.weltalin.android.ads.feedback.listener

import java.util.concurrent.ConcurrentHashMap

/**
 * The info icons' callbacks for their open popups, by feedback data key; the popup finds them
 * through [FeedbackRepository.find].
 */
object FeedbackManager {

    private val callbacks = ConcurrentHashMap<String, FeedbackCallback>()

    @JvmStatic
    fun register(key: String, callback: FeedbackCallback) {
        callbacks[key] = callback
    }

    @JvmStatic
    fun unregister(key: String) {
        callbacks.remove(key)
    }

    @JvmStatic
    fun get(key: String): FeedbackCallback? = callbacks[key]
}
