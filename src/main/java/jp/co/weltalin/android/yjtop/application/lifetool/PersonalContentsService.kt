/*
 * Loads a per-user, per-theme bundle of personal contents, meaning tools and skin, from a disk
 * cache, and asks the server only when the cached entry is expired or empty. Every read and write
 * builds its key with createCacheKey, which combines a hash of the ID token when logged in, the
 * theme and the display flag, so login state and the preference both decide which entry is used.
 * getPersonalContents picks the location-aware request for logged-in users and the carrier-only
 * request otherwise. Both requests write fresh responses through CacheTransformer and fall back to
 * the stale entry when they fail. buildLifetools then merges recommended, popular and the user's
 * own tools into one list for display.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.PersonalContents
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolData
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import kotlinx.coroutines.rx2.rxSingle
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaeBalloonPreference
import jp.co.weltalin.android.yjtop.domain.util.HashUtil

/**
 * The collaborators are read from domainRegistry once, at construction. Every result is worked out
 * again from the cache, the API and preferences on each call.
 */
class PersonalContentsService(domainRegistry: DomainRegistry, private val apiErrorLog: ApiErrorLog) {

    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache2 = domainRegistry.diskCache
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val locationRepository: LocationRepository = domainRegistry.locationRepository
    /**
     * Its isEnabled value drives displayFlag, which goes into both the cache key and every
     * contents request.
     */
    private val toolSettingDependencies: KisekaeBalloonPreference = domainRegistry.preferenceRepositories.kisekaeBalloon()

    /**
     * Subscribes with no handlers only to start a disk read and discards the result. observeCached
     * already turns read errors into false.
     */
    fun preloadCache(theme: String) {
        observeCached(theme).subscribe()
    }

    /**
     * Emits true when the entry for theme holds contents, and false when it is empty or the read
     * fails. It never fetches from the server.
     */
    fun observeCached(theme: String): Flowable<Boolean> {
        return diskCache.get<PersonalContents>(createCacheKey(theme)).map { !it.isEmpty }
            .onErrorReturnItem(false)
            .toFlowable()
    }

    /**
     * The preference is read again on each access, so keys built before and after toggling it
     * differ and point to separate entries.
     */
    private val displayFlag: Int
        get() = if (toolSettingDependencies.isEnabled) 1 else 0

    /**
     * A failed read becomes an empty entry, so callers treat an unreadable cache the same as a
     * missing one and go to the server.
     */
    private fun getCacheEntry(key: String): Single<DiskCache2.CacheEntry<PersonalContents>> {
        return diskCache.get<PersonalContents>(key)
            .onErrorReturnItem(DiskCache2.CacheEntry.empty())
    }

    private fun fetchPersonalContentsWithLocation(
        cacheEntry: DiskCache2.CacheEntry<PersonalContents>,
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        location: RestrictedLocation?,
        theme: String,
        density: Float
    ): Single<PersonalContents> {

        // The location may be null when none was found. The cache key is rebuilt here, so the
        // write lands on the entry that was read only if login state and the preference stayed the
        // same in between.
        return apiRepository.getPersonalContents(
            isYmobileUser,
            isSoftBankUser,
            location,
            screenSizeService.isTablet,
            theme,
            density,
            displayFlag
        )
            .compose(CacheTransformer(diskCache, createCacheKey(theme), CachePolicy.PERSONAL_CONTENTS))
            .onErrorResumeNext { throwable ->
                apiErrorLog.log(throwable, "lifetool")
                // An expired token is passed through, so the caller sees the login error rather
                // than stale contents. Every other error falls back to the old entry.
                if (throwable is TokenExpiredException) {
                    Single.error(throwable)
                } else {
                    getExpiredCache(cacheEntry)
                }
            }
    }

