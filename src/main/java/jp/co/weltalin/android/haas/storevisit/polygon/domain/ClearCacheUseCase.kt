/*
 * A Unit-in, Unit-out use case that clears all data held by the location repository.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.domain

import android.content.Context

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.storevisit.polygon.data.LocationRepositoryImpl

internal class ClearCacheUseCase(
    context: Context,
) : UseCase<Unit, Unit>() {

    /**
     * Each use-case instance builds its own repository from the given context.
     */
    private val repository = LocationRepositoryImpl(context)
    override suspend fun execute(param: Unit) {
        repository.deleteAllData()
    }
}
