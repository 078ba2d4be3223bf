package jp.co.weltalin.shared.data.quickinfo

import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo.Horoscope.Success.AstrologyCode
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRemoteDataSource
import jp.co.weltalin.shared.data.trainscheduletimer.TransitRegistrationLocalDataSource
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import login.PlatformLoginRepository
import response.ActionSheetBinding
import response.FeedbackListenerStore
import response.LocationService
import response.QuickInfoResponse
import response.Single
import response.TrendTab
import response.WeatherResponse
import result.QuickInfoResult
import trainschedule.MyTrainScheduleResponse
import transit.QuickInfoSettings
import transit.TransitBucket
import transit.TransitRegistration

class DefaultQuickInfoRepository(
    private val quickInfoLocalDataSource: QuickInfoLocalDataSource,
    private val quickInfoRemoteDataSource: QuickInfoRemoteDataSource,
    private val transitRegistrationLocalDataSource: TransitRegistrationLocalDataSource,
    private val myTrainScheduleRemoteDataSource: MyTrainScheduleRemoteDataSource,
    private val platformLoginRepository: PlatformLoginRepository
) : QuickInfoRepository {

    /**
     * With no replay or extra buffer, emit suspends until every current collector has taken the
     * value. A result emitted while nothing collects is dropped, and a late collector does not see
     * the last one.
     */
    private val quickInfoFlow = MutableSharedFlow<QuickInfoResult>()
    private val sharedQuickInfoFlow = quickInfoFlow.asSharedFlow()

    override suspend fun getPayPayPageParam(): String {
        return quickInfoLocalDataSource.getSettingsFlow().first().payPayPageParam
    }

    override fun getQuickInfoFlow(): SharedFlow<QuickInfoResult> {
        return sharedQuickInfoFlow
    }

    override suspend fun getTransitPageParam(): String {
        return transitRegistrationLocalDataSource.getTransitRegistrationFlow().first().transitPageParam
    }

    override suspend fun refresh(localjis: String, forceRefresh: Boolean, isTransitRegistrationBucketTest: Boolean) {
        // A failure while reading or importing registrations must not block the panel. The request
        // then goes out with all station and direction ids null.
        val registrations: List<TransitRegistration.Item> = try {
            getTransitRegistration(isTransitRegistrationBucketTest)
        } catch (e: Exception) {
            listOf()
        }

        // Only the first two registrations are sent. A missing one leaves its pair of ids null.
        val item1 = registrations.getOrNull(0)
        val item2 = registrations.getOrNull(1)
        val directionId1 = item1?.directionId?.toString()
        val stationId1 = item1?.stationId?.toString()
        val directionId2 = item2?.directionId?.toString()
        val stationId2 = item2?.stationId?.toString()

        val quickInfoResult = getQuickInfo(
            localjis = localjis,
            stationId1 = stationId1,
            directionId1 = directionId1,
            stationId2 = stationId2,
            directionId2 = directionId2,
            forceRefresh = forceRefresh)
        // Failure is emitted as well, because getQuickInfo reports every error as a result instead
        // of throwing.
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
        val quickInfoResponse = try {
            // Logged-in users get the transit variant. When logged out, the station and direction
            // ids are ignored.
            if (platformLoginRepository.isLoggedIn()) {
                quickInfoRemoteDataSource.fetchTransitQuickInfo(
                    localJis = localjis,
                    stationId1 = stationId1,
                    directionId1 = directionId1,
                    stationId2 = stationId2,
                    directionId2 = directionId2,
                    forceRefresh = forceRefresh
                )
            } else {
                quickInfoRemoteDataSource.fetchQuickInfo(localjis, forceRefresh)
            }
        } catch (e: Exception) {
            return QuickInfoResult.Failure
        }
        // Settings are saved before the result is built, so a failed save turns an otherwise good
        // response into Failure. A missing paypayBalance section stores both flags as false.
        try {
            val balance = quickInfoResponse.sections?.paypayBalance
            val hasLinkedPayPay = balance?.isLinked ?: false
            val hasConsentedPayPay = balance?.isConsented ?: false
            quickInfoLocalDataSource.saveSettings(
                QuickInfoSettings(
                    isEnabled = true,
                    hasLinkedPayPay = hasLinkedPayPay,
                    hasConsentedPayPay = hasConsentedPayPay
                ))
        } catch (e: Exception) {
            return QuickInfoResult.Failure
        }

        // Any exception while mapping the response fails the whole result, not just one section.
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

    /**
     * Returns the registrations to send with the request. A one-time import from the remote train
     * schedule runs only when the bucket test is on, the bucket is enabled and nothing is
     * registered yet.
     */
    suspend fun getTransitRegistration(isTransitRegistrationBucketTest: Boolean): List<TransitRegistration.Item> {
        if (!platformLoginRepository.isLoggedIn()) {
            return listOf()
        }

        val transitRegistration = transitRegistrationLocalDataSource.getTransitRegistrationFlow().first()
        val transitRegistrations = transitRegistration.items

        if (!isTransitRegistrationBucketTest) {
            return transitRegistrations
        }
        val isEnabledTransitRegistrationBucket = quickInfoLocalDataSource.getBucketFlow().first().isEnabled

        // Existing registrations win; the bucket is switched off once they are present.
        if (transitRegistrations.isNotEmpty()) {
            if (isEnabledTransitRegistrationBucket) {
                quickInfoLocalDataSource.updateBucket(TransitBucket(isEnabled = false))
            }
            return transitRegistrations
        } else if (!isEnabledTransitRegistrationBucket) {
            // Nothing is registered and the bucket is already off, so no remote call is made.
            return listOf()
        }

        // No registrations yet: build them from the first two stations of the user's train schedule.
        val trainSchedule = try {
            // A fetch failure returns early while the bucket is still enabled, so the import is
            // tried again on the next refresh.
            myTrainScheduleRemoteDataSource.getMyTrainSchedule()
        } catch (e: Exception) {
            return listOf()
        }

        // Only "station" entries count, in their original order, capped at two. A null entry list
        // gives an empty import.
        val transitItems: List<MyTrainScheduleResponse.Entry> = trainSchedule.entries
            ?.filter { it.type == "station" }
            ?.take(2) ?: listOf()

        // The `return listOf()` inside this inline lambda returns from getTransitRegistration
        // itself. One incomplete entry therefore aborts the whole import, nothing is saved and the
        // bucket stays enabled.
        val registrations: List<TransitRegistration.Item> = transitItems.mapNotNull {
            TransitRegistration.Item(
                directionId = it.directionId,
                stationId = it.stationId ?: return listOf(),
                line = it.line,
                stationName = it.stationName ?: return listOf(),
                directionName = it.directionName ?: return listOf()
            )
        }
        val newRegistration = TransitRegistration(true, registrations)
        // The bucket is switched off before saving. If the save throws, the import is not retried.
        // Zero matching stations still saves an empty registration and ends the import for good.
        quickInfoLocalDataSource.updateBucket(TransitBucket(isEnabled = false))
        transitRegistrationLocalDataSource.saveTransitRegistrations(newRegistration)

        return newRegistration.items
    }

    /**
     * Panel order follows the order of response.keys. Unknown keys are skipped. A known key whose
     * section is absent still adds that type's Failure entry, and a repeated key adds a repeated
     * entry.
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
     * All twelve signs must be present. If any one is missing, the whole horoscope is Failure
     * rather than a partial result.
     */
    private fun QuickInfo.Horoscope.Companion.buildHoroscope(horoscopeResponseList: List<TrendTab>?): QuickInfo.Horoscope {
        if (horoscopeResponseList == null) {
            return QuickInfo.Horoscope.Failure
        }

        return QuickInfo.Horoscope.Success(
            Aries = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.ARIES)) ?: return QuickInfo.Horoscope.Failure,
            Taurus = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.TAURUS)) ?: return QuickInfo.Horoscope.Failure,
            Gemini = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.GEMINI)) ?: return QuickInfo.Horoscope.Failure,
            Cancer = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.CANCER)) ?: return QuickInfo.Horoscope.Failure,
            Leo = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.LEO)) ?: return QuickInfo.Horoscope.Failure,
            Virgo = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.VIRGO)) ?: return QuickInfo.Horoscope.Failure,
            Libra = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.LIBRA)) ?: return QuickInfo.Horoscope.Failure,
            Scorpio =  toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.SCORPIO)) ?: return QuickInfo.Horoscope.Failure,
            Sagittarius = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.SAGITTARIUS)) ?: return QuickInfo.Horoscope.Failure,
            Capricorn = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.CAPRICORN)) ?: return QuickInfo.Horoscope.Failure,
            Aquarius = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.AQUARIUS)) ?: return QuickInfo.Horoscope.Failure,
            Pisces = toAstrologyInfo(findAstrologyResponse(horoscopeResponseList, AstrologyCode.PISCES)) ?: return QuickInfo.Horoscope.Failure
        )
    }

    private fun toAstrologyInfo(trendTab: TrendTab?): QuickInfo.HoroscopeItem? {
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
        horoscopeResponseList: List<TrendTab>,
        code: QuickInfo.Horoscope.Success.AstrologyCode
    ) : TrendTab? {
        // Matches on id only. If ids repeat, the first match wins.
        return horoscopeResponseList.find {
            it.id == code.id
        }
    }

    private fun QuickInfo.StockResult.Companion.buildFinanceInfo(financeResponse: LocationService?): QuickInfo.StockResult {
        return financeResponse?.let { response ->
            QuickInfo.StockResult.Success(
            priceTime = response.priceTime,
            prices = response.prices.map {
                QuickInfo.PriceItem(
                    name = it.name,
                    price = it.price,
                    changePrice = it.changePrice,
                    changeRate = it.changeRate,
                    changeForegroundColor = it.changeColor
                )
            }
        )
        } ?: QuickInfo.StockResult.Failure
    }

    /**
     * A null weather section gives Failure, while the hourly list is mapped as is.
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
     * The checks go in order: not linked gives the promotion panel, linked but not consented gives
     * the consent prompt, and otherwise the balance panel. If the info for the chosen state is
     * missing, the result is Failure. It never falls through to the next state.
     */
    private fun QuickInfo.PointResult.Companion.buildPayPayBalance(paypayBalance: Single?): QuickInfo.PointResult {
        if (paypayBalance == null) {
            return QuickInfo.PointResult.Failure
        }

        if (!paypayBalance.isLinked) {
            val promotionInfo = paypayBalance.promotionInfo ?: return QuickInfo.PointResult.Failure
            return QuickInfo.PointResult.PanelState.Promotion2(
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
     * Each slot is built on its own. An absent slot falls back to the shared notSetting content,
     * so both slots can show the same prompt. If notSetting is also absent, the whole timetable is
     * Failure, even when the other slot has data.
     */
    private fun QuickInfo.TrainInfo.Companion.buildTransitTimeTable(transitTimeTable: FeedbackListenerStore?): QuickInfo.TrainInfo {
        if (transitTimeTable == null) {
            return QuickInfo.TrainInfo.Failure
        }

        val firstTrainState: QuickInfo.TrainInfo.TrainState
        val secondTrainState: QuickInfo.TrainInfo.TrainState

        // The value is read again with an elvis below because a smart cast is not applied to this
        // property after the null check.
        if (transitTimeTable.first != null) {
            val firstTrainTransitTable = transitTimeTable.first ?: return QuickInfo.TrainInfo.Failure
            firstTrainState = QuickInfo.TrainInfo.TrainState.Default(
                stationName = firstTrainTransitTable.station,
                lineName = firstTrainTransitTable.line,
                lineColor = firstTrainTransitTable.color,
                timeTableList = firstTrainTransitTable.timeTables.map {
                    QuickInfo.TrainInfo.TrainState.TimeTable(
                        directionName = it.direction,
                        departureTime = it.departureTime,
                        type = it.type,
                        homeNumber = it.homeNumber
                    )
                },
                appSchemeUrl = firstTrainTransitTable.link.appScheme,
                linkUrl = firstTrainTransitTable.link.linkUrl
            )
        } else {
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
                stationName = secondTrainTransitTable.station,
                lineName = secondTrainTransitTable.line,
                lineColor = secondTrainTransitTable.color,
                timeTableList = secondTrainTransitTable.timeTables.map {
                    QuickInfo.TrainInfo.TrainState.TimeTable(
                        directionName = it.direction,
                        departureTime = it.departureTime,
                        type = it.type,
                        homeNumber = it.homeNumber
                    )
                },
                appSchemeUrl = secondTrainTransitTable.link.appScheme,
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

        return QuickInfo.TrainInfo.Success(
            first = firstTrainState,
            second = secondTrainState
        )
    }

    private fun QuickInfo.LaundryResult.Companion.buildLaundryIndex(laundryIndexResponse: ActionSheetBinding?): QuickInfo.LaundryResult {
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