    private fun fetchPersonalContentsWithoutLocation(
        cacheEntry: DiskCache2.CacheEntry<PersonalContents>,
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        theme: String,
        density: Float
    ): Single<PersonalContents> {

        return apiRepository.getPersonalContentsByCarrier(
            isYmobileUser,
            isSoftBankUser,
            screenSizeService.isTablet,
            theme,
            density,
            displayFlag
        )
            .compose(CacheTransformer(diskCache, createCacheKey(theme), CachePolicy.PERSONAL_CONTENTS))
            .onErrorResumeNext { throwable ->
                apiErrorLog.log(throwable, "lifetool")
                // Unlike the location path, every error here, including an expired token, falls
                // back to the old entry.
                getExpiredCache(cacheEntry)
            }
    }

    /**
     * Any failure of the location lookup becomes Response.empty(). The request then still goes
     * out, with no location, instead of failing.
     */
    private fun fetchLocationResponse(): Single<Response<RestrictedLocation>> {
        return locationRepository.observeLastLocation()
            .toSingle()
            .map { Response(it) }
            .onErrorReturnItem(Response.empty())
    }

    fun getPersonalContentsWithLocation(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        theme: String,
        density: Float
    ): Single<PersonalContentsResult?> {
        // Both sources swallow their errors, so a missing location or an unreadable cache does not
        // fail the zip.
        val location = fetchLocationResponse()
        val cacheSingle = getCacheEntry(createCacheKey(theme))
        return Single.zip(location, cacheSingle) { n1, n2 -> n1 to n2 }
            .flatMap { (restrictedLocation, cacheEntry) ->
                val value = restrictedLocation.body()
                // An expired or empty entry triggers a fetch, and its result is marked true. Any
                // other entry is returned as it is, marked false, with no request.
                if (cacheEntry.isExpired() || cacheEntry.isEmpty()) {
                    // value is whatever body() returns for the empty response when no location was
                    // found.
                    fetchPersonalContentsWithLocation(cacheEntry, isYmobileUser, isSoftBankUser, value, theme, density)
                        .map { PersonalContentsResult(it, true) }
                } else {
                    Single.just(cacheEntry.value?.let { PersonalContentsResult(it, false) })
                }
            }
    }

    private fun getExpiredCache(cacheEntry: DiskCache2.CacheEntry<PersonalContents>): Single<PersonalContents> {
        // Only an entry that holds contents can serve as the fallback. An empty one turns the
        // original failure into an error.
        return if (!cacheEntry.isEmpty()) {
            // The stale value is passed through createExpiredCachePersonalContents rather than
            // returned as it is.
            Single.just(PersonalContents.createExpiredCachePersonalContents(cacheEntry.value!!))
        } else {
            Single.error<PersonalContents>(IllegalStateException("cannot get expired cache"))
        }
    }

    /**
     * Suspends until the repository records the use of tool. No cache entry is touched, so the
     * cached contents stay as they are.
     */
    suspend fun saveTool(tool: BasicTool) {
        apiRepository.updateToolStatistics(tool)
    }

    private suspend fun fetchToolStatistics(): ToolStatistics {
        return apiRepository.getToolStatistics()
    }

    /**
     * Builds a tool with no badge, no recommendation log data and no highlight. Callers set these
     * with copy.
     */
    private fun ToolList.toLifetool(): Lifetool {
        return Lifetool(
            id = id,
            title = title,
            imageUrl = imageUrl,
            unionScheme = unionScheme,
            apkName = apkName,
            url = url,
            slk = slk,
            selected = selected,
            badgeType = Lifetool.BadgeType.NONE,
            xUseLogParams = null,
            isHighlighted = false,
        )
    }

