/*
 * Represents an outcome as either a success carrying data or an error carrying an exception.
 */
package jp.co.weltalin.android.haas.core.model

sealed class Result<out R> {

    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

}
