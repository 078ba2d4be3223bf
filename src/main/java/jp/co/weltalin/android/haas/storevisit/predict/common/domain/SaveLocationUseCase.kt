/*
 * Decides whether a new location fix should be stored, and stores it encrypted if so. execute
 * first sets EventStarted on the shared state. If device location is off, it stops with
 * LocationDisabled. Otherwise it takes the result's last location and decrypts the most recent
 * stored fix from the six hours before it. ValidateLocationRepository then compares the two: an
 * Available fix is inserted as a GpsTable row with no send time, while Duplicate and
 * InvalidAccuracy only set a skip status.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.domain

import android.content.Context

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.getAppState
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl
import jp.co.weltalin.android.haas.storevisit.predict.common.data.ValidateLocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable

/**
 * 位置情報を永続化するか判定
 */
internal class SaveLocationUseCase(private val context: Context,
                                   private val state: HaasSdkSvState,
                                   private val locationRepository: LocationRepository,
                                   private val validateLocationRepository: ValidateLocationRepository) :
        UseCase<SaveLocationUseCaseParameter, Unit>() {
    /**
     * Builds default repositories from the context, so callers only need the context and state.
     */
    constructor(context: Context, state: HaasSdkSvState) : this(
      context, state, LocationRepositoryImpl(context), ValidateLocationRepository()
    )

    companion object {
        private const val TAG = "SaveLocationUseCase"
        // 6 hours is 21,600,000 ms, so a fix at time T is checked against the latest stored row
        // between T − 21,600,000 and T.
        private val LAST_LOCATION_EXPIRED_TIME = TimeUnit.HOURS.toMillis(6)
    }

    override suspend fun execute(parameter: SaveLocationUseCaseParameter) {
        SdkLog.debug(TAG, "execute")
        state.changeStatus(SaveLocationStatusType.EventStarted)

        // 位置情報無効
        if (!isLocationEnabled(context)) {
            state.changeStatus(SaveLocationStatusType.LocationDisabled)
            SdkLog.debug(TAG, "location disabled.")
            // Returns before EventFinished, so the state's last status here stays
            // LocationDisabled.
            return
        }

        // 位置情報取得
        val location = parameter.gpsModelData?.lastLocation
        // A null result or a null last location skips validation and storage but still reaches
        // EventFinished.
        if (location != null) {
            // 直近の位置情報取得
            val previousLocation = locationRepository.getDataLatest(location.time - LAST_LOCATION_EXPIRED_TIME, location.time)
                ?.data
                ?.let {
                    // If no row falls in the window or its data is null, previousLocation is null
                    // and validate receives null as the previous fix.
                    locationRepository.decrypt(it)
                }

            // 有効な位置情報のみ永続化
            when (validateLocationRepository.validate(location, previousLocation)) {
                ValidateLocationRepository.ValidateResult.Available -> {
                    // encrypt location
                    locationRepository.encrypt(location)?.let { encrypted ->
                        locationRepository.addData(
                            GpsTable(
                                data = encrypted,
                                createTime = System.currentTimeMillis(),
                                measurementTime = location.time,
                                appState = getAppState(),
                                source = parameter.locationSource,
                                sendTime = null,
                            )
                        )
                    }
                    // Set even when encrypt returned null and no row was inserted.
                    state.changeStatus(parameter.locationSource.type)
                }
                ValidateLocationRepository.ValidateResult.Duplicate -> {
                    state.changeStatus(SaveLocationStatusType.SkipDuplicate)
                }
                ValidateLocationRepository.ValidateResult.InvalidAccuracy -> {
                    state.changeStatus(SaveLocationStatusType.SkipInvalidAccuracy)
                }
                else -> Unit
            }
        }
        // Reached after every validation outcome, including those that fall into the else branch.
        state.changeStatus(SaveLocationStatusType.EventFinished)
        SdkLog.debug(TAG, "finished.")
    }
}
