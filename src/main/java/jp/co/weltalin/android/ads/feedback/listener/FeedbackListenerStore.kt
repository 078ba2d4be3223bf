package jp.co.weltalin.android.ads.feedback.listener

import java.util.concurrent.ConcurrentHashMap

/** The result of a popup opened from an inline or overlay info icon. */
interface FeedbackResultListener {
    /** The popup closed; result is the message to show in place of the ad ("" keeps the ad). */
    fun onSuccess(result: String)
    fun onFailure(result: String)
}

/**
 * The inline and overlay info icons' listeners for their open popups, by feedback data key; the
 * popup finds them through [FeedbackRepository.find].
 */
object FeedbackListenerStore {

    private val listeners = ConcurrentHashMap<String, FeedbackResultListener>()

    @JvmStatic
    fun register(key: String, listener: FeedbackResultListener) {
        listeners[key] = listener
    }

    @JvmStatic
    fun unregister(key: String) {
        listeners.remove(key)
    }

    @JvmStatic
    fun get(key: String): FeedbackResultListener? = listeners[key]
}
