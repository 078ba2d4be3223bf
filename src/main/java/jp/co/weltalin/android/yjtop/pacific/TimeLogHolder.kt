package jp.co.weltalin.android.yjtop.pacific

/** The detail screens' players that are playing now (none is registered in this build). */
class TimeLogHolder private constructor() {

    private var active = 0

    fun activeCount(): Int = active

    companion object {
        private val instance = TimeLogHolder()

        @JvmStatic
        fun instance(): TimeLogHolder = instance
    }
}
