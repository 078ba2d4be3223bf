/*
 * Wipes all stored location data through a LocationRepositoryImpl, which the use case builds
 * itself from the given Context.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl

class ClearCacheUseCase(context: Context) : UseCase<Unit, Unit>() {

  private val repository: LocationRepositoryImpl = LocationRepositoryImpl(context = context)

  override suspend fun execute(parameter: Unit) {
    repository.deleteAllData()
  }
}
