package jp.co.weltalin.android.yjtop.home.event

/** Posted when a part of the home has loaded its [type]: the loaded data, or the error. */
class LoadEventResult private constructor(type: Type, val data: Any?, val error: Throwable?) : LoadEvent(type) {

    fun isError(): Boolean = error != null

    companion object {
        @JvmStatic
        fun success(type: Type, data: Any?) = LoadEventResult(type, data, null)

        @JvmStatic
        fun failure(type: Type, error: Throwable) = LoadEventResult(type, null, error)

        /** The load of [type] has ended (after its success or failure). */
        @JvmStatic
        fun canceled(type: Type) = LoadEventResult(type, null, null)
    }
}
