package jp.co.weltalin.shared.datetime

/**
 * The current time, replaceable where a fixed clock is needed.
 */
interface DateTimeProvider {
    /** Epoch milliseconds. */
    fun now(): Long
}

class DefaultDateTimeProvider : DateTimeProvider {
    override fun now(): Long = System.currentTimeMillis()
}
