/*
 * Defines the result types for a set of quick-info panels: horoscope, laundry, weather, stock
 * prices, train schedules and points. Each category is a sealed subclass of QuickInfo, usually
 * with a Success data class holding the loaded values and a data-less Failure object, so an
 * exhaustive when over a category must handle both. Horoscope.Success adds lookups that pick the
 * best-ranked sign or map a numeric sign id to its field through AstrologyCode. PointResult
 * instead splits its non-failure side into PanelState variants. The empty companion objects give
 * each type a receiver for extension members.
 */
package jp.co.weltalin.shared.data.quickinfo.model

sealed class QuickInfo {

    // 星座占い
    sealed class Horoscope : QuickInfo() {
        data class Success(
            val aries: HoroscopeItem, // 牡羊座
            val taurus: HoroscopeItem, // 牡牛座
            val gemini: HoroscopeItem, // 双子座
            val cancer: HoroscopeItem, // 蟹座
            val leo: HoroscopeItem, // 獅子座
            val virgo: HoroscopeItem, // 乙女座
            val libra: HoroscopeItem, // 天秤座
            val scorpio: HoroscopeItem, // 蠍座
            val sagittarius: HoroscopeItem, // 射手座
            val capricorn: HoroscopeItem, // 山羊座
            val aquarius: HoroscopeItem, // 水瓶座
            val pisces: HoroscopeItem, // 魚座
        ) : Horoscope() {
            // ranking が最小の[HoroscopeItem]を返却する
            fun findTopRanked(): HoroscopeItem? {
                // The list always holds all twelve signs, so minByOrNull never returns null here
                // despite the nullable type. On a tie the earlier sign in this order wins: if leo
                // and virgo both have ranking 1, leo is returned.
                return listOf(
                    aries,
                    taurus,
                    gemini,
                    cancer,
                    leo,
                    virgo,
                    libra,
                    scorpio,
                    sagittarius,
                    capricorn,
                    aquarius,
                    pisces
                ).minByOrNull { horoscopeItem -> horoscopeItem.ranking }
            }

            // 星座 ID から[HoroscopeItem]を返却する
            fun getBySignId(id: Int): HoroscopeItem? {
                // Matching goes through AstrologyCode ids, so only 1 to 12 resolve to a sign; any
                // other id, such as 0 or 13, yields null.
                return when (id) {
                    AstrologyCode.ARIES.id -> aries
                    AstrologyCode.TAURUS.id -> taurus
                    AstrologyCode.GEMINI.id -> gemini
                    AstrologyCode.CANCER.id -> cancer
                    AstrologyCode.LEO.id -> leo
                    AstrologyCode.VIRGO.id -> virgo
                    AstrologyCode.LIBRA.id -> libra
                    AstrologyCode.SCORPIO.id -> scorpio
                    AstrologyCode.SAGITTARIUS.id -> sagittarius
                    AstrologyCode.CAPRICORN.id -> capricorn
                    AstrologyCode.AQUARIUS.id -> aquarius
                    AstrologyCode.PISCES.id -> pisces
                    else -> null
                }
            }

            /**
             * Ids run from 1 for ARIES to 12 for PISCES in zodiac order, and they are the only
             * values getBySignId accepts.
             */
            enum class AstrologyCode(val id: Int) {
                ARIES(1), // 牡羊座
                TAURUS(2), // 牡牛座
                GEMINI(3), // 双子座
                CANCER(4), // 蟹座
                LEO(5), // 獅子座
                VIRGO(6), // 乙女座
                LIBRA(7), // 天秤座
                SCORPIO(8), // 蠍座
                SAGITTARIUS(9), // 射手座
                CAPRICORN(10), // 山羊座
                AQUARIUS(11), // 水瓶座
                PISCES(12), // 魚座
            }
        }

        /**
         * Carries no data, so a failed load can say nothing about why it failed.
         */
        data object Failure : Horoscope()

        companion object
    }

    // アイテムごとの星座占い
    data class HoroscopeItem(
        val id: Int,
        val name: String,
        val url: String,
        val score: Float,
        val ranking: Int,
        val summary: String,
    )

