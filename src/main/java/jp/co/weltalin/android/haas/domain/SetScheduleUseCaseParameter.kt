/*
 * Bundles the three selectors that SetScheduleUseCase.execute passes into JobAppSelector.
 */
package jp.co.weltalin.android.haas.domain

internal data class SetScheduleUseCaseParameter(
  val storeVisitSelector: StoreVisitSelector,
  val haasSelector: HaasSelector,
  val sensorSelector: SensorSelector
)
