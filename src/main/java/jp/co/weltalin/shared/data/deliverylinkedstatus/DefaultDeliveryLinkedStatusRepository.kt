/*
 * Turns a remote status response for two delivery companies, plus a locally stored per-company
 * cache, into at most one notification value for observers. refresh uses the cache to decide
 * whether the API is needed, then fetches or builds debug data, merges the result into the cache
 * and pushes the response into a replayed flow. The combined flow re-evaluates whenever either the
 * response or the cache changes, so a dismissal written by closeDeliveryLinkedStatus also re-runs
 * it. Several methods read and write the shared currentTime, so each entry point refreshes it
 * before comparing expirations.
 */
package jp.co.weltalin.shared.data.deliverylinkedstatus

import jp.co.weltalin.shared.datetime.DateTimeProvider
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus as LocalDeliveryLinkedStatus
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus.Company
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus.Status
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus.Status.Linked
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus.Status.NotLinked
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.DeliveryLinkedStatusResponse
import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.RemoteStatus
import jp.co.weltalin.shared.data.login.PlatformLoginRepository

/**
 * When isDebug is true, logged-in refreshes follow the debug settings instead of calling the
 * remote source directly.
 */
class DefaultDeliveryLinkedStatusRepository(
  private val remoteDataSource: DeliveryLinkedStatusRemoteDataSource,
  private val localDataSource: DeliveryLinkedStatusDataSource,
  private val platformLoginRepository: PlatformLoginRepository,
  private val dateTime: DateTimeProvider,
  private val debugSettingsRepository: DebugSettingsRepository,
  private val isDebug: Boolean,
) : DeliveryLinkedStatusRepository {
  /**
   * Keeps only the latest response (replay = 1), so a late collector still gets the last refresh
   * result; until the first refresh emits, combine produces nothing.
   */
  private val responseFlow = MutableSharedFlow<DeliveryLinkedStatusResponse?>(replay = 1)
  /**
   * Shared clock value read by the expiry checks, buildCompanyEntry and the init collector; it is
   * only as fresh as the last updateCurrentTime call.
   */
  private var currentTime = dateTime.now()

  /**
   * Recomputed on every new response and on every cache write, including the writes from
   * updateDiskCache and closeDeliveryLinkedStatus.
   */
  private val deliveryLinkedStatusFlow: Flow<DeliveryLinkedStatus?> = combine(
    responseFlow,
    localDataSource.getDeliveryLinkedStatusFlow(),
  ) { response, localStatus ->
    resolveStatus(response, localStatus)
  }

  /**
   * With now = 1,000,000 this is 3,591,999, so isNearExpiry holds at that moment (3,591,999 -
   * 2,592,000 = 999,999 <= 1,000,000 < 3,591,999).
   */
  private var cacheExpiry: Long =
    currentTime + NEAR_EXPIRY_SECONDS - 1L // 30日後-1秒(デバッグ用の期限間近データの有効期限)

  init {
    CoroutineScope(Dispatchers.Default).launch {
      // Whenever a near-expired debug type is selected, cacheExpiry is re-based on the currentTime
      // last stored, so debug responses built later by toDebugStatus still fall inside the
      // near-expiry window.
      debugSettingsRepository.getAssistDeliveryLinkedStatusDataTypeFlow()
        .collect { type ->
          if (type == DebugSettings.AssistDeliveryLinkedStatusDataType.YAMATO_NEAR_EXPIRED
            || type == DebugSettings.AssistDeliveryLinkedStatusDataType.SAGAWA_NEAR_EXPIRED
            || type == DebugSettings.AssistDeliveryLinkedStatusDataType.ALL_NEAR_EXPIRED
          ) {
            cacheExpiry = currentTime + NEAR_EXPIRY_SECONDS - 1L
          }
        }
    }
  }

  override fun getDeliveryLinkedStatusFlow(): Flow<DeliveryLinkedStatus?> {
    return deliveryLinkedStatusFlow
  }

  /**
   * 通知を閉じるときのキャッシュ更新
   * 期限切れ閉じる: 該当会社キーの shouldShowExpired を false にする
   * 期限間近閉じる: 該当会社キーの shouldShowNearExpired を false にする
   */
  override suspend fun closeDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus) {
    // Any failure in the read or the write leaves the cache unchanged and is not reported to the
    // caller.
    try {
      val statusMap = localDataSource.getDeliveryLinkedStatusFlow().first()
      val companyKey = deliveryLinkedStatus.companyKey
      val existing = statusMap.map[companyKey]

      // A dismissal applies only when the cached entry has the matching kind: closing an expired
      // notice needs a NotLinked entry, and closing a near-expiry notice needs a Linked entry. Any
      // other combination, or no entry, returns without writing.
      val updated = when {
        // 期限切れ通知を閉じた場合、期限切れ通知を非表示にする
        (deliveryLinkedStatus == DeliveryLinkedStatus.YAMATO_EXPIRED
          || deliveryLinkedStatus == DeliveryLinkedStatus.SAGAWA_EXPIRED
          ) && existing is Status.NotLinked
          -> existing.copy(shouldShowExpired = false)

        // 期限間近通知を閉じた場合、期限間近通知を非表示にする
        (deliveryLinkedStatus == DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED
          || deliveryLinkedStatus == DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED
          ) && existing is Status.Linked
          -> existing.copy(shouldShowNearExpired = false)

        else -> null
      } ?: return

      // Only this company's key is replaced; the other company's entry is kept by the map plus.
      localDataSource.updateDeliveryLinkedStatus(
        LocalDeliveryLinkedStatus(statusMap.map + (companyKey to updated)),
      )
    } catch (_: Exception) {
      // 失敗時は何もしない
    }
  }

  override suspend fun refresh(forceRefresh: Boolean) {
    // Refreshed first so shouldRequestToApi and the cache entries built below compare against the
    // present time.
    updateCurrentTime()

    try {
      // The guid hash goes to the local source before any early return, so it is passed on even
      // when the API is skipped.
      platformLoginRepository.guidHash().let { syncKey ->
        localDataSource.emitGuidHash(syncKey)
      }

      // force_refresh=false かつ APIリクエストが不要な場合は先に null を流す
      val needApiRequest = shouldRequestToApi() || forceRefresh
      // Observers see null, and the refresh ends here without calling the API.
      if (!needApiRequest) {
        responseFlow.emit(null)
        return
      }

      // A user who is not logged in yields null, which writes nothing to the cache and shows no
      // notification.
      val response: DeliveryLinkedStatusResponse? = when {
        // 未ログインの場合はAPIを呼ばない
        !platformLoginRepository.isLoggedIn() -> null

        // デバッグ環境ではデバッグ設定に従う
        isDebug -> {
          // In debug builds the selected debug type decides; only DEFAULT reaches the real API.
          handleDebugMode(forceRefresh)
        }

        else -> {
          remoteDataSource.authLoad(forceRefresh)
        }
      }

      // Merges the new result into the stored cache; a null response, or null per-company
      // statuses, writes nothing.
      updateDiskCache(response)
      responseFlow.emit(response)
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the calling coroutine still stops. Every other failure ends as
      // a null emission, including the ERROR debug type, whose exception arrives before any cache
      // write.
      throw e
    } catch (_: Exception) {
      responseFlow.emit(null)
    }
  }

  /**
   * デバッグ設定から DeliveryLinkedStatusResponse を生成する
   */
  private fun toDebugStatus(type: DebugSettings.AssistDeliveryLinkedStatusDataType): DeliveryLinkedStatusResponse {
    // Expired cases use expiration 0L with isNear false, which buildCompanyEntry stores as a
    // NotLinked entry that shows the expired notice. Near cases use cacheExpiry, so isNearExpiry
    // is true against the time cacheExpiry was based on.
    return when (type) {
      DebugSettings.AssistDeliveryLinkedStatusDataType.YAMATO_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = false, isExpired = true, expiration = 0L),
          sagawa = RemoteStatus(isNear = false),
        )

      DebugSettings.AssistDeliveryLinkedStatusDataType.YAMATO_NEAR_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = true, isExpired = false, expiration = cacheExpiry),
          sagawa = RemoteStatus(isNear = false),
        )

      DebugSettings.AssistDeliveryLinkedStatusDataType.SAGAWA_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = false),
          sagawa = RemoteStatus(isNear = false, isExpired = true, expiration = 0L),
        )

      DebugSettings.AssistDeliveryLinkedStatusDataType.SAGAWA_NEAR_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = false),
          sagawa = RemoteStatus(isNear = true, isExpired = false, expiration = cacheExpiry),
        )

      DebugSettings.AssistDeliveryLinkedStatusDataType.ALL_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = false, isExpired = true, expiration = 0L),
          sagawa = RemoteStatus(isNear = false, isExpired = true, expiration = 0L),
        )

      DebugSettings.AssistDeliveryLinkedStatusDataType.ALL_NEAR_EXPIRED ->
        DeliveryLinkedStatusResponse(
          yamato = RemoteStatus(isNear = true, isExpired = false, expiration = cacheExpiry),
          sagawa = RemoteStatus(isNear = true, isExpired = false, expiration = cacheExpiry),
        )

      // DEFAULT never arrives here from handleDebugMode, which checks for it first; ERROR throws,
      // so refresh takes its failure path and emits null.
      DebugSettings.AssistDeliveryLinkedStatusDataType.DEFAULT,
      DebugSettings.AssistDeliveryLinkedStatusDataType.ERROR,
      ->
        throw Exception()
    }
  }

  private suspend fun handleDebugMode(forceRefresh: Boolean): DeliveryLinkedStatusResponse? {
    // デバッグ設定に従う
    val dataType = debugSettingsRepository
      .getAssistDeliveryLinkedStatusDataTypeFlow().first()

    // The setting is read once per call, so a later change takes effect on the next refresh.
    if (dataType != DebugSettings.AssistDeliveryLinkedStatusDataType.DEFAULT) {
      return toDebugStatus(dataType)
    }

    // DEFAULT の場合のみ実APIを呼ぶ
    return remoteDataSource.authLoad(forceRefresh)
  }

  /**
   * True for an expiration already past as well as one up to 30 days ahead; with now = 1,000,000
   * the cutoff is 3,592,000.
   */
  private fun isWithinExpiry(expiration: Long): Boolean {
    return expiration <= currentTime + NEAR_EXPIRY_SECONDS
  }

  /**
   * 現在時刻を更新したうえで、DeliveryLinkedStatusResponse(API取得結果)とローカルキャッシュから
   * 発行すべき DeliveryLinkedStatus を決定する.
   * null の場合は通知なし.
   */
  fun resolveStatus(
    response: DeliveryLinkedStatusResponse?,
    localDeliveryLinkedStatus: LocalDeliveryLinkedStatus,
  ): DeliveryLinkedStatus? {
    // The time is refreshed here because combine can re-run this long after refresh, for example
    // when a dismissal writes the cache.
    updateCurrentTime()

    // APIレスポンスがnullの場合は通知しない(未ログインなど)
    if (response == null) return null

    // ヤマトのステータス判断
    response.yamato?.let { yamato ->
      // 期限切れの判断
      if (!yamato.isNear && yamato.isExpired == true && needsUpdate(
          DeliveryLinkedStatus.YAMATO_EXPIRED,
          localDeliveryLinkedStatus,
        )
      ) {
        // The first passing check returns, so the order Yamato expired, Yamato near, Sagawa
        // expired, Sagawa near decides which single notification appears when several apply.
        return DeliveryLinkedStatus.YAMATO_EXPIRED
      }

      // 期限間近かどうか判断する
      if (yamato.isNear && isNearExpiry(yamato.expiration) && needsUpdate(
          DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED,
          localDeliveryLinkedStatus,
        )
      ) {
        // A near-expiry notice needs the isNear flag, a time inside the window and no cached
        // dismissal.
        return DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED
      }
    }

    // 佐川急便のステータス判断
    response.sagawa?.let { sagawa ->
      // 期限切れの判断
      if (!sagawa.isNear && sagawa.isExpired == true && needsUpdate(
          DeliveryLinkedStatus.SAGAWA_EXPIRED,
          localDeliveryLinkedStatus,
        )
      ) {
        return DeliveryLinkedStatus.SAGAWA_EXPIRED
      }

      // 期限間近かどうか判断する
      if (sagawa.isNear && isNearExpiry(sagawa.expiration) && needsUpdate(
          DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED,
          localDeliveryLinkedStatus,
        )
      ) {
        return DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED
      }
    }

    // 通知不要なケースはnullを返す
    return null
  }

  /**
   * API取得結果(RemoteStatus)から会社キーのエントリを構築する
   * - null: 更新不要
   * - near=true + expiration あり: 連携中ステータスを返す
   * - near=false: 未連携ステータスを返す
   */
  fun buildCompanyEntry(
    company: Company,
    remoteStatus: RemoteStatus?,
    localDeliveryLinkedStatus: LocalDeliveryLinkedStatus,
  ): Pair<String, Status>? {
    val entry = localDeliveryLinkedStatus.map[company.key]
    val expiration = remoteStatus?.expiration
    // A null remoteStatus, or isNear true without an expiration, falls to the else branch and
    // leaves the cache entry untouched.
    return when {
      // 連携中ステータスを返す
      remoteStatus?.isNear == true && expiration != null -> {
        // The same expiration keeps the cached entry, including a dismissed shouldShowNearExpired.
        // A new expiration yields a fresh entry, so the notice shows again after a dismissal.
        if (entry is Linked && entry.expiration == expiration) null // 同じ期限のため更新不要
        else company.key to Linked(shouldShowNearExpired = true, expiration = expiration)
      }

      // 未連携かつ有効期限がある場合
      remoteStatus?.isNear == false && expiration != null -> {
        // With an unchanged expiration only lastCheckedEpoch moves to now, keeping the user's
        // dismissal; a changed expiration resets shouldShowExpired to true.
        if (entry is NotLinked && entry.expiration == expiration) company.key to entry.copy(
          lastCheckedEpoch = currentTime,
        )
        else company.key to NotLinked(
          shouldShowExpired = true,
          expiration = expiration,
          lastCheckedEpoch = currentTime,
        )
      }

      // 未連携かつ有効期限がない場合
      remoteStatus?.isNear == false && expiration == null -> {
        // The null flags make needsUpdate reject the expired notice for this company, and
        // shouldRequestToApi asks again only when the two-year recheck window arrives.
        company.key to NotLinked(
          shouldShowExpired = null,
          expiration = null,
          lastCheckedEpoch = currentTime,
        )
      }

      else -> null
    }
  }

  // 期限間近の判定(期限の30日前から期限までの間かを判断する)
  fun isNearExpiry(expiration: Long?): Boolean {
    if (expiration == null) return false
    // The window is half-open: with expiration = 3,592,000, times from 1,000,000 through 3,591,999
    // are near, and 3,592,000 itself is not.
    return expiration - NEAR_EXPIRY_SECONDS <= currentTime && currentTime < expiration
  }

  /**
   *  APIへのリクエストが必要かどうか
   *  1. キャッシュが保存されていない場合は true を返す
   *  2. 会社ごとに判断し、いずれかが該当すれば true を返す
   *     - 連携中ステータスの場合、有効期限が30日以内ならリクエストする
   *     - 未連携ステータスの場合、直近の連携状態確認から２年（63,072,000秒）経過が30日以内に迫っているか、
   *       期限切れ通知が未dismissならリクエストする
   */
  suspend fun shouldRequestToApi(): Boolean {
    val localStatus = localDataSource.getDeliveryLinkedStatusFlow().first()
    // An empty cache, as on first use, always triggers a request.
    if (localStatus.map.isEmpty()) {
      return true
    }
    // For NotLinked, lastCheckedEpoch = 0 and now = 60,480,000 gives 63,072,000 <= 63,072,000, so
    // a request is due 30 days before the two-year mark. A NotLinked entry with shouldShowExpired
    // true asks on every refresh until it is dismissed.
    return localStatus.map.values.any { status ->
      when (status) {
        is Linked -> isWithinExpiry(status.expiration)
        is NotLinked -> isWithinExpiry(status.lastCheckedEpoch + TWO_YEARS_SECONDS) || status.shouldShowExpired == true
      }
    }
  }

  /**
   *  ローカルキャッシュから通知を発行すべきかを判断する
   *
   *  - キャッシュが無い: true を返す
   *  - 期限切れ: 未連携ステータスなら shouldShowExpired が true の場合のみ true、連携中ステータスなら true を返す
   *  - 期限間近: 連携中ステータスなら shouldShowNearExpired、未連携ステータスなら true を返す
   */
  fun needsUpdate(
    deliveryLinkedStatus: DeliveryLinkedStatus,
    localDeliveryLinkedStatus: LocalDeliveryLinkedStatus,
  ): Boolean {
    val companyKey = deliveryLinkedStatus.companyKey

    // No cached entry for the company means nothing was dismissed, so the notification is allowed.
    val entry = localDeliveryLinkedStatus.map[companyKey] ?: return true

    return when (deliveryLinkedStatus) {
      // For expired notices a Linked entry never blocks. A NotLinked entry allows the notice only
      // when shouldShowExpired is exactly true, so null blocks it.
      DeliveryLinkedStatus.YAMATO_EXPIRED,
      DeliveryLinkedStatus.SAGAWA_EXPIRED,
      -> when (entry) {
        is Linked -> true
        is NotLinked -> entry.shouldShowExpired == true
      }

      DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED,
      DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED,
      -> when (entry) {
        is Linked -> entry.shouldShowNearExpired
        is NotLinked -> true
      }
    }
  }

  /**
   * 現在時刻を更新する
   */
  fun updateCurrentTime() {
    // Changes state shared with the expiry checks, buildCompanyEntry and the init collector; both
    // refresh and resolveStatus call it.
    currentTime = dateTime.now()
  }

  /**
   * API取得結果をキャッシュに書き込む
   * - localData のキーごとに Status を保持する
   * - 既存のレコードが存在するが何もStatusを更新しない場合もあるため、その場合は何もしない
   */
  suspend fun updateDiskCache(response: DeliveryLinkedStatusResponse?) {
    val localDeliveryLinkedStatus = localDataSource.getDeliveryLinkedStatusFlow().first()

    // 会社ごとに判断
    val entriesToSave = listOfNotNull(
      buildCompanyEntry(Company.YAMATO, response?.yamato, localDeliveryLinkedStatus),
      buildCompanyEntry(Company.SAGAWA, response?.sagawa, localDeliveryLinkedStatus),
    ).toMap()
    // Nothing changed for either company, so no write is made.
    if (entriesToSave.isEmpty()) return

    // Keys from entriesToSave overwrite the stored ones, and entries under other keys stay.
    val statusMapToSave = localDeliveryLinkedStatus.map + entriesToSave
    localDataSource.updateDeliveryLinkedStatus(LocalDeliveryLinkedStatus(statusMapToSave))
  }

  /**
   * Maps each notification to its company's cache key; closeDeliveryLinkedStatus and needsUpdate
   * both use it.
   */
  private val DeliveryLinkedStatus.companyKey: String
    get() = when (this) {
      DeliveryLinkedStatus.YAMATO_EXPIRED,
      DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED,
      -> Company.YAMATO.key

      DeliveryLinkedStatus.SAGAWA_EXPIRED,
      DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED,
      -> Company.SAGAWA.key
    }

  /**
   * Both durations are in seconds: 30 days is 2,592,000, and two 365-day years are 63,072,000.
   */
  companion object {
    private const val NEAR_EXPIRY_SECONDS = 60 * 60 * 24 * 30L

    // ２年(秒)
    private const val TWO_YEARS_SECONDS = 60 * 60 * 24 * 365 * 2L
  }
}
