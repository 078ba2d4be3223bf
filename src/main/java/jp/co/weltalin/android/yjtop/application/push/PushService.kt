/*
 * Manages push-notification opt-in by reading push preferences, region codes and login state,
 * building opt-in request fields, and posting them with a cached push token to the remote API. The
 * push list, push token and trouble info are read from a disk cache keyed per logged-in user; on a
 * miss, the API is called and the result is stored with the policy's TTL. Personal push types live
 * in preferences. They are fetched again only after a day has passed, merged, and synced to the
 * server. A retry flag in preferences records when that sync must be repeated. Several public
 * Completables end in onErrorComplete, so callers see completion even when a post fails.
 */
package jp.co.weltalin.android.yjtop.application.push

import java.util.LinkedHashMap
import java.util.Random
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushOptin
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.domain.model.PushToken
import jp.co.weltalin.android.yjtop.domain.push.PushKeyProvider
import jp.co.weltalin.android.yjtop.domain.push.PushSignature
import jp.co.weltalin.android.yjtop.domain.push.PushUrlUtils
import jp.co.weltalin.android.yjtop.network.api.request.RequestParams
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.push.PersonalPushOptinBody
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class PushService @JvmOverloads constructor(
        domainRegistry: DomainRegistry,
        private val module: PushModule = DefaultPushModule(domainRegistry)
) {

    /**
     * These collaborators are fetched once, at construction, so the module must be able to supply
     * them before PushService is built.
     */
    private val repository = module.apiRepository()

    private val cache = module.diskCache()

    private val auth = module.loginService()

    private val preferences = module.pushPreferences()

    private val locationService = module.locationService()

    private val deviceInfo = module.screenSizeService()

    private val pushDidRepository = module.pushDidRepository()

    /**
     * The getter builds a new Single on each access. Request params are built inside flatMap, so
     * they reflect region and sports preferences at subscription time. A logged-in user gets the
     * query variant of the request.
     */
    private val pushListFromApi: Single<PushList>
        get() = auth
                .getLoginStatusSingle()
                .flatMap {
                    val param = buildRequestParams()
                    if (it) {
                        repository.getPushListByQuery(param)
                    } else {
                        repository.getPushList(param)
                    }
                }

    /**
     * Soccer and baseball flags are added only when opted in; a flag that is not opted in is left
     * off rather than sent as false.
     */
    private fun buildRequestParams(): RequestParams {
        val params = RequestParams()
        // An empty region code, and an empty list of other regions, are not sent.
        locationService.regionCode.ifEmpty { null }?.let { params.setAreaCode(it) }
        locationService.otherRegionCodes.takeIf { it.isNotEmpty() }?.let { params.setOtherAreaCodes(it) }
        if (preferences.isSoccerOptin()) params.addSoccer()
        if (preferences.isBaseballOptin()) params.addBaseball()
        return params
    }

    /**
     * Fills every opt-in category from preferences, plus the bcookie, which may be null, and the
     * guid. postLocationNotificationOptin builds the same field without a bcookie.
     */
    private fun buildOptinField(bcookie: String?, guid: String): RequestBuilder {
        return module.newPushOptinField()
                .setEmergency(preferences.emergencyOptin())
                .setDisaster(preferences.disasterOptin())
                .setWeather(preferences.weatherOptin())
                .setRain(preferences.rainOptin())
                .setAreaCode(locationService.regionCode)
                .setSports(preferences.sportsSetting(), preferences.isBaseballOptin(), preferences.isSoccerOptin())
                .setNews(preferences.newsOptin())
                .setLocalGovernment(preferences.localOptin())
                .setTraffic(preferences.trafficOptin())
                .setCampaign(preferences.campaignOptin())
                .setBcookie(bcookie)
                .setGuid(guid)
    }

    fun removeIgnoredServices(typeIds: List<String>) {
        preferences.loadPersonalPushTypes()?.let {
            // map runs delete for every id before any is checked, so no delete is skipped by
            // short-circuiting. For example, ids a and b with results false and true count as
            // modified. An empty id list gives false and nothing is saved.
            val modified = typeIds.takeIf { ids -> ids.isNotEmpty() }?.map(it::delete)?.any { modified -> modified } ?: false
            if (modified) {
                // The stored types are saved only when at least one delete reported a change.
                preferences.savePersonalPushTypes(it)
            }
        }
    }

    /**
     * Removes the cache entry for the key and returns the remove result; any error becomes false.
     * postLocationNotificationOptin uses it to drop the cached push list after an opt-in post.
     */
    fun readBoolean(key: String): Single<Boolean> {
        return cache.remove(key)
                .onErrorReturnItem(false)
    }

    /**
     * An error becomes an empty token, which optinPersonalPushTypes and syncPushTypesIfEnabled
     * treat the same as having no token.
     */
    fun fetchPushDidToken(): Single<String> {
        return pushDidRepository.getToken()
                .onErrorReturnItem("")
    }

    /**
     * Reads the cache first. The API fetch is wrapped in Single.defer, so it is built only when
     * CacheFallback needs it. The key is computed on each access, so it follows the current login
     * user.
     */
    val cachedPushList: Single<PushList>
        get() {
            val key = buildCacheKey(CachePolicy.PUSH_LIST)
            return cache.get<PushList>(key).compose(
                    CacheFallback(
                            Single.defer {
                                fetchPushListCached(key)
                            }
                    )
            )
        }

    private fun fetchPushListCached(key: String): Single<PushList> {
        // CacheTransformer writes the fetched list under the same key, with the policy TTL
        // converted to seconds.
        return pushListFromApi.compose(
                CacheTransformer(
                        cache,
                        key,
                        computeTtlSeconds(CachePolicy.PUSH_LIST),
                        TimeUnit.SECONDS
                )
        )
    }

    /** The push delivery trouble notice of the notification list, kept for a minute. */
    fun getNotificationTroubleInfo(): Single<NotificationTroubleInfo> {
        val key = buildCacheKey(CachePolicy.PUSH_LIST_TROUBLE_INFO)
        return cache.get<NotificationTroubleInfo>(key).compose(
                CacheFallback(
                        Single.defer {
                            repository.getNotificationTroubleInfo().compose(
                                    CacheTransformer(cache, key, computeTtlSeconds(CachePolicy.PUSH_LIST_TROUBLE_INFO), TimeUnit.SECONDS)
                            )
                        }
                )
        )
    }

    /**
     * Same cache-then-API pattern as cachedPushList. Both opt-in post paths get their token here.
     */
    val cachedPushToken: Single<PushToken>
        get() {
            val key = buildCacheKey(CachePolicy.PUSH_TOKEN)
            return cache.get<PushToken>(key).compose(
                    CacheFallback(
                            Single.defer {
                                fetchPushTokenCached(key)
                            }
                    )
            )
        }

    private fun fetchPushTokenCached(key: String): Single<PushToken> {
        return repository.getPushToken().compose(
                CacheTransformer(
                        cache,
                        key,
                        computeTtlSeconds(CachePolicy.PUSH_TOKEN),
                        TimeUnit.SECONDS
                )
        )
    }

    /**
     * Example: a logged-in user whose yid2 is abc gets the suffix _abc before policy.key. A
     * logged-out user, or one with an empty yid2, gets an empty suffix, so users do not share
     * cached entries.
     */
    fun buildCacheKey(policy: CachePolicy): String {
        return auth.isLoggedIn.let {
            if (it) auth.getYid2().takeIf { guid -> guid.isNotEmpty() }?.let("_"::plus) ?: ""
            else ""
        }.let(policy::key)
    }

    fun markRegistered() {
        preferences.saveRegistered(true)
    }

    fun handleOptinError(throwable: Throwable, retryable: Boolean) {
        // Non-HTTP errors, other status codes and non-retryable calls leave the retry flag as it
        // is.
        if (throwable is RemoteApi.HttpException && retryable) {
            // These server errors are retried on a later sync
            when (throwable.code) {
                400, 500 -> preferences.requestOptinRetry()
            }
        }
    }

    fun syncPersonalPushTypes(pushDidToken: String?): Completable {
        // With no stored types, this completes without any request.
        val types = preferences.loadPersonalPushTypes() ?: return Completable.complete()
        // associate keeps the last optin value when an id appears twice.
        val optinMap = types.pushTypes.associate { it.id to it.optin }
        return optinPersonalPushTypes(pushDidToken, optinMap, true).ignoreElement()
    }

    /**
     * This path is not retryable, so a missing token or a failed post never queues a retry.
     */
    fun postPersonalPushOptinType(pushDidToken: String?, pushTypeId: String, optin: Boolean): Maybe<PersonalPushOptin> {
        val optinMap = LinkedHashMap<String, Boolean>()
        // An empty type id leaves the map empty, so optinPersonalPushTypes returns an empty Maybe
        // and sends nothing.
        if (pushTypeId.isNotEmpty()) {
            optinMap[pushTypeId] = optin
        }
        return optinPersonalPushTypes(pushDidToken, optinMap, false)
    }

    fun optinPersonalPushTypes(
            pushDidToken: String?,
            optinMap: Map<String, Boolean>,
            retryable: Boolean
    ): Maybe<PersonalPushOptin> {

        // This check comes first, so an empty map returns before the retry flag is touched.
        if (optinMap.isEmpty()) {
            return Maybe.empty()
        }

        // A missing push-did token sends nothing, and it queues a retry only for retryable calls.
        if (pushDidToken.isNullOrEmpty()) {
            if (retryable) {
                preferences.requestOptinRetry()
            }
            return Maybe.empty()
        }

        return postPersonalPushOptin(pushDidToken, optinMap)
                .doOnSuccess {
                    it?.ignoredServices?.let { removeIgnoredServices(it) }
                    // A successful post clears the pending retry. When the push token is empty,
                    // the Maybe is empty, so this block does not run and a retry is queued again.
                    preferences.clearOptinRetry()
                }.doOnComplete {
                    // onComplete without a value means postPersonalPushOptin found an empty push
                    // token.
                    if (retryable) preferences.requestOptinRetry()
                }.doOnError {
                    handleOptinError(it, retryable)
                }
    }

    /**
     * Posts the full opt-in field with the current guid. A failure marks opt-in as failed and is
     * then swallowed. A success removes the cached push list, so the next cachedPushList read goes
     * to the API.
     */
    fun postLocationNotificationOptin(did: String): Completable {
        return auth
                .getGuidSingle()
                .map {
                    module.newPushOptinField()
                            .setEmergency(preferences.emergencyOptin())
                            .setDisaster(preferences.disasterOptin())
                            .setWeather(preferences.weatherOptin())
                            .setRain(preferences.rainOptin())
                            .setAreaCode(locationService.regionCode)
                            .setSports(preferences.sportsSetting(), preferences.isBaseballOptin(), preferences.isSoccerOptin())
                            .setNews(preferences.newsOptin())
                            .setLocalGovernment(preferences.localOptin())
                            .setTraffic(preferences.trafficOptin())
                            .setCampaign(preferences.campaignOptin())
                            .setGuid(it)
                }
                .flatMap { postPushOptin(did, it) }
                .doOnError { preferences.markOptinFailed() }
                .flatMap { readBoolean(buildCacheKey(CachePolicy.PUSH_LIST)) }
                .ignoreElement()
                .onErrorComplete()
    }

    fun postPersonalPushOptin(pushDidToken: String, optinMap: Map<String, Boolean>): Maybe<PersonalPushOptin> {
        // An empty cached token yields an empty Maybe, and no request is made. Otherwise the
        // server response becomes a one-value Maybe.
        return cachedPushToken.flatMapMaybe {
            if (it.token.isEmpty()) {
                Maybe.empty()
            } else {
                repository.postPersonalPushOptin(PersonalPushOptinBody(
                        pushDidToken,
                        it.token,
                        optinMap,
                        deviceInfo.screenSize
                )).toMaybe()
            }
        }
    }

    fun postPushOptin(did: String, field: RequestBuilder): Single<PushOptin> {
        // The push token is signed with the public key and the device id. The request carries the
        // signature, the key and whether the device is a tablet.
        return cachedPushToken
                .flatMap {
                    val publicKey = PushKeyProvider.publicKey()
                    val token = it.token
                    val signature = PushSignature.sign(
                            token,
                            publicKey,
                            did
                    )
                    repository.getPushOptin(
                            did,
                            signature,
                            publicKey,
                            field,
                            deviceInfo.isTablet
                    )
                }
    }

    /** Readies the sports opt-in as its dialog opens; nothing in the tree says what it readies, so it does nothing. */
    fun prepare() = Unit

    fun postSportsOptin(did: String, isBaseball: Boolean, isSoccer: Boolean): Completable {
        // Sends only the area code, the sports setting and the guid, not the other opt-in
        // categories.
        return auth.getGuidSingle().flatMap { guid ->
            postPushOptin(did,
                module.newPushOptinField()
                        .setAreaCode(locationService.regionCode)
                        .setSports(preferences.sportsSetting(), isBaseball, isSoccer)
                        .setGuid(guid)
            )
        }
                .doOnSuccess {
                    // The baseball and soccer flags are saved only after the post succeeds, so on
                    // failure the local flags keep their old values.
                    preferences.saveBaseballOptin(isBaseball)
                    preferences.saveSoccerOptin(isSoccer)
                }
                .doOnError { preferences.markOptinFailed() }
                .ignoreElement()
                .onErrorComplete()
    }

    fun registerPushOptin(did: String, bcookie: String?, expiredTime: Long): Completable {
        // Skips the whole post when preferences report that registration is not needed for this
        // expiry time.
        if (!preferences.needsOptinRegistration(expiredTime)) {
            return Completable.complete()
        }
        return auth
                .getGuidSingle()
                .flatMap { postOptin(did, bcookie, it) }
                .doOnSuccess { preferences.markOptinRegistered() }
                .ignoreElement()
                .onErrorComplete()
    }

    /**
     * The retry flag is cleared when this method is called, not when the Completable is subscribed
     * to. It is set again if the sync meets a missing token or a retryable error.
     */
    fun syncPushTypesIfEnabled(pushDidToken: String?): Completable {
        return if (!pushDidToken.isNullOrEmpty() && preferences.isOptinRetryRequested()) {
            preferences.clearOptinRetry()
            syncPersonalPushTypes(pushDidToken)
        } else {
            Completable.complete()
        }
    }

    fun isPushTargetUrl(url: String?): Boolean {
        // True only when targeting is not excluded, neither baseball nor soccer is opted in, and
        // PushUrlUtils accepts the URL.
        return preferences.isPushTargetExcluded().not() && preferences.isBaseballOptin().not() && preferences.isSoccerOptin().not() && PushUrlUtils.isPushUrl(url)
    }

    fun updateLocationOptin(): Completable {
        return locationService
                .syncLocationPreference()
                .onErrorComplete()
    }

    fun updatePersonalPushTypes(pushDidToken: String?, isYmobile: Boolean): Completable {
        // Random count from 1 to 10
        val numOfIds = Random(System.currentTimeMillis()).nextInt(10) + 1
        // numOfIds is passed to the API as it stands; its seed is the current time.
        return repository
                .getPersonalPushTypes(numOfIds, deviceInfo.isTablet, isYmobile)
                .flatMapCompletable { applyPersonalPushTypes(pushDidToken, it) }
    }

    fun applyPersonalPushTypes(pushDidToken: String?, newTypes: PersonalPushTypes): Completable {
        // Merges the server types into the stored ones, or into an empty set. The merged set is
        // saved even when update reports no change.
        val editTypes = preferences.loadPersonalPushTypes() ?: PersonalPushTypes()
        val modified = editTypes.update(newTypes.pushTypes)

        preferences.savePersonalPushTypes(editTypes)

        // A sync is started only when the merge changed something, and its errors are swallowed.
        return if (modified) {
            syncPersonalPushTypes(pushDidToken)
                    .onErrorComplete()
        } else {
            Completable.complete()
        }
    }

    fun refreshPushOptin(pushDidToken: String?, isYmobile: Boolean): Completable {
        val now = System.currentTimeMillis()
        // Example: if the types were last updated at T, a call at T plus 23 hours only runs
        // syncPushTypesIfEnabled, while a call at T plus 25 hours fetches new types.
        if (now < preferences.personalPushTypesUpdatedTime() + ONE_DAY_MILLIS) {
            return syncPushTypesIfEnabled(pushDidToken)
                    .onErrorComplete()
        }
        // The time is saved before the fetch, so a failed fetch is not retried until another day
        // has passed.
        preferences.savePersonalPushTypesUpdatedTime(now)

        // The argument to andThen is built as this method runs, so syncPushTypesIfEnabled checks
        // the retry flag and clears it at call time.
        return updatePersonalPushTypes(pushDidToken, isYmobile)
                .andThen(syncPushTypesIfEnabled(pushDidToken))
                .onErrorComplete()
    }

    fun updatePushOptin(did: String, bcookie: String?, isLogin: Boolean): Completable {
        // The location sync swallows its own errors, so the opt-in post still runs after a sync
        // failure.
        return updateLocationOptin()
                .andThen(Single.defer {
                    if (isLogin) {
                        auth.getGuidSingle()
                    } else {
                        Single.just("0")
                    }
                })
                .flatMap { postOptin(did, bcookie, it) }
                .ignoreElement()
                .onErrorComplete()
    }

    private fun postOptin(did: String, bcookie: String?, guid: String): Single<PushOptin> {
        return postPushOptin(did, buildOptinField(bcookie, guid))
    }

    companion object {

        /**
         * Converts the policy TTL from its own unit to seconds. For example, a TTL of 1 in MINUTES
         * gives 60.
         */
        private fun computeTtlSeconds(policy: CachePolicy): Long {
            return policy.timeUnit.toSeconds(policy.ttl.toLong())
        }

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. The L suffix makes the product a Long.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