    /**
     * Example: logged out, theme "dark" and the preference enabled give "dark1" as the string
     * passed to CachePolicy.PERSONAL_CONTENTS.key. When logged in, the token hash comes before it.
     */
    fun createCacheKey(theme: String): String {
        val builder = StringBuilder()

        if (loginService.isLoggedIn) {
            loginService.getIdToken().let {
                try {
                    // When HashUtil rejects the token, the key has no user part and matches the
                    // logged-out key for the same theme and flag.
                    builder.append(HashUtil.hash(it.idToken))
                } catch (ignored: IllegalArgumentException) {
                    // ハッシュ化できないトークンはキーに含めない
                }
            }
        }
        builder.append(theme)
        builder.append(displayFlag)

        return CachePolicy.PERSONAL_CONTENTS.key(builder.toString())
    }

    /**
     * Uses the same cache-or-fetch rule as the location path, but reads only the cache first, and
     * the fetch sends no location.
     */
    fun getPersonalContentsCacheFirst(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        theme: String,
        density: Float
    ): Single<PersonalContentsResult?> {
        return getCacheEntry(createCacheKey(theme))
            .flatMap { cacheEntry ->
                if (cacheEntry.isExpired() || cacheEntry.isEmpty()) {
                    fetchPersonalContentsWithoutLocation(
                        cacheEntry,
                        isYmobileUser,
                        isSoftBankUser,
                        theme,
                        density
                    ).map { PersonalContentsResult(it, true) }
                } else {
                    Single.just(cacheEntry.value?.let { PersonalContentsResult(it, false) })
                }
            }
    }

    fun getPersonalContents(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        theme: String,
        density: Float
    ): Single<PersonalContentsResult?> {
        // Logged-in users take the location path, where token errors propagate. Everyone else
        // takes the carrier-only path, where every error falls back to the cache.
        return loginService.getLoginStatusSingle()
            .flatMap { isLogin ->
                if (isLogin) {
                    getPersonalContentsWithLocation(
                        isYmobileUser,
                        isSoftBankUser,
                        theme,
                        density
                    )
                } else {
                    getPersonalContentsCacheFirst(
                        isYmobileUser,
                        isSoftBankUser,
                        theme,
                        density
                    )
                }
            }
    }

    fun getSkin(theme: String): Single<Skin> {
        val emptySkin = Skin.emptyInstance()
        // Tablets always get the empty skin. On phones, the skin comes only from an entry that is
        // neither expired nor empty.
        return if (screenSizeService.isTablet) {
            Single.just(emptySkin)
        } else {
            // Reads the entry directly and never fetches, so an expired or missing entry simply
            // yields the empty skin.
            diskCache.get<PersonalContents>(createCacheKey(theme))
                .onErrorReturnItem(DiskCache2.CacheEntry.empty<PersonalContents>())
                .flatMap { entry ->
                    if (entry.isExpired() || entry.isEmpty()) {
                        Single.just(emptySkin)
                    } else {
                        // A valid entry that has no skin also yields the empty skin.
                        Single.just(entry.value?.skin ?: emptySkin)
                    }
                }
        }
    }

    /** The cached tools of [theme] lose their badges (a badged tool was tapped); the cache keeps its expiry. */
    fun clearBadge(theme: String) {
        val key = createCacheKey(theme)
        // Runs as fire-and-forget. The empty error handler drops any failure of the read or the
        // put, and the cached badges then stay as they were.
        getCacheEntry(key).flatMap { entry ->
            val contents = entry.value ?: return@flatMap Single.just(entry)
            // The remaining lifetime is the old expiry minus now, clamped at 0 so an already
            // expired entry gets zero rather than a negative duration. Example: an expiry 60,000
            // ms away is written back with 60,000 ms.
            diskCache.put(
                key, contents.copy(lifetools = contents.lifetools.map { it.clearBadge() }),
                (entry.expirationTime - System.currentTimeMillis()).coerceAtLeast(0L), TimeUnit.MILLISECONDS
            )
        }.subscribe({}, {})
    }

    /** Drops the cached tools of [theme], so that the next read asks the server. */
    fun refreshPersonalContents(theme: String): Observable<Boolean> = diskCache.remove(createCacheKey(theme)).toObservable()

