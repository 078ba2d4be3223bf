package jp.co.weltalin.android.yjtop.search

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.search.SearchScreen

/** What the search screen makes: its screen log, and the area code (jis) its page view carries. */
open class SearchModule {

    open fun createScreenHolder(): ServiceLogger2<SearchScreen> = ServiceLoggerImpl(SearchScreen())

    /** The user's area, null when none is known. */
    open fun currentJis(): String? = LocationService(DomainRegistry.getInstance()).jisOrNull
}
