package jp.co.weltalin.android.yjtop.application.search

import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * The search log: a word searched from a part of the app goes to the log server as a `search` event
 * with the time of the search (epoch seconds) and the user's login state.
 */
class SearchService(private val registry: DomainRegistry) {

    fun sendSearchLog(query: String, date: DateRequest): Completable = Completable.fromAction {
        ServiceLogger2.send(CustomEvent.create("search", mapOf(
            "p" to query,
            "ts" to (date.time / 1000).toString(),
            "login" to if (registry.loginService.isLoggedIn) "1" else "0",
        )))
    }
}