    /**
     * Wraps the suspend call in a Single that runs only when subscribed. An exception thrown by
     * the call becomes the Single's error.
     */
    fun getToolStatisticsSingle(): Single<ToolStatistics> {
        return rxSingle { fetchToolStatistics() }
    }

    fun buildLifetools(
        personalContents: PersonalContents,
        toolStatistics: ToolStatistics,
        lifetoolXUseList: List<LifetoolXUse>
    ): List<Lifetool> {
        // When the user has ordered the tools themselves, their list is returned unchanged and no
        // recommended or popular tools are added.
        if (personalContents.isCustomizedOrder) {
            return personalContents.lifetools
        }

        // These are lookups by id. If two tools share an id, associateBy keeps the last one.
        val yourTools = personalContents.lifetools
            .associateBy { it.id }

        val allTools = personalContents.allTools
            .associateBy { it.id }

        // Recommended tools keep the order of lifetoolXUseList, and ids missing from allTools are
        // dropped. Each one carries pos "head" in its log params.
        val aiTools = lifetoolXUseList
            .mapNotNull { aiTool ->
                allTools[aiTool.toolId]
                    ?.toLifetool()
                    ?.copy(
                        xUseLogParams = Lifetool.XUseLogParams(
                            pos = "head",
                            sid = aiTool.sid,
                            oid = aiTool.oid,
                            agid = aiTool.agid
                        )
                    )
            }

        // Clicks are summed over each tool's months. Tools with fewer than 2 clicks, recommended
        // tools and the ids in forceSetToolId are left out. Example: A with 5 clicks, B with 5
        // clicks updated later and C with 1 click gives B, then A, and C is dropped. The user's
        // own entry is preferred over the catalog one, so it keeps its fields. take(8) comes after
        // mapNotNull, so unknown ids do not use up the 8 slots.
        val popularTools = toolStatistics.toolData.asSequence()
            .map { toolData -> toolData to toolData.monthlyClicks.sumOf { it.clickCount } }
            .filter { (_, clickCount) -> clickCount >= 2 }
            .filterNot { (toolData, _) ->
                lifetoolXUseList.any { it.toolId == toolData.toolId } || forceSetToolId.any { it == toolData.toolId }
            }
            .sortedWith(LastUpdatedTieBreakComparator(ClickCountDescComparator()))
            .mapNotNull { (toolData, _) ->
                yourTools[toolData.toolId] ?: allTools[toolData.toolId]?.toLifetool()
            }
            .take(8)
            .map { it.copy(isHighlighted = true) }
            .toList()

        // distinctBy keeps the first copy of each id. A tool that is both recommended and popular
        // therefore appears once, as recommended. A highlighted popular copy also replaces the
        // user's unhighlighted one, at the earlier position.
        return (aiTools + popularTools + personalContents.lifetools).distinctBy { it.id }
    }

    /**
     * Gives the same ordering as the package-level class of the same name. Inside this class the
     * nested one is resolved first, so sortedWith above uses it.
     */
    private class ClickCountDescComparator : Comparator<Pair<ToolData, Int>> {
        override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int = compareValues(o2.second, o1.second)
    }

    /** Ties of [comparator] go to the tool used last. */
    private class LastUpdatedTieBreakComparator(private val comparator: Comparator<Pair<ToolData, Int>>) : Comparator<Pair<ToolData, Int>> {
        /**
         * takeIf turns a tie into null, so the Elvis operator falls through to comparing
         * lastUpdated with the arguments swapped.
         */
        override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int =
            comparator.compare(o1, o2).takeIf { it != 0 } ?: compareValues(o2.first.lastUpdated, o1.first.lastUpdated)
    }

    companion object {
        /**
         * These ids never enter the popular list, whatever their click counts. They can still
         * appear through the recommended list or the user's own tools.
         */
        private val forceSetToolId = listOf(
            "10",
            "241"
        )
    }
}
