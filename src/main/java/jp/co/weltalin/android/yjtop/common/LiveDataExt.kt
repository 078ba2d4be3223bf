/*
 * Derives a LiveData that maps each source value and passes on only non-null results, so a null
 * result leaves the previous value in place.
 */
package jp.co.weltalin.android.yjtop.common

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T, R> LiveData<T>.mapNotNull(function: Function<T, R?>): LiveData<R> = MediatorLiveData<R>().also { liveData ->
    liveData.addSource(this) { value ->
        function.apply(value)?.let { nonNull -> liveData.value = nonNull }
    }
}
