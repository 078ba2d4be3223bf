/*
 * Serves a wind map screen. Wind info, wind meshes and point winds come from WeatherService, and
 * addresses come from RegionCodeService, all through RxJava; the results are republished as Kotlin
 * flows for the UI to collect. fetchWindInfo publishes a WindInfo, and updateWindModel turns it
 * into PointWindArguments, which are combined with timeOffsetState into the WindMeshArguments the
 * UI uses to load meshes. An HTTP 404 from a mesh or point request calls fetchWindInfo(true),
 * which publishes only data newer than what is shown and otherwise emits a retry event. Location
 * updates are filtered by tracking, grid cell and a Japan bounding box before an address lookup,
 * and every subscription is held in one CompositeDisposable that onCleared disposes.
 */
package jp.co.weltalin.android.yjtop.weather

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import geo.GridCode
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.weather.WeatherService
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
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
import kotlinx.coroutines.launch
import logging.Logger
import region.RegionCodeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import retrofit2.HttpException

/**
 * The two dispatchers default to Dispatchers.Default and Dispatchers.Main, and callers can pass
 * others in their place.
 */
class WindViewModel(
    application: Application,
    private val weatherService: WeatherService,
    private val regionCodeService: RegionCodeService,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : ViewModel() {

    companion object {
        const val MAX_MESH_COUNT = 8
        /**
         * Two hours, or 7,200,000 ms, is the gap between base time and observation at which
         * checkWindInfoDelay reports a delay.
         */
        private val OBSERVATION_DELAY_MILLIS = TimeUnit.HOURS.toMillis(2L)
    }

    /**
     * Starts as an already disposed placeholder, so the first remove call in fetchWindInfo needs
     * no null check.
     */
    private var windInfoDisposable: Disposable = Disposables.disposed()

    var windMeshDisposable: Disposable = Disposables.disposed()
        private set

    var pointWindDisposable: Disposable = Disposables.disposed()
        private set

    /**
     * Shared by every request. CompositeDisposable.remove both drops and disposes the given item,
     * so each fetch cancels its previous in-flight request before it starts a new one.
     */
    val disposables = CompositeDisposable()

    var addressDisposable: Disposable = Disposables.disposed()
        private set

    /**
     * Used as the DateFormat pattern in checkWindInfoDelay, not shown as plain text.
     */
    private val emptyText: String = application.getString(R.string.weather_map_detail_time_empty)

    /**
     * Has no replay or buffer, so emit waits for collectors and drops the value when none exist;
     * windInfoState collects it eagerly, so the latest value is still kept.
     */
    val windInfoSource: MutableSharedFlow<WindInfo> = MutableSharedFlow()

    /**
     * Starts collecting at once, so the windInfo getter sees the latest emission even before any
     * UI collects; it stays null until the first successful fetch.
     */
    val windInfoState: StateFlow<WindInfo?> =
        windInfoSource.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val windInfoFlow: SharedFlow<WindInfo> = windInfoSource.asSharedFlow()

    val windInfo: WindInfo?
        get() = windInfoState.value

    val windMeshSource: MutableSharedFlow<WindMesh> = MutableSharedFlow()

    val windMeshFlow: SharedFlow<WindMesh> = windMeshSource.asSharedFlow()

    /**
     * null while a point request runs or after it fails; fetchWindInfo resets it to
     * PointWind.EMPTY.
     */
    val pointWindState: MutableStateFlow<PointWind?> = MutableStateFlow(null)

    private val windModelState: MutableStateFlow<WindModel?> = MutableStateFlow(null)

    val windModelFlow: StateFlow<WindModel?> = windModelState.asStateFlow()

    private val retryEvents: MutableSharedFlow<Unit> = MutableSharedFlow()

    val retryFlow: SharedFlow<Unit> = retryEvents.asSharedFlow()

    private val refreshEvents: MutableSharedFlow<Unit> = MutableSharedFlow()

    val refreshFlow: SharedFlow<Unit> = refreshEvents.asSharedFlow()

    /**
     * Set to true in doOnSubscribe of an address request and back to false when that request ends,
     * fails or is cancelled through setShouldFetchAddress or outsideJapanLocation.
     */
    val locationStatus = MutableStateFlow(false)

    /**
     * Set to true after a point wind succeeds and to false after it fails.
     */
    val addressStatus = MutableStateFlow(false)

    /**
     * Carries Address.EMPTY when address fetching is turned off and null on failure or outside
     * Japan.
     */
    val addressSource = MutableSharedFlow<Address?>()

    val pointWindAndLocationStatusFlow: Flow<Pair<PointWind?, Boolean>> =
        pointWindState.combine(locationStatus) { pointWind, status -> pointWind to status }

    /**
     * combine waits for a value from both sides, and addressSource has no initial value, so this
     * emits nothing until the first address emission.
     */
    val locationAddressAndPointWindStatusFlow: Flow<Pair<Address?, Boolean>> =
        addressSource.combine(addressStatus) { address, status -> address to status }

    private val dateTextSource = MutableSharedFlow<String>()

    val dateTextFlow: SharedFlow<String> = dateTextSource.asSharedFlow()

    val timeOffsetState: MutableStateFlow<Int> = MutableStateFlow(0)

    val sheetOffsetState: MutableStateFlow<Int> = MutableStateFlow(0)

    /**
     * For example, an offset of 3 pairs windInfo.getTimeByOffset(3) with 3; the time is null until
     * wind info is loaded.
     */
    val sheetTimeAndOffsetFlow: Flow<Pair<Long?, Int>> =
        windInfoState.combine(sheetOffsetState) { windInfo, offset ->
            windInfo?.getTimeByOffset(offset) to offset
        }

    val windStatusFlow: Flow<Pair<Int, PointWind?>> =
        sheetOffsetState.combine(pointWindState) { offset, pointWind -> offset to pointWind }

    /**
     * replay = 1 lets late collectors, such as windMeshArgumentsFlow and pointWindArgumentsState,
     * get the latest arguments.
     */
    val pointWindArgumentsSource = MutableSharedFlow<PointWindArguments>(replay = 1)

    val pointWindArgumentsState: StateFlow<PointWindArguments?> =
        pointWindArgumentsSource.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    data class WindMeshArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val time: Long,
        val offset: Int
    )

    /**
     * Re-emits when either the arguments or the time offset changes. Offsets for which
     * getTimeByOffset gives null are dropped, so no mesh arguments are produced for them.
     */
    val windMeshArgumentsFlow: Flow<WindMeshArguments> =
        pointWindArgumentsSource.combine(timeOffsetState) { arguments, offset ->
            arguments.windInfo.getTimeByOffset(offset)?.let { time ->
                WindMeshArguments(arguments.windInfo, arguments.model, time, offset)
            }
        }.filterNotNull()

    /**
     * Emits only when a mesh arrives; the value is true once a point wind is present.
     */
    val isViewedWindModeFlow: Flow<Boolean> =
        pointWindState.combine(windMeshFlow) { pointWind, _ -> pointWind != null }

    /**
     * null until updateWindModel has emitted arguments.
     */
    val currentObservation: Long?
        get() = pointWindArgumentsState.value?.run {
            windInfo.propertiesOf(model).observation
        }

    val timeOffset: Int
        get() = timeOffsetState.value

    val isWindServiceEnabled: Boolean
        get() = weatherService.isWindEnabled()

    /**
     * Written only by updateLocation, and only while tracking.
     */
    var lastPoint: Point? = null
        private set

    private var tracking = false

    private var shouldFetchAddress = false

    /**
     * The common failure path. It clears the point wind and the model, then asks the UI to retry,
     * emitting on the main dispatcher because Rx callbacks arrive on an io thread.
     */
    private val failedFetchWindInfoConsumer = Consumer<Throwable> {
        Logger.log(it)
        pointWindState.value = null
        windModelState.value = null
        viewModelScope.launch(mainDispatcher) {
            retryEvents.emit(Unit)
        }
    }

    data class PointWindArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val center: Point
    )

    /**
     * Does nothing if the value is unchanged. Enabling resolves the last known point right away,
     * and does nothing when there is none yet. Disabling cancels any pending lookup, emits
     * Address.EMPTY and clears locationStatus.
     */
    fun setShouldFetchAddress(enabled: Boolean) {
        if (shouldFetchAddress == enabled) {
            return
        }
        if (enabled) {
            val point = lastPoint
            if (point != null && isOutsideJapan(point)) {
                outsideJapanLocation()
            } else {
                fetchLastPointAddress()
            }
        } else {
            viewModelScope.launch(defaultDispatcher) {
                disposables.remove(addressDisposable)
                addressSource.emit(Address.EMPTY)
                locationStatus.emit(false)
            }
        }
        shouldFetchAddress = enabled
    }

    /**
     * Ignored unless tracking. lastPoint is replaced before the cell check, so a later
     * setShouldFetchAddress(true) uses the newest point even if this move was skipped. The very
     * first point always passes the check.
     */
    fun updateLocation(point: Point) {
        if (!tracking) {
            return
        }

        val oldPoint = lastPoint
        lastPoint = point

        if (oldPoint != null && isSameGridCell(oldPoint, point)) {
            return
        }

        // Points outside Japan reset the address whether or not fetching is enabled.
        if (isOutsideJapan(point)) {
            outsideJapanLocation()
        } else if (shouldFetchAddress) {
            fetchLocationAddress(point)
        }
    }

    fun startWindInfoUpdates() {
        weatherService.setWindEnabled(true)
    }

    /**
     * Replaces any earlier point request. doOnSubscribe clears the state, so the UI sees null
     * while loading. Both subscribe and observe run on io, and writing to a MutableStateFlow value
     * from that thread is allowed.
     */
    fun fetchPointWind(windInfo: WindInfo, windModel: WindModel, point: Point) {
        disposables.remove(pointWindDisposable)
        pointWindDisposable = weatherService
            .getPointWind(windInfo, windModel, point.latitude(), point.longitude())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                viewModelScope.launch {
                    pointWindState.emit(null)
                }
            }
            .subscribe({
                pointWindState.value = it
                viewModelScope.launch {
                    addressStatus.emit(true)
                }
            }, {
                Logger.log(it)
                pointWindState.value = null
                // A 404 triggers a retrying wind info fetch, which also removes this request's
                // disposable.
                if (it is HttpException && it.code() == 404) {
                    fetchWindInfo(true)
                }
                viewModelScope.launch {
                    addressStatus.emit(false)
                }
            }).addTo(disposables)
    }

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    fun isTracking(): Boolean = tracking

    /**
     * The model is set at once. The arguments are emitted in a coroutine, and they drive
     * windMeshArgumentsFlow and currentObservation.
     */
    fun updateWindModel(windInfo: WindInfo, model: WindModel, center: Point) {
        windModelState.value = model
        viewModelScope.launch {
            pointWindArgumentsSource.emit(PointWindArguments(windInfo, model, center))
        }
    }

    /**
     * Cancels the wind info, mesh and point wind requests together, so none of them can deliver
     * results for the old data.
     */
    fun fetchWindInfo(isRetry: Boolean = false) {
        disposables.remove(windInfoDisposable)
        disposables.remove(windMeshDisposable)
        disposables.remove(pointWindDisposable)
        windInfoDisposable = weatherService.getWindInfo()
            .subscribeOn(Schedulers.io())
            .subscribe({
                val oldWindInfo = windInfoState.value
                // A retry only counts when it brings newer data than what is already shown
                if (isRetry) {
                    // A retry with nothing shown yet publishes nothing.
                    if (oldWindInfo == null) {
                        return@subscribe
                    }
                    if (!it.isNewerThan(oldWindInfo)) {
                        failedFetchWindInfoConsumer.accept(Throwable(""))
                        return@subscribe
                    }
                }
                // If the old data has the same or later observation times, the old instance is
                // emitted again. For example, old and new both observed at T gives old; new
                // observed at T+1 gives new.
                val windInfo = oldWindInfo?.takeUnless { old -> it.isNewerThan(old) } ?: it
                viewModelScope.launch(mainDispatcher) {
                    windInfoSource.emit(windInfo)
                }
                // Each successful fetch resets the point wind to EMPTY.
                pointWindState.value = PointWind.EMPTY
            }, failedFetchWindInfoConsumer)
            .addTo(disposables)
    }

    /**
     * Returns a SingleSubject, which reports only success or failure to the caller and replays
     * that result to late subscribers; the mesh itself goes out through windMeshSource.
     */
    fun fetchWindMesh(windInfo: WindInfo, windModel: WindModel, time: Long): Single<Unit> {
        val subject = SingleSubject.create<Unit>()
        disposables.remove(windMeshDisposable)
        windMeshDisposable = weatherService.getWindMesh(windInfo, windModel, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModelScope.launch(mainDispatcher) {
                    windMeshSource.emit(it)
                }
                subject.onSuccess(Unit)
            }, {
                Logger.log(it)
                viewModelScope.launch(mainDispatcher) {
                    // A refresh event is emitted on every failure. A 404 then also refetches wind
                    // info, and any other error requests a retry.
                    refreshEvents.emit(Unit)
                }
                if (it is HttpException && it.code() == 404) {
                    fetchWindInfo(true)
                } else {
                    viewModelScope.launch(mainDispatcher) {
                        retryEvents.emit(Unit)
                    }
                }
                subject.onError(it)
            }).addTo(disposables)
        return subject
    }

    public override fun onCleared() {
        disposables.dispose()
    }

    /**
     * For example, a baseTime of 12:00 and an observation of 9:30 differ by 2.5 h, which is at
     * least 2 h, so the observation time is formatted and emitted. With a gap under 2 h, nothing
     * is emitted.
     */
    fun checkWindInfoDelay(windInfo: WindInfo, model: WindModel) {
        val currentTime = windInfo.propertiesOf(model).observation
        if (windInfo.baseTime - currentTime >= OBSERVATION_DELAY_MILLIS) {
            viewModelScope.launch {
                val timeString = DateFormat.format(emptyText, currentTime).toString()
                dateTextSource.emit(timeString)
            }
        }
    }

    fun fetchLocationAddress(point: Point) {
        val latitude = point.latitude()
        val longitude = point.longitude()

        // Rounds to three decimals; 35.68123 becomes rint(35681.23) / 1000 = 35.681. Math.rint
        // rounds exact halves to the even neighbour.
        val latRounded = Math.rint(latitude * 1000) / 1000
        val lngRounded = Math.rint(longitude * 1000) / 1000

        disposables.remove(addressDisposable)
        addressDisposable = regionCodeService.getAddress(
            latRounded.toString(),
            lngRounded.toString(),
            true
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                viewModelScope.launch(defaultDispatcher) {
                    locationStatus.emit(true)
                }
            }
            .subscribe({
                viewModelScope.launch(defaultDispatcher) {
                    addressSource.emit(it)
                    locationStatus.emit(false)
                }
            }, {
                Logger.log(it)
                viewModelScope.launch(defaultDispatcher) {
                    addressSource.emit(null)
                    locationStatus.emit(false)
                }
            }).addTo(disposables)
    }

    /**
     * Unlike fetchWindMesh, the result is not added to disposables, so whoever subscribes holds
     * the subscription. A 404 still triggers a retrying wind info fetch.
     */
    fun prefetchWindMesh(windInfo: WindInfo, windModel: WindModel, time: Long): Single<WindMesh> =
        weatherService.getWindMesh(windInfo, windModel, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Logger.log(it)
                if (it is HttpException && it.code() == 404) {
                    fetchWindInfo(true)
                }
            }

    /**
     * Counts as newer if either the msm or the gsm observation is later. For example, the same msm
     * time with a later gsm time gives true.
     */
    private fun WindInfo.isNewerThan(windInfo: WindInfo): Boolean =
        msmProperties.observation > windInfo.msmProperties.observation ||
                gsmProperties.observation > windInfo.gsmProperties.observation

    /**
     * A latitude and longitude box in degrees. Points exactly on an edge count as inside.
     */
    private fun isOutsideJapan(point: Point): Boolean {
        val lat = point.latitude()
        val lng = point.longitude()
        return lat < 20.425278 ||
                lat > 45.557222 ||
                lng < 122.9325 ||
                lng > 153.986667
    }

    /**
     * Two points match when GridCode.of gives equal values for both, which lets updateLocation
     * skip moves within one cell.
     */
    private fun isSameGridCell(a: Point, b: Point): Boolean {
        return GridCode.of(a.latitude(), a.longitude()) ==
                GridCode.of(b.latitude(), b.longitude())
    }

    private fun fetchLastPointAddress() {
        lastPoint?.let {
            fetchLocationAddress(it)
        }
    }

    /**
     * Emits null, unlike the Address.EMPTY emitted when fetching is turned off.
     */
    private fun outsideJapanLocation() {
        viewModelScope.launch(defaultDispatcher) {
            disposables.remove(addressDisposable)
            addressSource.emit(null)
            locationStatus.emit(false)
        }
    }

    /**
     * Builds both services from the registry on each create call. modelClass is not checked, and
     * the unchecked cast returns a WindViewModel whatever class is asked for.
     */
    class Factory(
        private val application: Application,
        private val domainRegistry: DomainRegistry
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WindViewModel(
            application = application,
            weatherService = WeatherService(domainRegistry),
            regionCodeService = RegionCodeService(application, domainRegistry)
        ) as T
    }
}
