/*
 * Fetches the add-to-home balloon from the cross-use offer API and maps the first balloon entry,
 * with its first content, into a W2APromoBalloon, or returns null.
 */
package jp.co.weltalin.android.yjtop.domain.repository.w2a

import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferJson
import kotlinx.coroutines.rx2.await

/**
 * The browser's add-to-home (W2A) balloon, offered through the cross-use offer API at its position;
 * null when none is offered.
 */
class W2AEstablishDataSource(private val remoteApi: RemoteApi = RemoteApi.Factory().create()) {

    /**
     * Suspends on the Rx request through await, so a failed request throws to the caller instead
     * of yielding null.
     */
    suspend fun getPromoBalloon(): W2APromoBalloon? {
        val entry = remoteApi.getCrossUseOffer(null, POSITION).await().feed.entry
            .filterIsInstance<CrossUseOfferJson.W2APromoBalloonEntryJson>().firstOrNull() ?: return null
        // An entry with no contents counts as no offer, the same as a feed with no balloon entry.
        val contents = entry.contents.firstOrNull() ?: return null
        return W2APromoBalloon(
            contents.id, contents.text, contents.imageUrl, contents.url, contents.viewCount,
            entry.scenarioId, entry.offerId, entry.aggregateId, entry.position
        )
    }

    companion object {
        const val POSITION = "yjapp_w2a_blnv2_sp_and"
    }
}
