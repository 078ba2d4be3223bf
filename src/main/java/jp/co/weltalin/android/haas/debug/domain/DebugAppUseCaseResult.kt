/*
 * Models a use case's state for LiveData observers: Loading while running, then Success carrying
 * data or Error; getData returns data only for Success, otherwise null.
 */
package jp.co.weltalin.android.haas.debug.domain

sealed class DebugAppUseCaseResult<R> {
    class Loading<T> : DebugAppUseCaseResult<T>()
    data class Success<T>(val data: T) : DebugAppUseCaseResult<T>()
    data class Error(val exception: Exception) : DebugAppUseCaseResult<Nothing>()

    companion object {
        fun <T> DebugAppUseCaseResult<out T>.getData() =
            (this as? Success<T>)?.data

        fun <T> DebugAppUseCaseResult<out T>.isLoading() =
            this is Loading<*>
    }
}
