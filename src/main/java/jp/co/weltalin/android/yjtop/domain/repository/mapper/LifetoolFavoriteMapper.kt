/*
 * Maps a favorite-tool update answer into LifetoolFavoriteResult.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.LifetoolFavoriteResult
import jp.co.weltalin.android.yjtop.network.api.json.LifetoolFavoriteResultJson

class LifetoolFavoriteMapper : Function<LifetoolFavoriteResultJson, LifetoolFavoriteResult> {
    /**
     * A null status or message becomes an empty string and a null id list becomes an empty list,
     * so the result never holds null.
     */
    override fun apply(json: LifetoolFavoriteResultJson): LifetoolFavoriteResult =
        LifetoolFavoriteResult(json.status.orEmpty(), json.message.orEmpty(), json.idList.orEmpty())
}
