/*
 * Builds the quick-info result that combines weather, laundry, finance, PayPay balance, transit
 * timetable and horoscope sections, and publishes it on a shared flow. The path runs through
 * refresh. It first reads up to two train registrations, which it may build from the remote train
 * schedule. It then picks the logged-in or logged-out remote call, saves the PayPay link and
 * consent status locally, and maps each response key to a QuickInfo through the private builders.
 * Remote, storage and mapping failures become QuickInfoResult.Failure instead of exceptions.
 * Callers must collect getQuickInfoFlow before calling refresh, or the emitted result is lost.
 */
package jp.co.weltalin.shared.data.quickinfo

import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo.Horoscope.Success.AstrologyCode
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRemoteDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.TransitRegistrationLocalDataSource
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.network.api.model.assisttabbff.LaundryIndexResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.TransitTimeTableResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.FinanceResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.PayPayBalanceResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.HoroscopeResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.WeatherResponse
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfoResult
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.datastore.api.model.QuickInfoSettings
import jp.co.weltalin.shared.datastore.api.model.TransitBucket
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration

class DefaultQuickInfoRepository(
    private val quickInfoLocalDataSource: QuickInfoLocalDataSource,
    private val quickInfoRemoteDataSource: QuickInfoRemoteDataSource,
    private val transitRegistrationLocalDataSource: TransitRegistrationLocalDataSource,
    private val myTrainScheduleRemoteDataSource: MyTrainScheduleRemoteDataSource,
    private val platformLoginRepository: PlatformLoginRepository
) : QuickInfoRepository {

    /**
     * Created with no replay and no buffer. Each emit in refresh suspends until every active
     * collector has taken the value. A result emitted while nobody collects is dropped, so a
     * collector that subscribes later sees nothing until the next refresh.
     */
    private val quickInfoFlow = MutableSharedFlow<QuickInfoResult>()
    /**
     * Read-only view handed out by getQuickInfoFlow, so only refresh can publish results.
     */
    private val sharedQuickInfoFlow = quickInfoFlow.asSharedFlow()

    /**
     * first() suspends until the stored PayPay status flow emits, then takes the page parameter
     * from that single value.
     */
    override suspend fun getPayPayPageParam(): String {
        return quickInfoLocalDataSource.payPayStatusFlow.first().payPayPageParam
    }

    override fun getQuickInfoFlow(): SharedFlow<QuickInfoResult> {
        return sharedQuickInfoFlow
    }

    /**
     * Reads only the first emission of the stored registration, so later changes to it are not
     * observed here.
     */
    override suspend fun getTransitPageParam(): String {
        return transitRegistrationLocalDataSource.observeRegistration().first().transitPageParam
    }

    override suspend fun refresh(localjis: String, forceRefresh: Boolean, isTransitRegistrationBucketTest: Boolean) {
        // A failed registration lookup becomes an empty list, so the quick-info request still goes
        // out without station parameters instead of aborting the refresh.
        val registrations: List<TransitRegistration.TrainInfo> = try {
            getTransitRegistration(isTransitRegistrationBucketTest)
        } catch (e: Exception) {
            listOf()
        }

        // Only the first two registrations are sent. With one registration, stationId2 and
        // directionId2 stay null; with none, all four are null.
        val item1 = registrations.getOrNull(0)
        val item2 = registrations.getOrNull(1)
        val directionId1 = item1?.direction?.toString()
        val stationId1 = item1?.fromCode?.toString()
        val directionId2 = item2?.direction?.toString()
        val stationId2 = item2?.fromCode?.toString()

        val quickInfoResult = getQuickInfo(
            localjis = localjis,
            stationId1 = stationId1,
            directionId1 = directionId1,
            stationId2 = stationId2,
            directionId2 = directionId2,
            forceRefresh = forceRefresh)
        // Publishes both Success and Failure, so collectors always get an outcome for each refresh
        // that reaches this point.
        quickInfoFlow.emit(quickInfoResult)
    }

    suspend fun getQuickInfo(
        localjis: String,
        stationId1: String?,
        directionId1: String?,
        stationId2: String?,
        directionId2: String?,
        forceRefresh: Boolean
    ): QuickInfoResult {
        // Login state picks the endpoint. Station and direction ids are passed only on the
        // authenticated call. A remote exception returns Failure before any PayPay status is
        // stored.
        val quickInfoResponse = try {
            if (platformLoginRepository.isLoggedIn()) {
                quickInfoRemoteDataSource.loadAuth(
                    localjis = localjis,
                    stationId1 = stationId1,
                    directionId1 = directionId1,
                    stationId2 = stationId2,
                    directionId2 = directionId2,
                    refresh = forceRefresh
                )
            } else {
                quickInfoRemoteDataSource.loadNoAuth(localjis, forceRefresh)
            }
        } catch (e: Exception) {
            return QuickInfoResult.Failure
        }
        // PayPay status is saved before the sections are parsed. A missing balance section is
        // stored as not linked and not consented, and isEnabled is always written as true. If this
        // write throws, the whole result is Failure even though the response arrived.
        try {
            val balance = quickInfoResponse.sections?.paypayBalance
            val hasLinkedPayPay = balance?.isLinked ?: false
            val hasConsentedPayPay = balance?.isConsented ?: false
            quickInfoLocalDataSource.updatePayPayStatus(
                QuickInfoSettings(
                    isEnabled = true,
                    hasLinkedPayPay = hasLinkedPayPay,
                    hasConsentedPayPay = hasConsentedPayPay
                ))
        } catch (e: Exception) {
            return QuickInfoResult.Failure
        }

        // Catches exceptions thrown while reading title or area or while parsing sections, so a
        // malformed response yields Failure rather than escaping refresh.
        return try {
            QuickInfoResult.Success(
                title = quickInfoResponse.title,
                area = QuickInfoResult.Area(
                    name = quickInfoResponse.area.name,
                    code = quickInfoResponse.area.code),
                quickInfoList = parseQuickInfos(quickInfoResponse)
            )
        } catch (e: Exception) {
            QuickInfoResult.Failure
        }
    }

    suspend fun getTransitRegistration(isTransitRegistrationBucketTest: Boolean): List<TransitRegistration.TrainInfo> {
        // Logged-out users get no registrations, and neither local store nor the remote schedule
        // is touched.
        if (!platformLoginRepository.isLoggedIn()) {
            return listOf()
        }

        val transitRegistration = transitRegistrationLocalDataSource.observeRegistration().first()
        val transitRegistrations = transitRegistration.trainInfos

        // Outside the bucket test the stored list is returned as it is, even when it is empty.
        if (!isTransitRegistrationBucketTest) {
            return transitRegistrations
        }
        // Auto-fetch flag. Combined with the stored list, it decides the cases below:
        // registrations present (return them, turning the flag off if it is on), none and flag off
        // (empty), none and flag on (fetch from the schedule).
        val isEnabledTransitRegistrationBucket = quickInfoLocalDataSource.transitRegistrationAutoFetchFlow.first().isEnabled

        // Existing registrations win; the bucket is switched off once they are present.
        if (transitRegistrations.isNotEmpty()) {
            if (isEnabledTransitRegistrationBucket) {
                quickInfoLocalDataSource.updateTransitRegistrationAutoFetch(TransitBucket(isEnabled = false))
            }
            return transitRegistrations
        } else if (!isEnabledTransitRegistrationBucket) {
            return listOf()
        }

        // No registrations yet: build them from the first two stations of the user's train schedule.
        val trainSchedule = try {
            // On a schedule failure the flag is left on, so the next refresh tries the fetch
            // again.
            myTrainScheduleRemoteDataSource.listTimers()
        } catch (e: Exception) {
            return listOf()
        }

        // Keeps entries whose type is "station", in schedule order, and takes at most two. A null
        // entries list gives an empty list.
        val transitItems: List<GetResponse.Entry> = trainSchedule.entries
            ?.filter { it.type == "station" }
            ?.take(2) ?: listOf()

        // mapNotNull is inline, so each return listOf() here leaves getTransitRegistration itself.
        // If either chosen entry lacks direction, lineName or stationKana, nothing is stored, the
        // flag stays on, and an empty list is returned. The constructor never yields null, so no
        // element is dropped by mapNotNull.
        val registrations: List<TransitRegistration.TrainInfo> = transitItems.mapNotNull {
            TransitRegistration.TrainInfo(
                direction = it.direction ?: return listOf(),
                fromCode = it.fromCode,
                lineName = it.lineName ?: return listOf(),
                stationName = it.name,
                stationKana = it.stationKana ?: return listOf()
            )
        }
        // When the schedule has no station entries, an empty registration is still saved and the
        // flag is turned off, so the auto-fetch is not tried again.
        val newRegistration = TransitRegistration(true, registrations)
        // The flag is cleared before the registration is written. If the second write throws, the
        // flag is already off and the exception propagates to refresh, which turns it into an
        // empty list.
        quickInfoLocalDataSource.updateTransitRegistrationAutoFetch(TransitBucket(isEnabled = false))
        transitRegistrationLocalDataSource.updateTransitRegistration(newRegistration)

        return newRegistration.trainInfos
    }

    /**
     * Output order follows the order of the response's keys. Unknown keys are skipped, and a
     * repeated key adds a repeated entry. Each builder returns its own Failure variant when its
     * section is missing, so every known key adds exactly one item. The "horoscopes" key reads
     * sections.horoscope.
     */
    private fun parseQuickInfos(quickInfoResponse: QuickInfoResponse): List<QuickInfo> {
        val infoList = mutableListOf<QuickInfo>()
        quickInfoResponse.keys.forEach {
            val quickInfo: QuickInfo? = when (it) {
                "laundryIndex" -> QuickInfo.LaundryResult.buildLaundryIndex(
                    laundryIndexResponse = quickInfoResponse.sections?.laundryIndex)
                "weather" -> QuickInfo.WeatherResult.buildWeather(
                    weather = quickInfoResponse.sections?.weather)
                "finance" -> QuickInfo.StockResult.buildFinanceInfo(
                    financeResponse = quickInfoResponse.sections?.finance)
                "paypayBalance" -> QuickInfo.PointResult.buildPayPayBalance(
                    paypayBalance = quickInfoResponse.sections?.paypayBalance
                )
                "transitTimeTable" -> QuickInfo.TrainInfo.buildTransitTimeTable(
                    transitTimeTable = quickInfoResponse.sections?.transitTimeTable)
                "horoscopes" -> QuickInfo.Horoscope.buildHoroscope(
                    horoscopeResponseList = quickInfoResponse.sections?.horoscope)
                else -> null
            }

            if (quickInfo != null) {
                infoList.add(quickInfo)
            }
        }
        return infoList
    }

    /**
     * All twelve signs are required. If any sign has no matching response, the whole horoscope is
     * Failure rather than a partial Success. A null list also gives Failure.
     */
    private fun QuickInfo.Horoscope.Companion.buildHoroscope(horoscopeResponseList: List<HoroscopeResponse>?): QuickInfo.Horoscope {
        if (horoscopeResponseList == null) {
            return QuickInfo.Horoscope.Failure
        }

        return QuickInfo.Horoscope.Success(
            aries = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.ARIES)) ?: return QuickInfo.Horoscope.Failure,
            taurus = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.TAURUS)) ?: return QuickInfo.Horoscope.Failure,
            gemini = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.GEMINI)) ?: return QuickInfo.Horoscope.Failure,
            cancer = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.CANCER)) ?: return QuickInfo.Horoscope.Failure,
            leo = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.LEO)) ?: return QuickInfo.Horoscope.Failure,
            virgo = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.VIRGO)) ?: return QuickInfo.Horoscope.Failure,
            libra = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.LIBRA)) ?: return QuickInfo.Horoscope.Failure,
            scorpio =  toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.SCORPIO)) ?: return QuickInfo.Horoscope.Failure,
            sagittarius = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.SAGITTARIUS)) ?: return QuickInfo.Horoscope.Failure,
            capricorn = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.CAPRICORN)) ?: return QuickInfo.Horoscope.Failure,
            aquarius = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.AQUARIUS)) ?: return QuickInfo.Horoscope.Failure,
            pisces = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.PISCES)) ?: return QuickInfo.Horoscope.Failure
        )
    }

    /**
     * Copies the fields one for one. A null input returns null, which triggers the Failure return
     * in buildHoroscope.
     */
    private fun toAstrologyInfo(trendTab: HoroscopeResponse?): QuickInfo.HoroscopeItem? {
        if (trendTab == null) {
            return null
        }
        return QuickInfo.HoroscopeItem(
            id = trendTab.id,
            name = trendTab.name,
            summary = trendTab.summary,
            score = trendTab.score,
            url = trendTab.url,
            ranking = trendTab.ranking
        )
    }

    private fun findAstrologyResponse(
        horoscopeResponseList: List<HoroscopeResponse>,
        code: QuickInfo.Horoscope.Success.AstrologyCode
    ) : HoroscopeResponse? {
        // Matches on id against the code's id and returns the first match. Duplicates after it are
        // ignored, and null means the sign is absent.
        return horoscopeResponseList.find {
            it.id == code.id
        }
    }

    /**
     * A null section gives Failure. Otherwise prices are mapped in response order with no
     * filtering.
     */
    private fun QuickInfo.StockResult.Companion.buildFinanceInfo(financeResponse: FinanceResponse?): QuickInfo.StockResult {
        return financeResponse?.let { response ->
            QuickInfo.StockResult.Success(
            priceTime = response.priceTime,
            prices = response.prices.map {
                QuickInfo.PriceItem(
                    name = it.name,
                    price = it.price,
                    changePrice = it.changePrice,
                    changeRate = it.changeRate,
                    changeColor = it.changeColor
                )
            }
        )
        } ?: QuickInfo.StockResult.Failure
    }

    /**
     * A null section gives Failure. Hourly entries keep the response order.
     */
    private fun QuickInfo.WeatherResult.Companion.buildWeather(weather: WeatherResponse?): QuickInfo.WeatherResult {
        if (weather == null) {
            return QuickInfo.WeatherResult.Failure
        }
        return QuickInfo.WeatherResult.Success(
            localJis = weather.localJis,
            hours = weather.hours.map {
                QuickInfo.WeatherData(
                    time = it.time,
                    probPrecip = it.probPrecip,
                    iconUrl = it.iconUrl,
                    temperature = it.temperature
                )
            },
            temperatureNow = weather.temperatureNow ?: 0.0f
        )
    }

    /**
     * The panel is chosen in a fixed order: not linked gives Promotion, linked but not consented
     * gives NotDisplayConsented, and both true gives Default. Each state needs its own sub-object.
     * For example, isLinked=true, isConsented=false and notConsentedInfo=null give Failure even
     * when panelInfo is present.
     */
    private fun QuickInfo.PointResult.Companion.buildPayPayBalance(paypayBalance: PayPayBalanceResponse?): QuickInfo.PointResult {
        if (paypayBalance == null) {
            return QuickInfo.PointResult.Failure
        }

        if (!paypayBalance.isLinked) {
            val promotionInfo = paypayBalance.promotionInfo ?: return QuickInfo.PointResult.Failure
            return QuickInfo.PointResult.PanelState.Promotion(
                mainText = promotionInfo.promotionItem.mainText,
                subText = promotionInfo.promotionItem.subText,
                imageUrl = promotionInfo.promotionItem.imageUrl,
                darkModeImageUrl = promotionInfo.promotionItem.darkModeImageUrl,
                linkText = promotionInfo.linkText,
                panelLinkUrl = promotionInfo.panelLinkUrl
            )
        }
        if (!paypayBalance.isConsented) {
            val notConsentedInfo = paypayBalance.notConsentedInfo ?: return QuickInfo.PointResult.Failure
            return QuickInfo.PointResult.PanelState.NotDisplayConsented(
                linkText = notConsentedInfo.linkText,
                textLinkUrl = notConsentedInfo.textLinkUrl,
                panelLinkUrl = notConsentedInfo.panelLinkUrl
            )
        }
        val panelInfo = paypayBalance.panelInfo ?: return QuickInfo.PointResult.Failure

        return QuickInfo.PointResult.PanelState.Default(
            balance = panelInfo.balance,
            point = panelInfo.point,
            pendingPoint = panelInfo.pendingPoint,
            updatedTime = panelInfo.updatedTime,
            panelLinkUrl = panelInfo.panelLinkUrl,
            textLinkUrl = panelInfo.textLinkUrl
        )
    }

    /**
     * Each of the two slots becomes Default when its table is present, or otherwise NotSetting
     * built from the single shared notSetting block. If both slots are absent they get identical
     * NotSetting states. A slot that is absent while notSetting is also null turns the whole
     * result into Failure. For example, first present, second null and notSetting null give
     * Failure.
     */
    private fun QuickInfo.TrainInfo.Companion.buildTransitTimeTable(transitTimeTable: TransitTimeTableResponse?): QuickInfo.TrainInfo {
        if (transitTimeTable == null) {
            return QuickInfo.TrainInfo.Failure
        }

        val firstTrainState: QuickInfo.TrainInfo.TrainState
        val secondTrainState: QuickInfo.TrainInfo.TrainState

        if (transitTimeTable.first != null) {
            val firstTrainTransitTable = transitTimeTable.first ?: return QuickInfo.TrainInfo.Failure
            firstTrainState = QuickInfo.TrainInfo.TrainState.Default(
                station = firstTrainTransitTable.station,
                line = firstTrainTransitTable.line,
                color = firstTrainTransitTable.color,
                timeTables = firstTrainTransitTable.timeTables.map {
                    QuickInfo.TrainInfo.TrainState.TimeTable(
                        direction = it.direction,
                        departureTime = it.departureTime,
                        type = it.type,
                        homeNumber = it.homeNumber
                    )
                },
                appScheme = firstTrainTransitTable.link.appScheme,
                linkUrl = firstTrainTransitTable.link.linkUrl
            )
        } else {
            // The same notSetting block also serves the second slot below.
            val notSettingSingle = transitTimeTable.notSetting ?: return QuickInfo.TrainInfo.Failure
            firstTrainState = QuickInfo.TrainInfo.TrainState.NotSetting(
                mainText = notSettingSingle.mainText,
                subText = notSettingSingle.subText,
                imageUrl = notSettingSingle.imageUrl,
                darkModeImageUrl = notSettingSingle.darkModeImageUrl,
                linkText = notSettingSingle.linkText
            )
        }

        if (transitTimeTable.second != null) {
            val secondTrainTransitTable = transitTimeTable.second ?: return QuickInfo.TrainInfo.Failure
            secondTrainState = QuickInfo.TrainInfo.TrainState.Default(
                station = secondTrainTransitTable.station,
                line = secondTrainTransitTable.line,
                color = secondTrainTransitTable.color,
                timeTables = secondTrainTransitTable.timeTables.map {
                    QuickInfo.TrainInfo.TrainState.TimeTable(
                        direction = it.direction,
                        departureTime = it.departureTime,
                        type = it.type,
                        homeNumber = it.homeNumber
                    )
                },
                appScheme = secondTrainTransitTable.link.appScheme,
                linkUrl = secondTrainTransitTable.link.linkUrl
            )
        } else {
            val notSettingSingle = transitTimeTable.notSetting ?: return QuickInfo.TrainInfo.Failure
            secondTrainState = QuickInfo.TrainInfo.TrainState.NotSetting(
                mainText = notSettingSingle.mainText,
                subText = notSettingSingle.subText,
                imageUrl = notSettingSingle.imageUrl,
                darkModeImageUrl = notSettingSingle.darkModeImageUrl,
                linkText = notSettingSingle.linkText
            )
        }

        // Reached only when both slots resolved, so Success always carries two states.
        return QuickInfo.TrainInfo.Success(
            first = firstTrainState,
            second = secondTrainState
        )
    }

    /**
     * A null section gives Failure. Otherwise the five fields are copied unchanged.
     */
    private fun QuickInfo.LaundryResult.Companion.buildLaundryIndex(laundryIndexResponse: LaundryIndexResponse?): QuickInfo.LaundryResult {
        return laundryIndexResponse?.let { response ->
        QuickInfo.LaundryResult.Success(
            advice = response.advice,
            imageUrl = response.imageUrl,
            laundryIndex = response.laundryIndex,
            localJis = response.localJis,
            title = response.title
        )
    } ?: QuickInfo.LaundryResult.Failure
    }
}
