/*
 * Fetches the topics ad list as a Single and reuses one cache key while the same user stays within
 * the cache lifetime. On a tablet it returns an empty response and makes no request. Otherwise
 * getCurrentUpdateInfo builds a fresh UpdateInfo and keeps the stored one unless needsUpdate says
 * to replace it. The chosen timestamp becomes the cache key passed to AdRetriever. The info is
 * stored only after an error-free response, and clearUpdateInfo makes the next call start from a
 * new timestamp.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Single

import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response

class TopicsAdRetriever(
    private val adUnitIdService: AdParamsProvider = AdParamsProvider(DomainRegistry.ensureInstance()),
    private val adRetriever: AdRetriever = AdRetriever.instance,
    private val screenSizeService: ScreenSizeService = DomainRegistry.ensureInstance().screenSizeService
) {

    /**
     * Holds the last UpdateInfo whose request came back without error. It is null before the first
     * success and after clearUpdateInfo.
     */
    private var updateInfo: UpdateInfo? = null

    private val clock = Clock()
    private val loginService: LoginService = DomainRegistry.ensureInstance().loginService

    fun clearUpdateInfo() {
        updateInfo = null
    }

    fun getAds(): Single<Response<AdList>> {
        return if (screenSizeService.isTablet()) {
            Single.just(Response.empty<AdList>())
        } else {
            val currentUpdateInfo = getCurrentUpdateInfo()

            getAdStreamInternal(currentUpdateInfo)
        }
    }

    // The update info is kept only after a response without error.
    fun getAdStreamInternal(updateInfo: UpdateInfo): Single<Response<AdList>> {
        // The key comes from the stored timestamp, so repeated calls within the lifetime pass the
        // same key to AdRetriever.
        return adRetriever.retrieve(adUnitIdService.topicsAdUnitId(), updateInfo.getCacheKey())
            .doOnSuccess {
                // doOnSuccess does not run when the Single fails, so a failed request also leaves
                // the previously stored info in place.
                if (it.error() == null) {
                    setUpdateInfo(updateInfo)
                }
            }
    }

    fun getCurrentUpdateInfo(): UpdateInfo {
        val now = UpdateInfo.create(clock, loginService)
        // Example: the stored info was made at 1000 ms and the lifetime converts to 300000 ms. A
        // call at 200000 ms with the same user keeps the stored info, while a call at 301001 ms
        // switches to the new one.
        return updateInfo?.takeIf { !it.needsUpdate(now) } ?: now
    }

    fun setUpdateInfo(updateInfo: UpdateInfo) {
        this.updateInfo = updateInfo
    }

    class UpdateInfo(
        private val updateTimeMillis: Long,
        private val encryptedYid: String
    ) {

        /**
         * Only the timestamp goes into the key, so infos for different users made at the same
         * millisecond share a key.
         */
        fun getCacheKey(): String {
            return CACHE_POLICY.key(updateTimeMillis.toString())
        }

        // True when the user changed or the cache lifetime has passed.
        fun needsUpdate(next: UpdateInfo): Boolean {
            // The comparison is strict. At exactly start plus lifetime, for example 1000 + 300000
            // = 301000, no update is needed yet.
            return encryptedYid != next.encryptedYid ||
                    updateTimeMillis + CACHE_POLICY.timeUnit.toMillis(CACHE_POLICY.ttl) < next.updateTimeMillis
        }

        /**
         * Compares both the timestamp and the encrypted id.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateInfo) return false

            if (updateTimeMillis != other.updateTimeMillis) return false
            if (encryptedYid != other.encryptedYid) return false

            return true
        }

        override fun hashCode(): Int {
            var result = updateTimeMillis.hashCode()
            result = 31 * result + encryptedYid.hashCode()
            return result
        }

        override fun toString(): String {
            return "UpdateInfo(updateTimeMillis=$updateTimeMillis, encryptedYid=$encryptedYid)"
        }

        companion object {

            private val CACHE_POLICY = CachePolicy.ALL_TOPICS_AD

            /**
             * Captures the login state at creation, so a later login change shows up only through
             * the next create call.
             */
            fun create(clock: Clock, loginService: LoginService): UpdateInfo {
                return UpdateInfo(clock.currentTimeMillis(), loginService.getEncryptedYid2())
            }
        }
    }
}
