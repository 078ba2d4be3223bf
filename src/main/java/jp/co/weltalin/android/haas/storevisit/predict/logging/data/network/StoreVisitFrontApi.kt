/*
 * Fetches the myspot list from a fixed base URL. Each call runs ApiBuilder.build and create again,
 * and adds the Bearer prefix to the raw token it is given.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder

internal object StoreVisitFrontApi : StoreVisitFrontProtocol {
    override fun myspot(accessToken: String) = ApiBuilder.build(URL).create(StoreVisitFrontProtocol::class.java).myspot("Bearer " + accessToken)

    private const val URL = "https://sv-external.example/"
}
