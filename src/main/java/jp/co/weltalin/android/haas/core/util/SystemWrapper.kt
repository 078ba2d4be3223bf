package jp.co.weltalin.android.haas.core.util

/** The clock the SDK reads (one place, so tests can see the rules that depend on time). */
object SystemWrapper {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
