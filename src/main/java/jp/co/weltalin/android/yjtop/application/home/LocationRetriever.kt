/*
 * Shares a single location fetch among callers through a subject that replays the latest response.
 * getLocationsStream starts a fetch unless one is already running, then waits for the first real
 * response and turns it into success or failure. Errors are wrapped in a Response, so the subject
 * itself never fails.
 */
package jp.co.weltalin.android.yjtop.application.home

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.Response

import io.reactivex.Scheduler
import io.reactivex.Single

class LocationRetriever(
    domainRegistry: DomainRegistry,
    private val ioScheduler: Scheduler,
    private val locationService: LocationService = LocationService(domainRegistry),
    private val subject: Subject<Response<Locations>> = BehaviorSubject.create<Response<Locations>>().toSerialized(),
    private var disposable: Disposable = Disposables.disposed()

) {

    companion object {

        /**
         * Sentinel that marks a refresh in progress. It is matched by identity, not equality.
         */
        private val EMPTY: Response<Locations> = Response.empty()
    }

    private val loginService: LoginService = domainRegistry.loginService

    fun dispose() = disposable.dispose()

    fun getLocationsStream(): Single<Locations> {

        return Single.defer {

            refreshLocations()

            // Skipping EMPTY ignores the marker that refreshLocations has just pushed, so the
            // caller waits for the fresh response.
            subject
                .filter { it !== EMPTY }
                .firstOrError()
                .flatMap {
                    if (it.error() == null) Single.just(it.body())
                    else Single.error(it.error())
                }
        }
    }

    /**
     * Makes the check and the reassignment of disposable atomic, so callers arriving at the same
     * time start only one fetch.
     */
    @Synchronized
    private fun refreshLocations() {

        if (!disposable.isDisposed) return

        // Notify the clients that the locations response is empty
        subject.onNext(EMPTY)

        disposable = loginService.getLoginStatusSingle()
            .flatMap {
                // Logged-in users get their authenticated locations, everyone else gets the plain
                // list.
                if (it) locationService.getAuthLocations() else locationService.getLocations()
            }
            .flatMap { Single.just(Response(it)) }
            .onErrorResumeNext { Single.just(Response<Locations>(it)) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .doFinally { disposable.dispose() }
            .subscribe { subject.onNext(it) }
    }
}
