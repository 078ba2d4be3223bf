package jp.co.weltalin.android.haas.debug.domain

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class DebugAppUseCase<in P, R> {

    val result = MutableLiveData<DebugAppUseCaseResult<R>>()

    abstract suspend fun execute(parameter: P)

    open operator fun invoke(scope: CoroutineScope, params: P) {
        // Loading is set on the calling thread, before execute starts on the IO dispatcher.
        result.postValue(DebugAppUseCaseResult.Loading())
        //      Analogy to Kotlin Channel.
        //      Use async on the IO dispatcher to produce data.
        //      Use launch to construct a coroutine that awaits it.
        val backgroundJob = scope.async(Dispatchers.IO) {
            // invoke never builds an Error, so execute must set its own outcome, including
            // Success.
            execute(params)
        }
        scope.launch {
            backgroundJob.await()
        }
    }

    open fun observe(): MutableLiveData<DebugAppUseCaseResult<R>> {
        return result
    }

}