    // 今日の洗濯情報
    sealed class LaundryResult : QuickInfo() {
        data class Success(
            val advice: String,
            val imageUrl: String,
            val laundryIndex: Int,
            val localJis: String,
            val title: String,
        ) : LaundryResult()

        data object Failure : LaundryResult()

        companion object
    }

    // 今日の天気、1時間ごと天気及び今の気温
    sealed class WeatherResult : QuickInfo() {
        /**
         * Hourly entries use an Int temperature while temperatureNow is a Float, so the two need
         * different formatting.
         */
        data class Success(
            val localJis: String,
            val hours: List<WeatherData>,
            val temperatureNow: Float,
        ) : WeatherResult()

        data object Failure : WeatherResult()

        companion object
    }

    // アイテムごとの天気
    data class WeatherData(
        val time: Long,
        val probPrecip: Int,
        val iconUrl: String,
        val temperature: Int,
    )

    // 本日の株情報
    sealed class StockResult : QuickInfo() {
        /**
         * Every price field is already a String, so these values are shown as given and not
         * computed on.
         */
        data class Success(
            val priceTime: String,
            val prices: List<PriceItem>,
        ) : StockResult()

        data object Failure : StockResult()

        companion object
    }

    // アイテムごとの株情報
    data class PriceItem(
        val name: String,
        val price: String,
        val changePrice: String,
        val changeRate: String,
        val changeColor: Int,
    )

    // 乗車予定
    sealed class TrainInfo : QuickInfo() {
        /**
         * Always holds exactly two slots, and each one is independently either Default or
         * NotSetting.
         */
        data class Success(
            val first: TrainState,
            val second: TrainState,
        ) : TrainInfo()

        data object Failure : TrainInfo()

        /**
         * TrainState does not extend QuickInfo and appears only inside TrainInfo.Success.
         */
        sealed class TrainState {
            data class Default(
                val station: String,
                val line: String,
                val color: String,
                val timeTables: List<TimeTable>,
                val appScheme: String,
                val linkUrl: String,
            ) : TrainState()

            data class TimeTable(
                val direction: String,
                val departureTime: Long,
                val type: String,
                val homeNumber: String,
            )

            data class NotSetting(
                val mainText: String,
                val subText: String,
                val imageUrl: String,
                val darkModeImageUrl: String,
                val linkText: String,
            ) : TrainState()
        }

        companion object
    }

    // ポイント照会
    sealed class PointResult : QuickInfo() {
        /**
         * Each PanelState variant counts as a non-failure PointResult, and Failure sits beside
         * PanelState directly under PointResult.
         */
        sealed class PanelState : PointResult() {
            // 表示の未同意状態
            data class NotDisplayConsented(
                val linkText: String,
                val panelLinkUrl: String,
                val textLinkUrl: String,
            ) : PanelState()

            data class Default(
                val balance: Int,
                val point: Int,
                val pendingPoint: Int?,
                val updatedTime: String,
                val panelLinkUrl: String,
                val textLinkUrl: String,
            ) : PanelState() {
                /**
                 * The bound is inclusive: a balance of exactly 1,000,000 gives true and 999,999
                 * gives false.
                 */
                fun isBalanceAtLeastMillion() = balance >= 1_000_000
                /**
                 * The bound is inclusive: 999,999 points gives true and 999,998 gives false.
                 */
                fun isPointMaxed() = point >= 999_999
                /**
                 * A null pendingPoint counts as not maxed. Because pendingPoint is a val, the null
                 * check smart-casts it for the comparison.
                 */
                fun isPendingPointMaxed() = pendingPoint != null && pendingPoint >= 999_999
            }

            data class Promotion(
                val mainText: String,
                val subText: String,
                val imageUrl: String,
                val darkModeImageUrl: String,
                val linkText: String,
                val panelLinkUrl: String,
            ) : PanelState()
        }

        /**
         * Failure is the only PointResult that is not a PanelState.
         */
        data object Failure : PointResult()

        companion object
    }

    /**
     * Empty companion on the root type, a receiver for QuickInfo-level extension members.
     */
    companion object
}
