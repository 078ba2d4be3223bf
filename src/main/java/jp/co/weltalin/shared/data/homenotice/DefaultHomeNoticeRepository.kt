/*
 * Fetches home notices from a remote source and turns them into display items, using a locally
 * stored calendar entry both as a request hint and as a fallback body. getHomeNotice reads the
 * stored entry once, calls the authenticated or unauthenticated endpoint depending on login state,
 * keeps items with priority 1 or lower, and maps each one through handleAssistInfo. Calendar items
 * may write a new stored entry through updateCalendarCacheIfNeeded before they are mapped. Any
 * failure other than cancellation becomes an empty response.
 */
package jp.co.weltalin.shared.data.homenotice

import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeApiModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.datetime.Clock
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.data.homenotice.model.HomeNoticeResponse
import jp.co.weltalin.shared.data.assisttab.model.ClientLog.EventLog
import jp.co.weltalin.shared.datastore.api.model.AssistCalendar
import kotlin.time.Duration.Companion.minutes

class DefaultHomeNoticeRepository(
    private val homeNoticeRemoteDataSource: HomeNoticeRemoteDataSource,
    private val homeNoticeLocalDataSource: HomeNoticeLocalDataSource,
    private val platformLoginRepository: PlatformLoginRepository,
) : HomeNoticeRepository {

    private val mutableNotices = MutableSharedFlow<HomeNoticeResponse>()
    private val notices: SharedFlow<HomeNoticeResponse> = mutableNotices.asSharedFlow()

    /**
     * The disk entry is read once, before the fetch, and that same snapshot is passed to every
     * item. A calendar entry written while this list is being mapped is therefore not seen by
     * later items in the same call.
     */
    override suspend fun getHomeNotice(localjis: String, bucketId: String): HomeNoticeResponse {
        try {
            // 1. ディスクから既存のキャッシュを取得
            val diskCache = homeNoticeLocalDataSource.observeAssistCalendar().firstOrNull()

            // 2. 現在時刻を取得
            val now = Clock.System.now()

            // 3. キャッシュが有効なら、その fetchedAt をリクエスト付加時刻として送るため保持
            val requestDatetime = diskCache
                ?.takeIf { now.epochSeconds < it.expiresAt }
                ?.fetchedAt

            // 4. ログイン状態に応じて API を呼び分け
            val response = if (platformLoginRepository.isLoggedIn()) {
                // requestDatetime is sent only while the stored entry is unexpired, and the
                // comparison is strict. With expiresAt 1000, a now of 999 sends fetchedAt, while a
                // now of 1000 sends null.
                homeNoticeRemoteDataSource.authLoad(localjis, requestDatetime, bucketId)
            } else {
                homeNoticeRemoteDataSource.noAuthLoad(localjis, requestDatetime, bucketId)
            }
            // 5. api からのレスポンスを HomeNoticeResponse へ変換
            val assistInfo = response.items
                ?.filter { apiModel -> apiModel.priority <= 1}
                ?.mapNotNull { handleAssistInfo(it, diskCache) }
                ?: return HomeNoticeResponse(emptyList())
            // For items with priorities 0, 1 and 2, only the first two are kept. Items that
            // handleAssistInfo maps to null are dropped. A null items list returns an empty
            // response early.
            return HomeNoticeResponse(assistInfo)
        } catch (e: CancellationException) {
            // CancellationException is a subclass of Exception, so it has to be rethrown here;
            // otherwise the catch below would swallow coroutine cancellation and return an empty
            // list.
            throw e
        } catch (e: Exception) {
            // Any other exception from the cache read, the login check or the fetch gives an empty list,
            // so callers never receive a failure.
            return HomeNoticeResponse(emptyList())
        }
    }

    /**
     * [handleAssistInfo]はAPIからのレスポンスとディスクの既存のキャッシュを比較し、
     * どちらを使うかを判断するメソッド
     *
     * - `type != "calendar"` のときは今回のAPIレスポンスをそのまま使う
     * - `type == "calendar"` のときは必要に応じてディスクキャッシュを更新し、
     *   `schedule.isActive == false` なら `null` を返す
     * - `apiModel.text == null` のときはディスクキャッシュの body, fetchedAt, expiresAt を使う
     */
    suspend fun handleAssistInfo(
        apiResponse: HomeNoticeApiModel,
        diskCache: AssistCalendar?
    ): HomeNoticeResponse.AssistInfo? {
        // Non-calendar items never read or write the disk entry. They are still dropped when text
        // is null, because toAssistInfo returns null in that case.
        return if (apiResponse.type != "calendar") {
            apiResponse.toAssistInfo()
        } else {
            // The save runs before the isActive check, so an inactive calendar item can still
            // store its text even though it is not shown.
            updateCalendarCacheIfNeeded(apiResponse)

            // スケジュールが非アクティブのときは表示しない
            if (apiResponse.schedule?.isActive == false) return null

            if (apiResponse.text == null) {
                // Only the presence of the disk entry and its body is checked here, not its
                // expiresAt, so a body whose entry has already expired can still be used.
                if (diskCache == null) {
                    return null
                }

                // apiResponse の body が null のときは diskCache の fetchedAt, expiresAt を apiResponse にセットする

                val body = diskCache.body ?: return null

                // text, fetchedAt, expiresAt を diskCache からコピーしてセットする
                apiResponse.copy(
                    text = body,
                    schedule = apiResponse.schedule?.copy(
                            fetchedAt = diskCache.fetchedAt,
                            expiresAt = diskCache.expiresAt
                        )
                ).toAssistInfo()
            } else {
                apiResponse.toAssistInfo()
            }
        }
    }

    /**
     * The elvis return on text leaves the whole function, so no AssistInfo is built without text.
     * expiresAt is always now plus durationMinutes and ignores schedule. For example, now at 1000
     * s with durationMinutes 30 gives 1000 + 1800 = 2800.
     */
    fun HomeNoticeApiModel.toAssistInfo(): HomeNoticeResponse.AssistInfo? {
        val assistInfo = HomeNoticeResponse.AssistInfo(
            id = this.id,
            type = this.type,
            isVisible = this.isVisible,
            category = this.category,
            priority = this.priority,
            sortOrder = this.sortOrder,
            title = this.title,
            subtitle = this.subtitle,
            linkText = this.linkText,
            // textがnullの場合はnullを返す
            text = this.text ?: return null,
            durationMinutes = this.durationMinutes,
            expiresAt = Clock
                .System                                              // 現在時刻
                .now()
                .plus(this.durationMinutes.minutes)                  // durationMinutes 分後
                .epochSeconds,                                       // エポック秒へ
            imageUrl = this.imageUrl,
            noticeAsset = HomeNoticeResponse.NoticeAsset(
                this.asset.assetUrl,
                this.asset.assetId,
            ),
            tracking = EventLog(
                sendImpressionEvent = this.event.eventName,
                impressionEventParams = this.event.params ?: emptyMap(),
            )
        )
        return assistInfo
    }

    /**
     * Saves only when expiresAt, fetchedAt and cacheEnabled are all present and cacheEnabled is
     * true. Nothing is saved when text is null.
     */
    suspend fun updateCalendarCacheIfNeeded(apiModel: HomeNoticeApiModel) {
        val expiresAt = apiModel.schedule?.expiresAt ?: return
        val fetchedAt = apiModel.schedule?.fetchedAt ?: return
        val cacheEnabled = apiModel.schedule?.cacheEnabled ?: return
        if (cacheEnabled == true && apiModel.text != null) {
            // When several calendar items in one response qualify, this is called once for each of
            // them, in list order.
            homeNoticeLocalDataSource.updateHomeNoticeAssistCalender(
                AssistCalendar(
                    body = apiModel.text,
                    expiresAt = expiresAt,
                    fetchedAt = fetchedAt,
                )
            )
        }
    }
}
