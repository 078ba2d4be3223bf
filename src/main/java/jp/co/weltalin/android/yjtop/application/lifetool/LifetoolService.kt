/*
 * Supplies life-tool contents for logged-in and logged-out users and builds the ordered tool list
 * shown to them. getLifetoolContents picks the auth or non-auth path from the login state. Each
 * path reads its disk cache entry and returns a fresh value directly. Otherwise it calls the API
 * through CacheRequest and, on failure, serves the old cached value wrapped as expired contents.
 * makeLifetools merges x-use tools, frequently clicked tools taken from statistics, and the
 * contents' own tools into one list with no repeated ids. The auth cache key embeds the current
 * user id, so clearing only reaches the non-auth entry and the current user's entry.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.ycommonwidget.CacheRequest
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.LifetoolContents
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolData
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import kotlinx.coroutines.rx2.rxSingle
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Single
import kotlin.comparisons.compareValues

class LifetoolService(
        domainRegistry: DomainRegistry,
        private val apiErrorLog: ApiErrorLog
) {

    companion object {
        private const val TIMES_OF_YOKUMIRU = 2
        private const val YOKUMIRU_TOOL_COUNT = 8
        private val NON_YOKUMIRU_TOOL_ID_LIST = listOf("10", "241")
    }

    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val loginService = domainRegistry.loginService
    private val screenSizeService = domainRegistry.screenSizeService
    private val locationRepository = domainRegistry.locationRepository

    private val cacheKeyForNonAuth get() = CachePolicy.LIFETOOL.key()
    /**
     * Being a getter, this key is rebuilt from loginService.userId on every access, so after a
     * user switch it names a different cache entry.
     */
    private val cacheKeyForAuth get() = CachePolicy.LIFETOOL.key("_auth" + loginService.userId)

    /**
     * 未ログイン用制御
     */
    fun getNonAuthLifetoolContents(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<LifetoolContents> {
        // An entry that is present and unexpired is served without a network call; an empty or
        // expired one goes to the API, and the entry is passed along so it can serve as a
        // fallback.
        return getCacheEntry(cacheKeyForNonAuth).flatMap { cacheEntry ->
            if (!cacheEntry.isEmpty && !cacheEntry.isExpired) {
                Single.just(cacheEntry.value)
            } else {
                getNonAuthLifetoolContentsFromApi(cacheEntry, isYmobileUser, isSoftBankUser)
            }
        }
    }

    fun makeLifetools(
            lifetoolContents: LifetoolContents,
            toolStatistics: ToolStatistics,
            lifetoolXUseList: List<LifetoolXUse>): List<Lifetool> {

        // A customized order wins outright: the server list is returned unchanged, and statistics
        // and x-use data are ignored.
        if (lifetoolContents.isCustomizedOrder) {
            return lifetoolContents.lifetools
        }

        // If ids repeat, associateByTo keeps the last element for each id.
        val idToLifetoolMap = lifetoolContents.lifetools.associateByTo(mutableMapOf()) { it.id }
        val idToAllToolMap = lifetoolContents.allTools.associateByTo(mutableMapOf()) { it.id }

        // X-use entries whose toolId is not in allTools are dropped; each match carries log params
        // tagged "head".
        val lifetoolXUseGrid = lifetoolXUseList.mapNotNull { lifetoolXUse ->
            idToAllToolMap[lifetoolXUse.toolId]?.let {
                toLifetool(it).copy(xUseLogParams = Lifetool.XUseLogParams("head", lifetoolXUse.sid, lifetoolXUse.oid, lifetoolXUse.agid))
            }
        }

        // Monthly clicks are summed per tool and totals below TIMES_OF_YOKUMIRU are dropped, so
        // monthly counts of 1 and 1 pass and a single 1 does not. Tools already in x-use and the
        // listed excluded ids are removed, and the rest are sorted by total descending, then by
        // lastUpdated descending. take runs after mapNotNull, so tools that resolve to neither
        // list do not use up any of the 8 slots.
        val yokumiruTool = toolStatistics.toolData.asSequence()
                .map { toolData ->
                    var totalClickCount = 0
                    for (monthlyClick in toolData.monthlyClicks) {
                        totalClickCount += monthlyClick.clickCount
                    }
                    Pair(toolData, totalClickCount)
                }
                .filter { (_, totalClickCount) -> totalClickCount >= TIMES_OF_YOKUMIRU }
                .filterNot { (toolData, _) ->
                    lifetoolXUseList.any { it.toolId == toolData.toolId }
                            || NON_YOKUMIRU_TOOL_ID_LIST.contains(toolData.toolId)
                }
                .sortedWith(UpdatedTimeTieComparator(CountDescComparator()))
                .mapNotNull { (toolData, _) ->
                    idToLifetoolMap[toolData.toolId] ?: idToAllToolMap[toolData.toolId]?.let(this::toLifetool)
                }
                .take(YOKUMIRU_TOOL_COUNT)
                .map {
                    it.copy(isYokumiruTool = true)
                }
                .toList()

        // distinctBy keeps the first occurrence, so x-use entries beat yokumiru entries, which
        // beat plain lifetools. A tool that is both frequently used and in lifetools therefore
        // appears once, flagged as yokumiru.
        return (lifetoolXUseGrid + yokumiruTool + lifetoolContents.lifetools)
                .distinctBy { it.id }
    }

    private fun toLifetool(tool: ToolList): Lifetool {
        with(tool) {
            // The last three arguments are fixed defaults: no badge, null, and false.
            // makeLifetools sets the x-use params and the yokumiru flag afterwards through copy.
            return Lifetool(
                id,
                title,
                imageUrl,
                unionScheme,
                apkName,
                url,
                slk,
                selected,
                Lifetool.BadgeType.NONE,
                null,
                false
            )
        }
    }

    suspend fun addTool(tool: BasicTool) {
        apiRepository.addTool(tool)
    }

    /**
     * ログイン状態と関係なくキャッシュクリア
     */
    fun clearCache() {
        // Subscribing starts both removals one after the other, and the emitted results are
        // discarded.
        cacheExistsStream().subscribe()
    }

    /**
     * Each removal falls back to false on error, so one failing key does not stop the other from
     * being removed.
     */
    fun cacheExistsStream() = Single.concat(
            diskCache.remove(cacheKeyForNonAuth).onErrorReturnItem(false),
            diskCache.remove(cacheKeyForAuth).onErrorReturnItem(false)
    )

    fun getAuthLifetoolContents(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<LifetoolContents> {
        // zip waits for both the location and the cache read. Location failures are already turned
        // into an empty response, so this step only fails if the cache read does, and that read is
        // guarded too.
        return Single.zip(
                lastLocationStream(),
                getCacheEntry(cacheKeyForAuth)
        ) { location: Response<RestrictedLocation>, cacheEntry: DiskCache.CacheEntry<LifetoolContents> ->
            Pair(location.body(), cacheEntry)
        }.flatMap { (location, cacheEntry) ->
            if (!cacheEntry.isEmpty && !cacheEntry.isExpired) {
                Single.just(cacheEntry.value)
            } else {
                getAuthLifetoolContentsFromApi(cacheEntry, isYmobileUser, isSoftBankUser, location)
            }
        }
    }

    /**
     * ログイン状態に応じて、コンテンツ取得メソッドをあらわす。
     */
    fun getLifetoolContents(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<LifetoolContents> {
        // The login state is checked on each subscription, so the path follows the current
        // session.
        return loginService.isLoggedIn().flatMap { if (it) getAuthLifetoolContents(isYmobileUser, isSoftBankUser) else getNonAuthLifetoolContents(isYmobileUser, isSoftBankUser) }
    }

    private fun lastLocationStream(): Single<Response<RestrictedLocation>> {
        // Any failure becomes Response.empty(), so a missing or failing location never blocks
        // loading contents.
        return locationRepository.lastLocation().toSingle()
                .map { Response(it) }
                .onErrorReturnItem(Response.empty())
    }

    private fun getCacheEntry(key: String): Single<DiskCache.CacheEntry<LifetoolContents>> {
        // A failed cache read is treated as an empty entry, which sends the caller to the API.
        return diskCache.get<LifetoolContents>(key).onErrorReturnItem(DiskCache.CacheEntry.empty())
    }

    private fun getNonAuthLifetoolContentsFromApi(
            cacheEntry: DiskCache.CacheEntry<LifetoolContents>,
            isYmobileUser: Boolean,
            isSoftBankUser: Boolean): Single<LifetoolContents> {
        // The API result passes through CacheRequest with the non-auth key and the LIFETOOL
        // policy. An error from either is logged and replaced by the expired-cache fallback.
        return apiRepository.getNonAuthLifetoolContents(isYmobileUser, isSoftBankUser, screenSizeService.screenSize)
                .compose(CacheRequest(diskCache, cacheKeyForNonAuth, CachePolicy.LIFETOOL))
                .onErrorResumeNext { throwable: Throwable ->
                    apiErrorLog.log(throwable, "lifetool")
                    expiredCacheOrError(cacheEntry)
                }
    }

    private fun getAuthLifetoolContentsFromApi(
            cacheEntry: DiskCache.CacheEntry<LifetoolContents>,
            isYmobileUser: Boolean,
            isSoftBankUser: Boolean,
            location: RestrictedLocation?): Single<LifetoolContents> {
        return apiRepository.getAuthLifetoolContents(isYmobileUser, isSoftBankUser, location, screenSizeService.screenSize)
                .compose(CacheRequest(diskCache, cacheKeyForAuth, CachePolicy.LIFETOOL))
                .onErrorResumeNext { throwable: Throwable ->
                    apiErrorLog.log(throwable, "lifetool")
                    // An expired token is rethrown rather than hidden behind stale contents, so
                    // the caller can react to the lost session; every other error falls back to
                    // the cache.
                    if (throwable is TokenExpiredException) {
                        Single.error<LifetoolContents>(throwable)
                    } else {
                        expiredCacheOrError(cacheEntry)
                    }
                }
    }

    private suspend fun fetchStatisticsFromApi(): ToolStatistics {
        return apiRepository.getToolStatistics()
    }

    fun getToolStatisticsSingle(): Single<ToolStatistics> {
        // rxSingle wraps the suspend call, which runs only once the Single is subscribed.
        return rxSingle { fetchStatisticsFromApi() }
    }

    private fun expiredCacheOrError(cacheEntry: DiskCache.CacheEntry<LifetoolContents>): Single<out LifetoolContents> {
        return when {
            // Without any cached value there is nothing to fall back on, so the error is raised.
            // The else branch relies on a non-empty entry having a non-null value.
            cacheEntry.isEmpty -> {
                Single.error(IllegalStateException("cannot get expired cache"))
            }
            else -> {
                Single.just(LifetoolContents.createExpiredCacheLifetool(cacheEntry.value!!))
            }
        }
    }

    class CountDescComparator : Comparator<Pair<ToolData, Int>> {
        override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int {
            // desc
            return compareValues(o2.second, o1.second)
        }
    }

    class UpdatedTimeTieComparator(private val comparator: Comparator<Pair<ToolData, Int>>)
        : Comparator<Pair<ToolData, Int>> {

        override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int {
            return comparator.compare(o1, o2)
                    .let { value ->
                        if (value != 0) return@let value

                        // This runs only on a tie from the wrapped comparator and puts the more
                        // recently updated tool first.
                        compareValues(o2.first.lastUpdated, o1.first.lastUpdated)
                    }
        }
    }
}
