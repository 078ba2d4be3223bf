/*
 * Each collection runs its own flow block, so every collector keeps a separate previous value and
 * starts again from null.
 */
package jp.co.weltalin.android.weather.tool.util.extension

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 各値を直前の値と組にして transform に渡します。最初の値の直前の値は null として渡されます。
 */
fun <T, R> Flow<T>.zipWithNextFirstPreviousAsNull(transform: (T?, T) -> R?): Flow<R?> =
    flow {
        var previous: T? = null
        collect { value ->
            emit(transform(previous, value))
            // Set only after emit, so transform always receives the prior value; a null result is
            // still emitted, not filtered.
            previous = value
        }
    }
