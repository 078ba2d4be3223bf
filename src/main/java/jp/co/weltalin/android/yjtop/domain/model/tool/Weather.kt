package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

/**
 * Instances can be built directly only inside the module; elsewhere they come from create. Being a
 * data class, equals, hashCode and copy cover all ten properties, including the nested forecast.
 */
data class Weather internal constructor(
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

    companion object {

        /**
         * A fixed value keeps Java serialization stable across builds; changing it makes
         * previously serialized Weather objects fail to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = 3_683_218_708_615_079_782L

        /**
         * JvmStatic lets Java callers write Weather.create(...) without going through Companion.
         */
        @JvmStatic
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
        ): Weather {
            // Arguments are passed positionally, so the order must match the constructor's
            // parameter order.
            return Weather(
                    id,
                    title,
                    imageUrl,
                    unionScheme,
                    apkName,
                    url,
                    slk,
                    selected,
                    selectLocation,
                    forecast
            )
        }
    }

    /**
     * Forecast must itself be Serializable because Weather holds one as a field; otherwise
     * serializing a Weather throws NotSerializableException.
     */
    data class Forecast internal constructor(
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
             * Versioned separately from Weather, so each class's serialized form can be kept
             * compatible on its own.
             */
            private const val serialVersionUID = 2_962_824_323_706_496_141L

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
                return Forecast(
                        name,
                        url,
                        jis,
                        date,
                        code,
                        telop,
                        imageUrl,
                        precip,
                        lowestTemp,
                        highestTemp
                )
            }

            fun createEmptyForecast(): Forecast {
                // All seven strings are empty and precip, lowestTemp and highestTemp are 0. As a
                // data class, any two such placeholders compare equal.
                return create("", "", "", "", "", "", "", 0, 0, 0)
            }
        }
    }
}
