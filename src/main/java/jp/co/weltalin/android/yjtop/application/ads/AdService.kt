/*
 * Serves ad lists through an in-memory cache with one slot per count, reused only while the
 * current user id and cache key still match. getAdList either replays the stored response or
 * fetches from AdRepository, turning failures into an error Response. A fetch that has a body
 * replaces the cache slot, first handing the replaced non-empty response to the Listener.
 */
package jp.co.weltalin.android.yjtop.application.ads

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.repository.AdRepository

class AdService(
    private val loginService: LoginService,
    private val adRepository: AdRepository,
    private val cache: AdCache,
    private val isCheckLogin: Boolean
) {
    constructor(loginService: LoginService, adRepository: AdRepository, isCheckLogin: Boolean) : this(loginService, adRepository, AdCache(), isCheckLogin)

    companion object {
        val emptyId: String = ""
        val emptyKey: String = ""
    }

    /**
     * A no-op default lets storeEntry call the listener without a null check.
     */
    private var listener: Listener = Listener.createNoOpListener()

    /**
     * This is empty when login checks are off or nobody is logged in, so entries stored in those
     * states compare equal by id.
     */
    private val currentYid: String get() = if (isCheckLogin && loginService.isLoggedIn) loginService.getYid2() else emptyId

    fun getAdList(
        cacheKey: String,
        count: Int? = null,
        bucketId: String? = null,
        quriosityBucketList: List<String>? = null,
        forceRefresh: Boolean = false
    ): Single<Response<AdList>> {
        // Read once, so the id compared against the entry is the same id stored with a fresh
        // response.
        val currentYid = currentYid
        return Single.just(cache.get(count))
            .flatMap { entry ->
                if (forceRefresh || !entry.matches(currentYid, cacheKey)) {
                    // The onErrorReturn below turns a failure into a Response carrying the
                    // throwable, so a failed fetch does not fail the returned Single.
                    adRepository.fetchAds(count, bucketId, quriosityBucketList)
                        .map { adList ->
                            Response<AdList>(adList, System.currentTimeMillis())
                        }
                        .onErrorReturn { Response<AdList>(it) }
                        .doOnSuccess {
                            if (it.body() != null) {
                                // The entry being replaced goes to the listener before put
                                // overwrites it.
                                storeEntry(cache.get(count))
                                cache.put(count, CacheEntry(it, currentYid, cacheKey))
                            }
                        }
                } else {
                    Single.just(cache.get(count))
                        .flatMap {
                            // Answers with the entry already matched in the check above.
                            Single.just(entry.getResponse())
                        }
                }
            }
    }

    private fun storeEntry(entry: CacheEntry) {
        if (entry.getResponse().isEmpty) return

        listener.onResponse(entry.getResponse())
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    class AdCache {
        private val entries: MutableMap<Int, CacheEntry> = mutableMapOf()

        fun get(count: Int?): CacheEntry =
            entries[count.index] ?: CacheEntry.empty()

        fun put(count: Int?, entry: CacheEntry) {
            entries[count.index] = entry
        }

        /**
         * Null and 1 both map to slot 0 and share one entry; count 3 uses slot 2.
         */
        private inline val Int?.index: Int get() = (this ?: 1) - 1 // count が index より 1 大きい
    }

    class CacheEntry(private val value: Response<AdList>, private val id: String, private val key: String) {
        fun getResponse(): Response<AdList> = value

        fun matches(id: String, key: String): Boolean {
            // An empty response never matches, so an empty entry always leads to a fetch.
            return !value.isEmpty && this.id == id && this.key == key
        }

        companion object {
            fun empty(): CacheEntry {
                return CacheEntry(Response.empty<AdList>(), AdService.emptyId, AdService.emptyKey)
            }
        }
    }

    interface Listener {
        fun onResponse(response: Response<AdList>)

        companion object {
            fun createNoOpListener() = object : Listener {
                override fun onResponse(response: Response<AdList>) {}
            }
        }
    }
}
