/*
 * Fetches wind information, point wind data, wind mesh data and location addresses as RxJava
 * singles from WeatherService and RegionCodeService, then republishes the results to the UI
 * through Kotlin flows. Rx results are handed to coroutines in viewModelScope, which emit on the
 * shared flows; the Rx subscriptions sit in one CompositeDisposable that onCleared disposes.
 * fetchWindInfo cancels any pending wind info, mesh and point wind requests before it starts. A
 * 404 from a point wind or mesh fetch triggers fetchWindInfo(true), which publishes only wind info
 * with a newer observation. Address lookups start in updateLocation or setShouldFetchAddress, and
 * the combined flows pair these states for the UI.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import jp.co.weltalin.android.weather.R
import jp.co.weltalin.android.yjtop.application.weather.WeatherService
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindModel
import jp.co.weltalin.android.yjtop.domain.util.MeshUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import retrofit2.HttpException
import timber.log.Timber
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import xd.RegionCodeService
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import io.reactivex.functions.Consumer

/**
 * The nested Factory builds both services from a DomainRegistry and passes them to this
 * constructor.
 */
class WindViewModel(
    application: Application,
    private val weatherService: WeatherService,
    private val regionCodeService: RegionCodeService
) : ViewModel() {

    /**
     * Bundles the wind info, model and map center last passed to updateWindModel;
     * windMeshArgumentsFlow reads the info and model from it.
     */
    data class PointWindArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val center: Point
    )

    /**
     * Arguments for a mesh request, where time is the value getTimeByOffset returned for offset,
     * so it is never null here.
     */
    data class WindMeshArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val time: Long,
        val offset: Int
    )

    companion object {
        /**
         * Two hours in milliseconds, 7,200,000; checkWindInfoDelay warns when baseTime lies this
         * far or more after the observation time.
         */
        private val OBSERVATION_DELAY_LIMIT = TimeUnit.HOURS.toMillis(2)
    }

    /**
     * Holds the Rx subscriptions so onCleared can cancel them together; removing a request from it
     * before replacing the request also disposes it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starts as an already-disposed instance, so fetchWindInfo can remove it before any request
     * has run.
     */
    private var windInfoDisposable: Disposable = Disposables.disposed()

    /**
     * Format pattern that checkWindInfoDelay passes to DateFormat.format along with the
     * observation time.
     */
    private val dataDelayedWindText = application.getString(R.string.data_delayed_wind)

    /**
     * It has no replay, so its emissions reach only active collectors; windInfoState collects it
     * eagerly and keeps the latest value.
     */
    private val mutableWindInfoEvents = MutableSharedFlow<WindInfo>()
    fun getWindInfoEvents(): MutableSharedFlow<WindInfo> = mutableWindInfoEvents

    /**
     * Because it starts eagerly, it holds the newest wind info from creation onward; it is null
     * until the first emission, and fetchWindInfo compares new results against it.
     */
    val windInfoState: StateFlow<WindInfo?> = mutableWindInfoEvents.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    private val windInfoFlow: SharedFlow<WindInfo> = mutableWindInfoEvents.asSharedFlow()
    val windInfoSharedFlow: SharedFlow<WindInfo>
        get() = windInfoFlow

    val windMeshEvents = MutableSharedFlow<WindMesh>()
    val windMeshFlow: SharedFlow<WindMesh> = windMeshEvents.asSharedFlow()

    /**
     * Null after a failed fetch or before any result; fetchWindInfo sets it to PointWind.EMPTY
     * whenever new wind info is handled.
     */
    private val pointWindState = MutableStateFlow<PointWind?>(null)

    private val windModelState = MutableStateFlow<WindModel?>(null)
    val windModelFlow: StateFlow<WindModel?> = windModelState.asStateFlow()

    val dataChangeEvents = MutableSharedFlow<Unit>()
    val dataChangeFlow: SharedFlow<Unit> = dataChangeEvents.asSharedFlow()

    val retryEvents = MutableSharedFlow<Unit>()
    val retryFlow: SharedFlow<Unit> = retryEvents.asSharedFlow()

    /**
     * True while an address request is running.
     */
    internal val locationStatusState = MutableStateFlow(false)
    /**
     * True while a point wind request is running.
     */
    internal val pointWindStatusState = MutableStateFlow(false)

    internal val addressEvents = MutableSharedFlow<Address?>()
    /**
     * combine emits only once both sources have a value; the two state flows start with values, so
     * this emits at once.
     */
    val pointWindAndLocationStatusFlow = combine(
        pointWindState, locationStatusState
    ) { pointWind, locationStatus -> Pair(pointWind, locationStatus) }
    /**
     * addressEvents has no initial value, so this emits nothing until the first address event.
     */
    val locationAddressAndPointWindStatusFlow = combine(
        addressEvents, pointWindStatusState
    ) { address, pointWindStatus -> Pair(address, pointWindStatus) }

    val delayMessageEvents = MutableSharedFlow<String>()
    val delayMessageFlow: SharedFlow<String> = delayMessageEvents.asSharedFlow()

    /**
     * Selects the mesh time in windMeshArgumentsFlow, while sheetOffsetState separately selects
     * the time shown through sheetTimeAndOffsetFlow.
     */
    val timeOffsetState = MutableStateFlow(0)
    val sheetOffsetState = MutableStateFlow(0)

    val sheetTimeAndOffsetFlow = combine(
        windInfoState, sheetOffsetState
    ) { windInfo, offset -> Pair(windInfo?.getTimeByOffset(offset), offset) }

    val windStatusFlow = combine(
        sheetOffsetState, pointWindState
    ) { offset, pointWind -> Pair(offset, pointWind) }

    /**
     * Its replay of 1 keeps the last arguments, so a later collector of windMeshArgumentsFlow
     * still receives them.
     */
    val pointWindArgumentsEvents = MutableSharedFlow<PointWindArguments>(replay = 1)

    val pointWindArgumentsState = pointWindArgumentsEvents.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * combine waits until both sources have emitted, and the arguments are built from the values
     * it received; a null result, such as an offset with no time, is filtered out.
     */
    val windMeshArgumentsFlow: Flow<WindMeshArguments> = combine(
        pointWindArgumentsEvents,
        timeOffsetState
    ) { arguments, offset ->
        arguments.windInfo.getTimeByOffset(offset)?.let { time ->
            WindMeshArguments(arguments.windInfo, arguments.model, time, offset)
        }
    }
        .filterNotNull()

    /**
     * Emits only after the first mesh has arrived, then again on each mesh or point wind change;
     * the value is true while point wind is non-null.
     */
    val isViewedWindModeFlow: Flow<Boolean> = combine(
        pointWindState, windMeshFlow
    ) { pointWind, _ -> pointWind != null }

    /**
     * Shared failure path for fetchWindInfo: it clears point wind and model, then signals a retry
     * from the main dispatcher.
     */
    private val failedFetchWindInfoConsumer = Consumer<Throwable> { throwable ->
        Timber.e(throwable)
        pointWindState.value = null
        windModelState.value = null
        viewModelScope.launch(Dispatchers.Main) {
            onFetchFailed()
        }
    }

    /**
     * Newer means either model has a later observation time; equal times on both count as not
     * newer.
     */
    private fun hasNewerObservation(new: WindInfo, current: WindInfo): Boolean {
        return new.msmProperties.observation > current.msmProperties.observation ||
                new.gsmProperties.observation > current.gsmProperties.observation
    }

    var lastPoint: Point? = null
        private set(value) {
            field = value
        }

    val timeOffset: Int
        get() = timeOffsetState.value

    val windInfoValue: WindInfo?
        get() = windInfoState.value

    private var locationEnabled: Boolean = false
    private var shouldFetchAddress = false
    private var addressDisposable: Disposable = Disposables.disposed()

    // Rough bounding box of Japan
    private fun isOutsideJapan(point: Point): Boolean {
        val latitude = point.latitude()
        val longitude = point.longitude()
        return latitude < 20.425278 || latitude > 45.557222 ||
                longitude < 122.933250 || longitude > 153.986667
    }

    /**
     * Points count as the same when MeshUtil gives them the same mesh code, so a move inside one
     * mesh cell is ignored.
     */
    private fun isSameMesh(lastPoint: Point, point: Point): Boolean {
        val lastMeshCode = MeshUtil.meshCode(lastPoint.latitude(), lastPoint.longitude())
        val meshCode = MeshUtil.meshCode(point.latitude(), point.longitude())
        return lastMeshCode == meshCode
    }

    /**
     * Cancels any running address request, then publishes a null address with the loading flag
     * cleared.
     */
    private fun outsideJapanLocation() {
        addressDisposable.dispose()
        viewModelScope.launch(Dispatchers.Default) {
            addressEvents.emit(null)
            locationStatusState.emit(false)
        }
    }

    private suspend fun onFetchFailed() {
        retryEvents.emit(Unit)
    }

    private suspend fun fetchLocationAddressStarted() {
        locationStatusState.emit(true)
    }

    private suspend fun fetchLocationAddressSucceeded(address: Address) {
        addressEvents.emit(address)
        locationStatusState.emit(false)
    }

    private suspend fun fetchLocationAddressFailed() {
        addressEvents.emit(null)
        locationStatusState.emit(false)
    }

    private suspend fun pointWindLoadingStarted() {
        pointWindStatusState.emit(true)
    }

    private suspend fun pointWindLoadingFinished() {
        pointWindStatusState.emit(false)
    }

    private suspend fun pointWindErrorHandled() {
        pointWindStatusState.emit(false)
    }

    private suspend fun fetchWindInfoLoaded(windInfo: WindInfo) {
        mutableWindInfoEvents.emit(windInfo)
    }

    private suspend fun windMeshLoaded(windMesh: WindMesh) {
        windMeshEvents.emit(windMesh)
    }

    private suspend fun windMeshFailed() {
        dataChangeEvents.emit(Unit)
    }

    private suspend fun windMeshFailedFallback() {
        retryEvents.emit(Unit)
    }

    private fun fetchLocationAddress(point: Point) {
        // Rounds to three decimals, so 35.68149 becomes rint(35681.49) / 1000 = 35.681, and the
        // rounded values are what the request receives.
        val latitude = Math.rint(point.latitude() * 1000) / 1000
        val longitude = Math.rint(point.longitude() * 1000) / 1000

        // Only one address request runs at a time; the earlier one is cancelled before the new one
        // starts.
        addressDisposable.dispose()

        addressDisposable = regionCodeService.fetchAddress(
            latitude.toString(),
            longitude.toString(),
            true
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                viewModelScope.launch(Dispatchers.Default) {
                    fetchLocationAddressStarted()
                }
            }
            .subscribe({ address ->
                viewModelScope.launch(Dispatchers.Default) {
                    fetchLocationAddressSucceeded(address)
                }
            }, { error ->
                Timber.e(error)
                viewModelScope.launch(Dispatchers.Default) {
                    fetchLocationAddressFailed()
                }
            })
            .addTo(disposables)
    }

    private fun fetchLastLocationAddress() {
        lastPoint?.let { fetchLocationAddress(it) }
    }

    /**
     * The model state is set at once, while the arguments reach pointWindArgumentsEvents in a
     * coroutine and from there feed windMeshArgumentsFlow.
     */
    fun updateWindModel(windInfo: WindInfo, model: WindModel, center: Point) {
        windModelState.value = model
        viewModelScope.launch {
            pointWindArgumentsEvents.emit(PointWindArguments(windInfo, model, center))
        }
    }

    fun updateLocation(point: Point) {
        if (!locationEnabled) return

        // also returns the previous point while storing the new one, so lastPoint is updated even
        // when a check below returns early.
        val lastLocation = lastPoint.also {
            lastPoint = point
        }

        // Return if the new location is in the same mesh with the previous location
        if (lastLocation != null && isSameMesh(lastLocation, point)) {
            return
        }

        if (isOutsideJapan(point)) {
            outsideJapanLocation()
            return
        }
        // With address fetching off, the point is still stored, and setShouldFetchAddress can
        // fetch its address later.
        if (shouldFetchAddress) {
            fetchLocationAddress(point)
        }
    }

    internal var pointWindDisposable: Disposable = Disposables.disposed()

    fun fetchPointWind(windInfo: WindInfo, windModel: WindModel, point: Point) {
        // Removing the earlier request disposes it, so only the latest point's result is
        // published.
        disposables.remove(pointWindDisposable)
        val single = weatherService.fetchPointWind(
            windInfo,
            windModel,
            point.latitude(),
            point.longitude()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                viewModelScope.launch {
                    pointWindLoadingStarted()
                }
            }
        // Both handlers run on an io thread; pointWindState is a StateFlow, so its value is set
        // directly there, while the status flag is emitted in a coroutine.
        pointWindDisposable = single.subscribe({ wind ->
            pointWindState.value = wind
            viewModelScope.launch {
                pointWindLoadingFinished()
            }
        }, { error ->
            Timber.e(error)
            pointWindState.value = null
            // A 404 triggers a retry fetch of wind info, which publishes only if the observations
            // are newer.
            if (error is HttpException && error.code() == 404) {
                fetchWindInfo(true)
            }
            viewModelScope.launch {
                pointWindErrorHandled()
            }
        }).addTo(disposables)
    }

    /**
     * Cancels the wind info, mesh and point wind requests first, so results based on older info
     * cannot arrive after the new info.
     */
    fun fetchWindInfo(isRetry: Boolean = false) {
        disposables.remove(windInfoDisposable)
        disposables.remove(windMeshDisposable)
        disposables.remove(pointWindDisposable)
        windInfoDisposable = weatherService.fetchWindInfo()
            .subscribeOn(Schedulers.io())
            .subscribe({ windInfo ->
                val currentWindInfo = windInfoState.value
                // On retry with no current info, nothing is published; if the new info is not
                // newer, the failure consumer runs; otherwise the new info is used. On a normal
                // fetch the current info is kept unless the new one is newer, so equal observation
                // times republish the current object.
                val finalWindInfo =
                    when {
                        isRetry -> {
                            when {
                                currentWindInfo == null -> return@subscribe
                                !hasNewerObservation(windInfo, currentWindInfo) -> {
                                    failedFetchWindInfoConsumer.accept(Throwable(""))
                                    return@subscribe
                                }
                                else -> windInfo
                            }
                        }
                        else -> {
                            when {
                                currentWindInfo != null &&
                                !hasNewerObservation(windInfo, currentWindInfo) -> currentWindInfo
                                else -> windInfo
                            }
                        }
                    }
                viewModelScope.launch(Dispatchers.Main) {
                    fetchWindInfoLoaded(finalWindInfo)
                }
                // Set on the io thread right away, which can happen before the launched emission
                // of the wind info runs.
                pointWindState.value = PointWind.EMPTY
            }, failedFetchWindInfoConsumer)
            .addTo(disposables)
    }

    /**
     * Observation time of the model in the latest point wind arguments, or null before
     * updateWindModel has emitted.
     */
    val currentObservation: Long?
        get() = pointWindArgumentsState.value?.run { windInfo.propertiesOf(model).observation }

    fun checkWindInfoDelay(windInfo: WindInfo, model: WindModel) {
        val time = windInfo.propertiesOf(model).observation
        // For example, a baseTime three hours after the observation gives 10,800,000 >= 7,200,000,
        // so a message with the formatted observation time is emitted.
        if (windInfo.baseTime - time >= OBSERVATION_DELAY_LIMIT) {
            viewModelScope.launch {
                delayMessageEvents.emit(
                    DateFormat.format(dataDelayedWindText, time).toString()
                )
            }
        }
    }

    internal var windMeshDisposable: Disposable = Disposables.disposed()

    /**
     * Returns a subject that succeeds or fails with this request; if the request is disposed
     * first, by a newer fetchWindMesh or fetchWindInfo or by onCleared, the subject fails with
     * CancellationException.
     */
    fun fetchWindMesh(windInfo: WindInfo, windModel: WindModel, time: Long): Single<Unit> {
        val resultSingle = SingleSubject.create<Unit>()
        disposables.remove(windMeshDisposable)
        val single = weatherService
            .fetchWindMesh(windInfo, windModel, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                // The check keeps a subject that already completed from receiving a second
                // terminal event.
                if (!resultSingle.hasValue() && !resultSingle.hasThrowable()) {
                    resultSingle.onError(CancellationException())
                }
            }
        windMeshDisposable = single
            .subscribe({ windMesh ->
                viewModelScope.launch(Dispatchers.Main) {
                    windMeshLoaded(windMesh)
                }
                resultSingle.onSuccess(Unit)
            }, { error ->
                Timber.e(error)
                viewModelScope.launch(Dispatchers.Main) {
                    windMeshFailed()
                }
                // A 404 retries the wind info; any other error asks the UI to retry.
                if(error is HttpException && error.code() == 404) {
                    fetchWindInfo(true)
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        windMeshFailedFallback()
                    }
                }
                // The subject fails with the original error whichever branch ran above.
                resultSingle.onError(error)
            })
            .addTo(disposables)
        return resultSingle
    }

    /**
     * Acts only when the value changes. Turning it on fetches the address for lastPoint, or
     * publishes null if that point lies outside Japan; with no point, nothing is fetched. Turning
     * it off cancels the request and publishes Address.EMPTY.
     */
    fun setShouldFetchAddress(value: Boolean) {
        if (shouldFetchAddress != value) {
            if (value) {
                lastPoint?.let {
                    if (isOutsideJapan(it)) {
                        outsideJapanLocation()
                    } else {
                        fetchLastLocationAddress()
                    }
                } ?: fetchLastLocationAddress()
            } else {
                addressDisposable.dispose()
                viewModelScope.launch(Dispatchers.Default) {
                    addressEvents.emit(Address.EMPTY)
                    locationStatusState.emit(false)
                }
            }
            shouldFetchAddress = value
        }
    }

    fun refreshWeatherData() {
        weatherService.refresh(true)
    }

    fun setLocationEnabled(enabled: Boolean) {
        locationEnabled = enabled
    }

    fun isLocationEnabled(): Boolean {
        return locationEnabled
    }

    fun isServiceAvailable(): Boolean {
        return weatherService.isAvailable()
    }

    /**
     * Unlike fetchWindMesh, this request is not added to disposables and its mesh is not emitted;
     * the caller subscribes and gets the result, and a 404 still triggers a wind info retry.
     */
    fun prefetchWindMesh(windInfo: WindInfo, windModel: WindModel, time: Long): Single<WindMesh> {
        val single = weatherService
            .fetchWindMesh(windInfo, windModel, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return single.doOnError { error ->
            Timber.e(error)
            if (error is HttpException && error.code() == 404) {
                fetchWindInfo(true)
            }
        }
    }

    class Factory(
        private val application: Application,
        private val domainRegistry: DomainRegistry
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked: every call builds a WindViewModel with new service instances
         * and casts it to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WindViewModel(
                application,
                WeatherService(domainRegistry),
                RegionCodeService(application, domainRegistry)
            ) as T
        }
    }

    override fun onCleared() {
        // Disposes all tracked Rx requests, while viewModelScope coroutines are cancelled by
        // ViewModel itself.
        disposables.dispose()
    }
}
