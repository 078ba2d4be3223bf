/*
 * LegacyWeather is a deprecated weather tool entry: the BasicTool fields plus a selection type, a
 * location-selection flag and one nested Forecast. Both classes are Serializable with pinned
 * serialVersionUID values. Each has a static create factory that only forwards its arguments to
 * the constructor.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

@Deprecated("ツール再構成で天気 API V3 に移行")
data class LegacyWeather(
    override val id: String,
    override val title: String,
    override val imageUrl: String,
    override val unionScheme: String,
    override val apkName: String,
    override val url: String,
    override val slk: String,
    val selected: BasicTool.SelectType,
    val selectLocation: Boolean,
    val forecast: Forecast
) : BasicTool, Serializable {

    data class Forecast(
        val name: String,
        val url: String,
        val jis: String,
        val date: String,
        val code: String,
        val telop: String,
        val imageUrl: String,
        val precip: Int,
        val lowestTemp: Int,
        val highestTemp: Int
    ) : Serializable {

        companion object {

            /**
             * Java deserialization throws InvalidClassException when the stream's serialVersionUID
             * differs from this value, so changing it breaks reading previously stored Forecast
             * objects.
             */
            private const val serialVersionUID = 2962824323706496141L

            @JvmStatic
            fun create(
                name: String,
                url: String,
                jis: String,
                date: String,
                code: String,
                telop: String,
                imageUrl: String,
                precip: Int,
                lowestTemp: Int,
                highestTemp: Int
            ): Forecast {
                return Forecast(name, url, jis, date, code, telop, imageUrl, precip, lowestTemp, highestTemp)
            }

            /**
             * Placeholder in which all seven strings are empty and precip, lowestTemp and
             * highestTemp are 0. As a data class, any two such forecasts compare equal.
             */
            fun createEmptyForecast(): Forecast {
                return create("", "", "", "", "", "", "", 0, 0, 0)
            }
        }
    }

    companion object {

        private const val serialVersionUID = 3683218708615079782L

        /**
         * The ten arguments are passed by name, because seven of them are Strings and a positional
         * swap would still compile.
         */
        @JvmStatic
        @Suppress("LongParameterList")
        fun create(
            id: String,
            title: String,
            imageUrl: String,
            unionScheme: String,
            apkName: String,
            url: String,
            slk: String,
            selected: BasicTool.SelectType,
            selectLocation: Boolean,
            forecast: Forecast
        ): LegacyWeather =
            LegacyWeather(
                id = id,
                title = title,
                imageUrl = imageUrl,
                unionScheme = unionScheme,
                apkName = apkName,
                url = url,
                slk = slk,
                selected = selected,
                selectLocation = selectLocation,
                forecast = forecast
            )
    }
}
