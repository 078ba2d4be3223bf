/*
 * Builds quick-info cards from a fixed sample response held in code, not from a fetched one.
 * getQuickInfos builds that sample and passes it to convertResponse, which walks the section keys
 * in order and maps each known key to a QuickInfo card. getQuickInfos then splits the result into
 * the first two cards and the rest. The converters read the device location, saved locations,
 * screen size and stored astrology code through the injected services to build links and flags.
 * Unknown keys are dropped, and so are null fortune, finance and paypay data; null weather and
 * laundry data become an Unavailable card instead.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import android.graphics.Color
import java.util.Calendar
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.assist.QuickInfo
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import repository.LifetoolRepository
import repository.LocationPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import date.DateFormatter
import web.UrlHelper

/**
 * Holds no mutable state of its own, so every call reads the injected services and repositories
 * again and reflects their current values.
 */
class GetQuickInfoUseCase(
    private val locationService: LocationService,
    private val locationPreferenceRepository: LocationPreferenceRepository,
    private val screenSizeService: ScreenSizeService,
    private val lifetoolRepository: LifetoolRepository
) {

    // Splits the items into the first two and the rest.
    suspend fun getQuickInfos(): Pair<List<QuickInfo>, List<QuickInfo>> {
        val sampleResponse = buildSampleResponse()
        val quickInfoList = convertResponse(sampleResponse)

        val expandedItems = mutableListOf<QuickInfo>()
        val otherItems = mutableListOf<QuickInfo>()

        // Membership is tested by equality against the first two items. With the sample keys,
        // "hoge" and "fuga" are dropped, so the weather and laundry cards are expanded. A later
        // item equal to either of them would also land in the expanded list.
        quickInfoList.forEach { quickInfo ->
            if (quickInfo in quickInfoList.take(2)) {
                expandedItems.add(quickInfo)
            } else {
                otherItems.add(quickInfo)
            }
        }

        return Pair(expandedItems, otherItems)
    }

    // Fixed sample data used as the response source.
    private fun buildSampleResponse(): QuickInfoResponse {
        // Weather timestamps here are epoch seconds, which convertWeather multiplies by 1000. The
        // "hoge" and "fuga" sections have no converter and produce no card.
        return QuickInfoResponse(
            message = "朝のやることは確認しましたか？",
            sections = listOf(
                "weather",
                "hoge",
                "index",
                "fuga",
                "fortune",
                "timetable",
                "finance",
                "paypay",
            ),
            greeting = Illustration(
                text = "おはようございます",
                imageUrl = "https://intranet.example/download/thumbnails/4238528915/illust-4.png",
            ),
            data = QuickInfoData(
                weather = WeatherData(
                    cityCode = "13101",
                    averageTemperature = 23.3,
                    entries = listOf(
                        WeatherEntry(
                            timestamp = 1711929600L,
                            temperature = 28,
                            precipitation = 13,
                            iconUrl = "https://s.yimg.jp/images/weather/general/next/pinpoint/21_day.png",
                        ),
                        WeatherEntry(
                            timestamp = 1711940400L,
                            temperature = 30,
                            precipitation = 25,
                            iconUrl = "https://s.yimg.jp/images/weather/general/next/pinpoint/20_day.png",
                        ),
                        WeatherEntry(
                            timestamp = 1711962000L,
                            temperature = 26,
                            precipitation = 30,
                            iconUrl = "https://s.yimg.jp/images/weather/general/next/pinpoint/10_day.png",
                        ),
                        WeatherEntry(
                            timestamp = 1743433200L,
                            temperature = 10,
                            precipitation = 50,
                            iconUrl = "https://s.yimg.jp/images/weather/general/next/pinpoint/10_day.png",
                        ),
                    ),
                ),
                horoscopes = listOf(
                    Horoscope(
                        id = 1,
                        name = "おひつじ座",
                        url = "https://fortune.line.me/contents/horoscope/aries/",
                        rating = 4.5,
                        rank = 2,
                        message = "思わぬ幸運が訪れそう",
                    ),
                    Horoscope(
                        id = 6,
                        name = "おとめ座",
                        url = "https://fortune.line.me/contents/horoscope/virgo/",
                        rating = 5.0,
                        rank = 1,
                        message = "思わぬ幸運が訪れそう",
                    ),
                ),
                laundry = LaundryIndex(
                    label = "絶好の洗濯日和になりそう",
                    imageUrl = "https://s.yimg.jp/images/yjtop-common/weather/lifeinfomation/images/laundry_step1.png",
                    index = 80,
                    areaCode = "13101",
                    message = "今日の洗濯指数",
                ),
                finance = FinanceData(
                    time = "9/29 18:20",
                    entries = listOf(
                        FinanceEntry(
                            label = "日経平均",
                            price = "12,345.67",
                            change = "+422.73",
                            changeRate = "+0.97%",
                            trend = 1,
                        ),
                        FinanceEntry(
                            label = "NYダウ",
                            price = "12,345.67",
                            change = "-422.73",
                            changeRate = "-0.97%",
                            trend = -1,
                        ),
                    ),
                ),
                paypay = PaypayBalance(
                    balance = 12345,
                    point = 6789,
                    expiry = "123",
                    note = "12時34分時点",
                    isLoggedIn = true,
                    isRegistered = true,
                    balanceUrl = "https://paypay.weltalin.co.jp/balance",
                    message = null,
                    loginUrl = null,
                    cashbackUrl = "https://paypay.weltalin.co.jp/cashback",
                ),
            ),
        )
    }

    /**
     * The default argument reads the clock at call time, and callers can pass a fixed current time
     * to get a repeatable result.
     */
    fun isBeforeHour(millTime: Long, currentTimeMillis: Long = System.currentTimeMillis()): Boolean {
        return isBeforeCurrentHour(millTime, currentTimeMillis)
    }

    fun convertResponse(response: QuickInfoResponse): List<QuickInfo> {
        val result = mutableListOf<QuickInfo>()

        // Output order follows the order of the section keys, so a key listed twice would yield
        // two cards.
        response.sections.forEach { section ->
            val item = when (section) {
                "weather" -> convertWeather(response.data?.weather)
                "index" -> convertLaundry(response.data?.laundry)
                "fortune" -> {
                    // A null horoscope list yields null and the card is skipped. A non-null empty
                    // list reaches convertFortune, where indexing the sorted list throws.
                    response.data?.horoscopes?.let { convertFortune(it) }
                }
                "finance" -> response.data?.finance?.let { convertFinance(it) }
                "timetable" -> {
                    // The timetable card is built only from constants and ignores the response
                    // data, so it appears whenever its key is listed.
                    QuickInfo.Timetable(
                        QuickInfo.TimetableItem.Train(
                            lineOrigin = "永田町",
                            lineName = "東京メトロ半蔵門線",
                            lineColor = Color.parseColor("#9b7cb6"),
                            stationName = "久喜行",
                            trainNumber = "11:34",
                            type = "普通",
                            status = "4番線",
                            endStation = "6:23:54",
                            timeAndDirection = "11:40 押上行",
                            moreInfoUrl = QuickInfo.Link.Url("")
                        ),
                        QuickInfo.TimetableItem.Bus(
                            busOrigin = "中野坂上",
                            busStation = "東京メトロ丸の内線",
                            color = Color.parseColor("#FF8800"),
                            moreInfoUrl = QuickInfo.Link.Url("")
                        )
                    )
                }
                "paypay" -> response.data?.paypay?.let { convertPaypayBalance(it) }
                else -> null
            }
            // Adding only non-null items is what drops unknown keys and missing optional sections.
            item?.let { result.add(it) }
        }

        return result
    }

    /**
     * Even without data the card is kept with an Unavailable status, and it still carries the
     * weather link.
     */
    private fun convertWeather(weather: WeatherData?): QuickInfo.Weather {
        if (weather == null) return QuickInfo.Weather(
            QuickInfo.Weather.Status.Unavailable,
            QuickInfo.Link.Url(getWeatherUrl())
        )

        return QuickInfo.Weather(
            QuickInfo.Weather.Status.Available(
                temperature = weather.averageTemperature.toString(),
                entryList = weather.entries.map { item ->
                    return@map item.timestamp.times(1000L).let { value ->
                        QuickInfo.Weather.Status.Available.Entry(
                            isPast = isBeforeHour(value),
                            time = formatHour(value),
                            temperature = item.temperature.toString(),
                            precipitation = item.precipitation.toString(),
                            precipitationUrl = item.iconUrl
                        )
                    }
                }
            ),
            QuickInfo.Link.Url(getWeatherUrl())
        )
    }

    private fun convertLaundry(laundryIndex: LaundryIndex?): QuickInfo.Laundry {
        // As with weather, missing laundry data still yields a card carrying the life-info link.
        if (laundryIndex == null) return QuickInfo.Laundry(
            QuickInfo.Laundry.Status.Unavailable,
            QuickInfo.Link.Url(getLifeInfoUrl())
        )

        return QuickInfo.Laundry(
            QuickInfo.Laundry.Status.Available(
                laundryIndex.index,
                laundryIndex.message,
                laundryIndex.imageUrl,
                laundryIndex.label
            ),
            QuickInfo.Link.Url(getLifeInfoUrl())
        )
    }

    // Uses the user's own sign if present, otherwise the best-ranked one.
    fun convertFortune(horoscopes: List<Horoscope>): QuickInfo.Horoscope {
        // find calls getAstrologyCode for each element until one matches. The first horoscope
        // whose id equals the stored code's value is used, and the flag passed is true. For
        // example, a stored value of 6 picks the entry with id 6 and rank 1.
        horoscopes.find { it.id == lifetoolRepository.getAstrologyCode().value }?.let {
            return QuickInfo.Horoscope(
                it.rating.toString(),
                "${it.rank}位",
                it.name,
                it.message,
                true,
                getLinkItem(it.url)
            )
        }
        // The fallback sorts by ascending rank, so rank 1 comes first. With the sample data and a
        // stored value matching neither id, the id 6 entry is chosen and the flag is false. Its
        // link can still be a Url if any code is stored.
        horoscopes.sortedWith(HoroscopeComparator())[0].let {
            return QuickInfo.Horoscope(
                it.rating.toString(),
                "${it.rank}位",
                it.name,
                it.message,
                false,
                getLinkItem(it.url)
            )
        }
    }

    private fun convertFinance(finance: FinanceData): QuickInfo.Finance {
        // Change and rate are joined into one string, for example "+422.73" and "+0.97%" become
        // "+422.73 (+0.97%)"; trend passes through unchanged.
        val convertToPriceItem = { item: FinanceEntry ->
            QuickInfo.Finance.Price(
                item.label,
                item.price,
                "${item.change} (${item.changeRate})",
                item.trend
            )
        }

        // Requires at least two entries: a shorter list throws IndexOutOfBoundsException, and
        // entries past the second are ignored.
        val priceFirst = convertToPriceItem(finance.entries[0])
        val priceSecond = convertToPriceItem(finance.entries[1])

        return QuickInfo.Finance(
            finance.time,
            priceFirst,
            priceSecond,
            QuickInfo.Link.Finance(getFinanceBaseUrl())
        )
    }

    private fun convertPaypayBalance(paypayBalance: PaypayBalance): QuickInfo.PaypayBalance {
        // Login is checked before registration, so a logged-out user gets NotLoggedIn whatever
        // isRegistered holds. A null message or login URL becomes an empty string, and the same
        // message fills all three text fields.
        return if (!paypayBalance.isLoggedIn) {
            QuickInfo.PaypayBalance(
                QuickInfo.PaypayBalanceState.NotLoggedIn(
                    paypayBalance.message ?: "",
                    paypayBalance.message ?: "",
                    paypayBalance.message ?: "",
                    paypayBalance.loginUrl ?: ""
                ),
                QuickInfo.Link.Url(paypayBalance.balanceUrl),
                QuickInfo.Link.Url(paypayBalance.loginUrl ?: "")
            )
        } else if (!paypayBalance.isRegistered) {
            // In both non-balance states the second link is the login URL. Only the balance state
            // uses the cashback URL there.
            QuickInfo.PaypayBalance(
                QuickInfo.PaypayBalanceState.NotRegistered(
                    paypayBalance.loginUrl ?: ""
                ),
                QuickInfo.Link.Url(paypayBalance.balanceUrl),
                QuickInfo.Link.Url(paypayBalance.loginUrl ?: "")
            )
        } else {
            QuickInfo.PaypayBalance(
                QuickInfo.PaypayBalanceState.Balance(
                    balance = formatPrice(paypayBalance.balance),
                    isBalanceMax = isBalanceMax(paypayBalance.balance),
                    points = formatPrice(paypayBalance.point),
                    isPointsMax = isPointsMax(paypayBalance.point),
                    expiry = paypayBalance.expiry,
                    note = paypayBalance.note ?: ""
                ),
                QuickInfo.Link.Url(paypayBalance.balanceUrl),
                QuickInfo.Link.Url(paypayBalance.cashbackUrl ?: "")
            )
        }
    }

    /**
     * The limit is inclusive: 1,000,000 gives true and 999,999 gives false. The sample balance of
     * 12345 gives false.
     */
    private fun isBalanceMax(balance: Int): Boolean {
        val MAX_BALANCE = 1_000_000
        return balance >= MAX_BALANCE
    }

    private fun isPointsMax(points: Int): Boolean {
        // The points limit is one lower than the balance limit: 999,999 points already gives true.
        val MAX_POINTS = 999_999
        return points >= MAX_POINTS
    }

    private fun formatPrice(value: Int): String {
        // Grouping follows the default locale, so 12345 becomes "12,345" where the comma is the
        // grouping separator.
        return "%,d".format(value)
    }

    /**
     * With no stored astrology code the card gets no link, even when the horoscope has a URL.
     */
    fun getLinkItem(url: String): QuickInfo.Link {
        return if (hasAstrologyCode()) QuickInfo.Link.Url(url) else QuickInfo.Link.None
    }

    fun getLifeInfoUrl(): String {
        // The JIS code from the location service is inserted into the query string as is.
        return "https://yjapp.weltalin.co.jp/weather/lifeinfo?jis=${locationService.getJisCode()}"
    }

    fun getWeatherUrl(): String {
        // isTop is true once at least one location is saved, and isTablet follows the screen-size
        // check.
        return UrlHelper.build(
            "https://yjapp.weltalin.co.jp/weather/",
            jisCode = locationService.getJisCode(),
            appended = true,
            isTop = locationPreferenceRepository.getLocations().isNotEmpty(),
            isTablet = screenSizeService.isLargeScreen
        )
    }

    fun getFinanceBaseUrl(): String {
        return "https://finance.weltalin.co.jp/stocks/"
    }

    private fun hasAstrologyCode(): Boolean {
        // A code equal to AstrologyCode.NONE counts as not set, which decides between Url and None
        // links in getLinkItem.
        return lifetoolRepository.getAstrologyCode() != AstrologyCode.NONE
    }

    fun formatHour(millTime: Long): String {
        // Gives the hour of day, 0 to 23, in the device's default time zone with no leading zero,
        // so 9 o'clock gives "9".
        return Calendar.getInstance().apply { timeInMillis = millTime }
            .get(Calendar.HOUR_OF_DAY).toString()
    }

    // Compares both times at hour precision.
    private fun isBeforeCurrentHour(millTime: Long, currentTimeMillis: Long): Boolean {
        // The fields run from largest to smallest unit, so the numbers order by time: 2024040110 <
        // 2024040111 gives true. Two times in the same hour give false, so an entry in the current
        // hour is not marked past.
        val givenHour = DateFormatter(millTime).format("yyyyMMddHH").toInt()
        val currentHour = DateFormatter(currentTimeMillis).format("yyyyMMddHH").toInt()
        return givenHour < currentHour
    }

    private class HoroscopeComparator : Comparator<Horoscope> {
        /**
         * Orders by ascending rank only. sortedWith is stable, so entries with equal ranks keep
         * their input order.
         */
        override fun compare(first: Horoscope, second: Horoscope): Int = compareValues(first.rank, second.rank)
    }
}
