/*
 * Holds a finance snapshot: a price time and a list of prices. Each price has a name, price,
 * change amount and change rate as text, plus an integer changeColor. Every property is required,
 * so a missing one fails deserialization, and extra fields are ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class FinanceJson @JsonCreator constructor(
    @JsonProperty(value = "priceTime", required = true) val priceTime: String,
    @JsonProperty(value = "prices", required = true) val prices: List<PriceJson>
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PriceJson @JsonCreator constructor(
        @JsonProperty(value = "name", required = true) val name: String,
        @JsonProperty(value = "price", required = true) val price: String,
        @JsonProperty(value = "changePrice", required = true) val changePrice: String,
        @JsonProperty(value = "changeRate", required = true) val changeRate: String,
        @JsonProperty(value = "changeColor", required = true) val changeColor: Int
    )
}
