package jp.co.weltalin.android.yjtop.home.event

/** Posted when a part of the home has loaded its [type]: the loaded data, or the error, or that it was given up. */
class LoadEventResult private constructor(
    type: Type,
    val data: Any?,
    val error: Throwable?,
    private val cancelled: Boolean = false
) : LoadEvent(type) {

    fun isError(): Boolean = error != null

    fun isSuccess(): Boolean = error == null && !cancelled

    fun isCancelled(): Boolean = cancelled

    companion object {
        @JvmStatic
        fun success(type: Type, data: Any?) = LoadEventResult(type, data, null)

        @JvmStatic
        fun failure(type: Type, error: Throwable) = LoadEventResult(type, null, error)

        @JvmStatic
        fun canceled(type: Type) = LoadEventResult(type, null, null, true)
    }
}
