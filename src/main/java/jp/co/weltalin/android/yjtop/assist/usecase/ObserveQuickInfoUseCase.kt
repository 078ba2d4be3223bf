/*
 * Turns each emission of the quick-info repository into the state of the assist panel, or null
 * when the repository reports anything other than success. `invoke` maps the flow, `toItems`
 * converts every entry into a `QuickInfoItem` through one builder per kind, and the result is
 * split into a first group and a second group. Failure entries become Empty states that still
 * carry a link. The horoscope builders read the stored astrology code on each call. The weather
 * and laundry links read `locationService.jis` when they are built, so they follow the current
 * location.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import android.graphics.Color
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.common.url.UrlBuilder
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfoResult
import jp.co.weltalin.android.yjtop.assist.AssistQuickInfoState
import jp.co.weltalin.android.yjtop.assist.QuickInfoHeader
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Calendar

class ObserveQuickInfoUseCase(
    private val locationService: LocationService,
    private val locationPreferenceRepository: LocationPreference,
    private val screenSizeService: ScreenSizeService,
    private val lifetoolRepository: LifetoolPreference,
    private val quickInfoRepository: QuickInfoRepository
) {

    /**
     * Nothing is cached: each upstream emission runs the whole conversion again, and preferences
     * and location are read at that moment.
     */
    operator fun invoke(): Flow<AssistQuickInfoState?> = quickInfoRepository.getQuickInfoFlow()
        .map {
            if (it is QuickInfoResult.Success) {
                toItems(it)
                    .let { items ->
                        val header = QuickInfoHeader(
                            title = it.title,
                            subtitle = it.area.name
                        )
                        // An item goes to firstItems when it equals one of the first two items,
                        // and all others go to secondItems. With four items, firstItems gets items
                        // 0–1 and secondItems gets 2–3. An empty list leaves both groups empty.
                        val firstItems = mutableListOf<QuickInfoItem>()
                        val secondItems = mutableListOf<QuickInfoItem>()

                        items.forEach { item ->
                            if (items.take(2).contains(item)) {
                                firstItems.add(item)
                            } else {
                                secondItems.add(item)
                            }
                        }

                        AssistQuickInfoState(
                            header = header,
                            firstItems = firstItems,
                            secondItems = secondItems
                        )
                    }
            } else {
                // Any non-success result clears the panel state downstream instead of keeping the
                // last good value.
                null
            }
        }

    /**
     * Cuts both times down to the hour with the pattern and compares them as numbers. This works
     * because every field has a fixed width and the most significant field comes first. Any
     * earlier minute within the current hour therefore counts as not past.
     */
    fun isBeforeCurrentHour(
        millTime: Long,
        currentTimeMillis: Long = System.currentTimeMillis()
    ): Boolean {
        return DateRequest(millTime).format("yyyyMMddHH").toInt() <
                DateRequest(currentTimeMillis).format("yyyyMMddHH").toInt()
    }

    /**
     * Hour of day from 0 to 23 in the device's default time zone, with no zero padding. For
     * example, 9 a.m. gives "9" and not "09".
     */
    fun hourOf(millTime: Long): String {
        return Calendar.getInstance().also {
            it.timeInMillis = millTime
        }.get(Calendar.HOUR_OF_DAY).toString()
    }

    /**
     * Gives exactly one item per entry, in input order, so the split in invoke depends on the
     * order the repository sends.
     */
    fun toItems(response: QuickInfoResult.Success): List<QuickInfoItem> {
        return response.quickInfoList.map {
            when (it) {
                is QuickInfo.StockResult.Failure -> {
                    QuickInfoItem.Stock(
                        state = QuickInfoItem.Stock.State.Empty,
                        action = QuickInfoItem.Action.StockLink(financeUrl = financeUrl())
                    )
                }
                is QuickInfo.StockResult.Success -> stockItem(it)
                is QuickInfo.Horoscope.Failure -> defaultHoroscope()
                is QuickInfo.Horoscope.Success -> horoscopeItem(it)
                is QuickInfo.LaundryResult.Failure -> QuickInfoItem.Laundry(
                    state = QuickInfoItem.Laundry.State.Empty,
                    action = QuickInfoItem.Action.Link(weatherLifeInfoUrl())
                )
                is QuickInfo.LaundryResult.Success -> laundryItem(it)
                is QuickInfo.WeatherResult.Failure -> QuickInfoItem.Weather(
                    state = QuickInfoItem.Weather.State.Empty,
                    action = QuickInfoItem.Action.Link(weatherUrl())
                )
                is QuickInfo.WeatherResult.Success -> weatherItem(it)
                is QuickInfo.PointResult.Failure -> QuickInfoItem.Point(
                    state = QuickInfoItem.Point.State.Empty,
                    panelAction = QuickInfoItem.Action.Link(
                        url = "https://paypay.weltalin.co.jp/balance"
                    ),
                    textAction = null
                )
                is QuickInfo.PointResult.PanelState -> pointItem(it)
                is QuickInfo.TrainInfo.Failure -> {
                    // Both slots share the same failure state
                    val failure = QuickInfoItem.Train.Slot.Failure(
                        action = QuickInfoItem.Action.Link(
                            url = "https://transit.weltalin.co.jp/timetable"
                        )
                    )
                    // The same Failure instance fills both slots.
                    QuickInfoItem.Train(
                        first = failure,
                        second = failure
                    )
                }
                is QuickInfo.TrainInfo.Success -> trainItem(it)
            }
        }
    }

    private fun stockItem(finance: QuickInfo.StockResult.Success): QuickInfoItem.Stock {
        // At least two prices are needed. With zero or one the tile shows Empty, and any prices
        // past the second are ignored.
        if (finance.prices.size < 2) {
            return QuickInfoItem.Stock(
                state = QuickInfoItem.Stock.State.Empty,
                action = QuickInfoItem.Action.StockLink(financeUrl())
            )
        }

        val firstStock = toStockRow(finance.prices[0])
        val secondStock = toStockRow(finance.prices[1])

        return QuickInfoItem.Stock(
            state = QuickInfoItem.Stock.State.Prices(
                updatedTime = finance.priceTime,
                first = firstStock,
                second = secondStock
            ),
            action = QuickInfoItem.Action.StockLink(financeUrl = financeUrl())
        )
    }

    /**
     * Tries the user's own sign first, then the top-ranked sign, then the placeholder from
     * defaultHoroscope.
     */
    private fun horoscopeItem(horoscopes: QuickInfo.Horoscope.Success): QuickInfoItem.Horoscope {
        val astrologyCode = lifetoolRepository.getAstrologyCode()

        // The preference is read again here for the lookup id. If it changes between the two
        // reads, the data and the icon could belong to different signs.
        val myData = horoscopes.getBySignId(lifetoolRepository.getAstrologyCode().value)
        if (myData != null) {
            val (_, imageResId) = astrologyLabel(astrologyCode)
            return QuickInfoItem.Horoscope(
                state = QuickInfoItem.Horoscope.State.Data(
                    score = myData.score.toString(),
                    rank = "${myData.ranking}位",
                    name = myData.name,
                    comment = myData.summary,
                    isMaster = true,
                    isContrast = true,
                    imageResId = imageResId
                ),
                action = linkAction(url = myData.url)
            )
        }

        // No match for the user's sign, for example when no sign is set. The top-ranked sign is
        // shown with isContrast false, and its icon comes from the sign id of that entry.
        val maxData = horoscopes.findTopRanked()
        if (maxData != null) {
            val (_, imageResId) = astrologyLabel(AstrologyCode.create(maxData.id))
            return QuickInfoItem.Horoscope(
                state = QuickInfoItem.Horoscope.State.Data(
                    score = maxData.score.toString(),
                    rank = "${maxData.ranking}位",
                    name = maxData.name,
                    comment = maxData.summary,
                    isMaster = true,
                    isContrast = false,
                    imageResId = imageResId
                ),
                action = linkAction(url = maxData.url)
            )
        }

        return defaultHoroscope(astrologyCode)
    }

    /**
     * The default argument reads the preference at call time. The Failure branch in toItems relies
     * on this and calls it with no argument.
     */
    private fun defaultHoroscope(
        astrologyCode: AstrologyCode = lifetoolRepository.getAstrologyCode()
    ): QuickInfoItem.Horoscope {
        // A user with a sign still sees the name and icon of that sign, with dashes in place of
        // score, rank and comment.
        return if (hasAstrologyCode()) {
            val (name, imageResId) = astrologyLabel(astrologyCode)
            QuickInfoItem.Horoscope(
                state = QuickInfoItem.Horoscope.State.Data(
                    score = "---",
                    rank = "-位",
                    name = name,
                    comment = "---",
                    isMaster = false,
                    isContrast = true,
                    imageResId = imageResId
                ),
                action = QuickInfoItem.Action.Link(url = "https://fortune.line.me/horoscope/")
            )
        } else {
            QuickInfoItem.Horoscope(
                state = QuickInfoItem.Horoscope.State.Empty,
                action = QuickInfoItem.Action.Link(url = "https://fortune.line.me/horoscope/")
            )
        }
    }

    private fun laundryItem(laundryIndex: QuickInfo.LaundryResult.Success): QuickInfoItem.Laundry {
        return QuickInfoItem.Laundry(
            state = QuickInfoItem.Laundry.State.Data(
                title = laundryIndex.title,
                imageUrl = laundryIndex.imageUrl,
                index = laundryIndex.laundryIndex,
                advice = laundryIndex.advice
            ),
            action = QuickInfoItem.Action.Link(url = weatherLifeInfoUrl())
        )
    }

    /**
     * All three panel states have a panel link. Only Default and NotDisplayConsented also get a
     * text link.
     */
    private fun pointItem(item: QuickInfo.PointResult.PanelState): QuickInfoItem.Point {
        return when (item) {
            is QuickInfo.PointResult.PanelState.Default -> {
                val state = QuickInfoItem.Point.State.Default(
                    balance = formatPrice(item.balance),
                    isMoreThanMillion = item.isBalanceAtLeastMillion(),
                    point = formatPrice(item.point),
                    isMaxPrice = item.isPointMaxed(),
                    futureExpire = item.pendingPoint?.let { formatPrice(it) } ?: "---",
                    isMaxFuture = item.isPendingPointMaxed(),
                    expireTime = item.updatedTime
                )

                QuickInfoItem.Point(
                    state = state,
                    panelAction = QuickInfoItem.Action.Link(item.panelLinkUrl),
                    textAction = QuickInfoItem.Action.Link(item.textLinkUrl)
                )
            }
            is QuickInfo.PointResult.PanelState.NotDisplayConsented -> {
                val state = QuickInfoItem.Point.State.NotDisplay(
                    message = item.linkText
                )

                QuickInfoItem.Point(
                    state = state,
                    panelAction = QuickInfoItem.Action.Link(item.panelLinkUrl),
                    textAction = QuickInfoItem.Action.Link(item.textLinkUrl)
                )
            }
            is QuickInfo.PointResult.PanelState.Promotion -> {
                val state = QuickInfoItem.Point.State.Promotion(
                    title = item.mainText,
                    content = item.subText,
                    imageUrl = item.imageUrl,
                    darkModeImageUrl = item.darkModeImageUrl,
                    message = item.linkText
                )
                QuickInfoItem.Point(
                    state = state,
                    panelAction = QuickInfoItem.Action.Link(url = item.panelLinkUrl),
                    textAction = null
                )
            }
        }
    }

    private fun trainItem(trainScheduleTimer: QuickInfo.TrainInfo.Success): QuickInfoItem.Train {
        return QuickInfoItem.Train(
            first = trainSlot(trainScheduleTimer.first),
            second = trainSlot(trainScheduleTimer.second)
        )
    }

    /**
     * Default slots become timetable data, and NotSetting slots pass through their prompt text and
     * images.
     */
    private fun trainSlot(item: QuickInfo.TrainInfo.TrainState): QuickInfoItem.Train.Slot {
        return when (item) {
            is QuickInfo.TrainInfo.TrainState.Default -> {
                QuickInfoItem.Train.Slot.Data(
                    station = item.station,
                    line = item.line,
                    color = try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse. The catch turns a bad or empty color from the payload into a
                        // fixed fallback color instead of a crash.
                        Color.parseColor(item.color)
                    } catch (e: Exception) {
                        Color.parseColor("#00FFFFFF")
                    },
                    timeTables = item.timeTables.map {
                        // The departure time is multiplied by the Long 1000L, so an Int value is
                        // widened before the multiply and the product does not overflow. For
                        // example, 3600 becomes 3600000.
                        QuickInfoItem.Train.Slot.Data.TimeTable(
                            direction = it.direction,
                            departureTime = it.departureTime * 1000L,
                            type = it.type,
                            homeNumber = it.homeNumber
                        )
                    },
                    action = QuickInfoItem.Action.AppLink(item.appScheme, item.linkUrl)
                )
            }
            is QuickInfo.TrainInfo.TrainState.NotSetting -> {
                QuickInfoItem.Train.Slot.NotSetting(
                    mainText = item.mainText,
                    subText = item.subText,
                    imageUrl = item.imageUrl,
                    darkModeImageUrl = item.darkModeImageUrl,
                    linkText = item.linkText
                )
            }
        }
    }

    /**
     * Only the current temperature and the hourly entries are shown, and each hourly time is
     * scaled by 1000 before the helpers use it.
     */
    private fun weatherItem(weather: QuickInfo.WeatherResult.Success): QuickInfoItem.Weather {

        val state = QuickInfoItem.Weather.State.Data(
            temperatureNow = weather.temperatureNow.toString(),
            hours = weather.hours.map {
                // isBeforeCurrentHour and hourOf take epoch milliseconds, so the value is
                // converted here with Long math.
                val dateMillTime = it.time * 1000L
                QuickInfoItem.Weather.State.Data.Hour(
                    isPast = isBeforeCurrentHour(dateMillTime),
                    hour = hourOf(dateMillTime),
                    probPrecip = it.probPrecip.toString(),
                    temperature = it.temperature.toString(),
                    iconUrl = it.iconUrl
                )
            }
        )

        return QuickInfoItem.Weather(
            state = state,
            action = QuickInfoItem.Action.Link(url = weatherUrl())
        )
    }

    /**
     * Joins the change values into one label. A changePrice of 12 and a changeRate of 0.5 give "12
     * (0.5)".
     */
    private fun toStockRow(it: QuickInfo.PriceItem): QuickInfoItem.Stock.State.Prices.Price {
        return QuickInfoItem.Stock.State.Prices.Price(
            name = it.name,
            price = it.price,
            change = "${it.changePrice} (${it.changeRate})",
            changeColor = it.changeColor
        )
    }

    /**
     * Without a stored sign the horoscope tile cannot be tapped, even when top-ranked data is
     * shown.
     */
    fun linkAction(url: String): QuickInfoItem.Action {
        return if (hasAstrologyCode()){
            QuickInfoItem.Action.Link(url = url)
        } else {
            QuickInfoItem.Action.None
        }
    }

    /**
     * Reads the preference on every call rather than using a value captured earlier in the same
     * conversion.
     */
    private fun hasAstrologyCode(): Boolean {
        return lifetoolRepository.getAstrologyCode() != AstrologyCode.NONE
    }

    /**
     * Builds the query through UrlBuilder, while weatherLifeInfoUrl puts the same jis value
     * straight into the string.
     */
    fun weatherUrl(): String {
        return UrlBuilder.build("https://yjapp.weltalin.co.jp/weather/", mapOf("jis" to locationService.jis))
    }

    fun weatherLifeInfoUrl(): String {
        return "https://yjapp.weltalin.co.jp/weather/lifeinfo?jis=${locationService.jis}"
    }

    fun financeUrl(): String {
        return "https://finance.weltalin.co.jp/stocks/"
    }

    /**
     * Uses the default locale's grouping separator. In a comma-grouping locale, 1234567 becomes
     * "1,234,567".
     */
    private fun formatPrice(value: Int): String = String.format("%,d", value)

    // Returns the sign name and its symbol drawable resource id
    fun astrologyLabel(
        astrologyCode: AstrologyCode
    ): Pair<String, Int> {
        // NONE maps to an empty name and 0. Callers only show the name when hasAstrologyCode is
        // true, so the empty name never reaches the Data state.
        return when (astrologyCode) {
            AstrologyCode.NONE -> "" to 0
            AstrologyCode.ARIES -> "おひつじ座" to 2131231078
            AstrologyCode.TAURUS -> "おうし座" to 2131231088
            AstrologyCode.GEMINI -> "ふたご座" to 2131231081
            AstrologyCode.CANCER -> "かに座" to 2131231079
            AstrologyCode.LEO -> "しし座" to 2131231082
            AstrologyCode.VIRGO -> "おとめ座" to 2131231089
            AstrologyCode.LIBRA -> "てんびん座" to 2131231083
            AstrologyCode.SCORPIO -> "さそり座" to 2131231086
            AstrologyCode.SAGITTARIUS -> "いて座" to 2131231085
            AstrologyCode.CAPRICORN -> "やぎ座" to 2131231080
            AstrologyCode.AQUARIUS -> "みずがめ座" to 2131231077
            AstrologyCode.PISCES -> "うお座" to 2131231084
        }
    }
}
