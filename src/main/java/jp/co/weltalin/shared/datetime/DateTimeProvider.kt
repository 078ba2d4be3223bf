package jp.co.weltalin.shared.datetime

/**
 * The current time, replaceable where a fixed clock is needed.
 */
interface DateTimeProvider {
    /** Epoch seconds. */
    fun now(): Long
}

class DefaultDateTimeProvider : DateTimeProvider {
    override fun now(): Long = System.currentTimeMillis() / 1000
}
