/*
 * Serializable models of the quick info answer. keys names the panels in display order, and
 * sections holds one optional model for each panel kind. A key can therefore name a section that
 * is null, and readers must check both. Each section model is a top-level type referenced from
 * Sections, and PromotionItem is shared by two of them.
 */
package jp.co.weltalin.shared.network.api.model.assisttabbff

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The quick info API's answer: the panels to show, in the order of [keys], and their contents.
 */
@Serializable
data class QuickInfoResponse(
    val title: String,
    val area: Area,
    val keys: List<String> = emptyList(),
    val sections: Sections? = null,
) {
    @Serializable
    data class Area(
        val name: String,
        val code: String,
    )

    /**
     * Every panel is optional; the JSON key horoscopes maps to the property horoscope through
     * SerialName, so renaming the property keeps the wire name.
     */
    @Serializable
    data class Sections(
        val laundryIndex: LaundryIndexResponse? = null,
        val weather: WeatherResponse? = null,
        val finance: FinanceResponse? = null,
        val paypayBalance: PayPayBalanceResponse? = null,
        val transitTimeTable: TransitTimeTableResponse? = null,
        @SerialName("horoscopes")
        val horoscope: List<HoroscopeResponse>? = null,
    )
}

@Serializable
data class LaundryIndexResponse(
    val advice: String,
    val imageUrl: String,
    val laundryIndex: Int,
    val localJis: String,
    val title: String,
)

/**
 * hours is required, but temperatureNow may be absent.
 */
@Serializable
data class WeatherResponse(
    val localJis: String,
    val hours: List<Hour>,
    val temperatureNow: Float? = null,
) {
    /**
     * probPrecip and temperature are Ints, so a decimal such as 12.5 in the JSON makes decoding
     * fail.
     */
    @Serializable
    data class Hour(
        val time: Long,
        val probPrecip: Int,
        val iconUrl: String,
        val temperature: Int,
    )
}

@Serializable
data class FinanceResponse(
    val priceTime: String,
    val prices: List<Price>,
) {
    /**
     * Price values and changes arrive as preformatted strings; only changeColor is numeric.
     */
    @Serializable
    data class Price(
        val name: String,
        val price: String,
        val changePrice: String,
        val changeRate: String,
        val changeColor: Int,
    )
}

/**
 * The two flags are required, while each of the three info blocks is optional and whichever are
 * sent are decoded.
 */
@Serializable
data class PayPayBalanceResponse(
    val isLinked: Boolean,
    val isConsented: Boolean,
    val promotionInfo: PromotionInfo? = null,
    val notConsentedInfo: NotConsentedInfo? = null,
    val panelInfo: PanelInfo? = null,
) {
    @Serializable
    data class PromotionInfo(
        val promotionItem: PromotionItem,
        val linkText: String,
        val panelLinkUrl: String,
    )

    @Serializable
    data class NotConsentedInfo(
        val linkText: String,
        val textLinkUrl: String,
        val panelLinkUrl: String,
    )

    /**
     * balance and point are required Ints; pendingPoint may be absent.
     */
    @Serializable
    data class PanelInfo(
        val balance: Int,
        val point: Int,
        val pendingPoint: Int? = null,
        val updatedTime: String,
        val panelLinkUrl: String,
        val textLinkUrl: String,
    )
}

/** A promotion's texts and images (PayPay promotion, unset train timer). */
@Serializable
data class PromotionItem(
    val mainText: String,
    val subText: String,
    val imageUrl: String,
    val darkModeImageUrl: String,
    val linkText: String = "",
)

/**
 * Holds up to two stations; notSetting reuses PromotionItem, whose linkText becomes an empty
 * string when absent.
 */
@Serializable
data class TransitTimeTableResponse(
    val first: Station? = null,
    val second: Station? = null,
    val notSetting: PromotionItem? = null,
) {
    @Serializable
    data class Station(
        val station: String,
        val line: String,
        val color: String,
        val timeTables: List<TimeTable>,
        val link: Link,
    )

    /**
     * Every field of a timetable row is required, and departureTime is a Long.
     */
    @Serializable
    data class TimeTable(
        val direction: String,
        val departureTime: Long,
        val type: String,
        val homeNumber: String,
    )

    @Serializable
    data class Link(
        val appScheme: String,
        val linkUrl: String,
    )
}

@Serializable
data class HoroscopeResponse(
    val id: Int,
    val name: String,
    val summary: String,
    val score: Float,
    val url: String,
    val ranking: Int,
)
