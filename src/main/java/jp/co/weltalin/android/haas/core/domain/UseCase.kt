package jp.co.weltalin.android.haas.core.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One task of the SDK. Workers call [execute] directly; callers without a coroutine call [invoke],
 * which runs it on the IO dispatcher in the given scope and hands the result to [onResult] in
 * that scope.
 */
abstract class UseCase<in P, R> {

    abstract suspend fun execute(parameter: P): R

    open operator fun invoke(scope: CoroutineScope, params: P, onResult: suspend (R) -> Unit = {}): Job {
        return scope.launch {
            val result = withContext(Dispatchers.IO) { execute(params) }
            onResult(result)
        }
    }
}
