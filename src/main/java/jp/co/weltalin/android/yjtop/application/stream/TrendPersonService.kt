package jp.co.weltalin.android.yjtop.application.stream

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList

/** The persons in the news of a category (`v1/trend/person`), asked for by the stream tabs. */
class TrendPersonService(private val registry: DomainRegistry) {

    fun getTrendPersons(maxResults: Int, category: String): Single<Response<TrendPersonList>> =
        registry.apiRepository.getTrendPersonList(maxResults, category, "stream").map { Response(it) }
}
