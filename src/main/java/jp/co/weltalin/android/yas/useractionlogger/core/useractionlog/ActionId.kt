package jp.co.weltalin.android.yas.useractionlogger.core.useractionlog

/**
 * The kind of a user action log, e.g. "go_to_content".
 */
class ActionId private constructor(val value: String) {
    override fun equals(other: Any?): Boolean = other is ActionId && other.value == value
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = value

    companion object {
        fun of(value: String): ActionId = ActionId(value)
    }
}
