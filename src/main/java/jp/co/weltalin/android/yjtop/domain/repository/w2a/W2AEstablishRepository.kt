/*
 * Loads the promo balloon on the injected dispatcher, which is Dispatchers.IO by default, so
 * callers can suspend from any thread.
 */
package jp.co.weltalin.android.yjtop.domain.repository.w2a

import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class W2AEstablishRepository(
        private val dataSource: W2AEstablishDataSource,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getPromoBalloon(): W2APromoBalloon? {
        return withContext(dispatcher) {
            // Any Throwable thrown by the data source is caught, and callers get null instead of
            // the error.
            try {
                dataSource.getPromoBalloon()
            } catch (e: Throwable) {
                null
            }
        }
    }

}
