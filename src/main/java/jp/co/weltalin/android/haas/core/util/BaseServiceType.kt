package jp.co.weltalin.android.haas.core.util

/** A job of the SDK that reports its state; [value] is its name in the debug log. */
interface BaseServiceType {
    val value: String
}
