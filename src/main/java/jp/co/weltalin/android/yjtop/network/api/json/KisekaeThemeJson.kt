/*
 * Maps a kisekae theme response onto Kotlin objects: a nested data map, meta information, tab bar
 * icon URLs and a color palette. Checks run in constructors, so an empty kisekae id or a malformed
 * icon URL throws while the theme is being built, whereas colors that cannot be parsed just become
 * null. The nested data map is not turned into DataJson and DresserJson objects until `data` is
 * first read, so their checks for empty view ids and dresser names fail at that later point
 * instead.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import android.graphics.Color
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.net.MalformedURLException
import java.net.URL

/**
 * The outer key of dataMap is a view id name, the next key is a dresser name, and the innermost
 * map holds that dresser's string options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class KisekaeThemeJson (

    @JsonProperty(value = "data", required = true)
    private val dataMap: Map<String, Map<String, Map<String, String>>>,

    @JsonProperty(value = "meta", required = true)
    private val metaJson: MetaJson,

    @JsonProperty(value = "image_url", required = true)
    private val imageUrlJson: ImageUrlJson,

    @JsonProperty(value = "color_palette", required = true)
    private val colorPaletteJson: ColorPaletteJson
) {
    @Suppress("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MetaJson(
        @JsonProperty(value = "package_name", required = true)
        private val name: String,

        @JsonProperty(value = "package_version", required = true)
        private val version: String,

        @JsonProperty(value = "kisekae_id", required = true)
        private val id: String,

        @JsonProperty(value = "select_type")
        private val type: String?
    ) {
        val packageName: String by lazy { name }
        /**
         * Falls back to 0 when the version text is not a whole number, e.g. "12" gives 12 but
         * "1.2" gives 0.
         */
        val packageVersion: Int by lazy {
            try {
                version.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        }
        val kisekaeId: String by lazy { id }
        /**
         * A missing or non-numeric select_type yields 0.
         */
        val selectType: Int by lazy { type?.toIntOrNull() ?: 0 }

        /**
         * Runs at construction, so an empty kisekae_id makes the whole theme fail to build.
         */
        init {
            require(id.isNotEmpty()) { "kisekae id must not be empty" }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ImageUrlJson(
        @JsonProperty(value = "tabBarIcon", required = true)
        val tabBarIcon: TabBarIcon
    ) {
        @Suppress("unused")
        @JsonIgnoreProperties(ignoreUnknown = true)
        class TabBarIcon(
            @JsonProperty(value = "tabHomeDefault", required = true)
            tabHomeDefault: String,
            @JsonProperty(value = "tabHomeCurrent", required = true)
            tabHomeCurrent: String,
            @JsonProperty(value = "tabTrendDefault", required = true)
            tabTrendDefault: String,
            @JsonProperty(value = "tabTrendCurrent", required = true)
            tabTrendCurrent: String,
            @JsonProperty(value = "tabFollowDefault", required = true)
            tabFollowDefault: String,
            @JsonProperty(value = "tabFollowCurrent", required = true)
            tabFollowCurrent: String,
            @JsonProperty(value = "tabAssistDefault", required = true)
            tabAssistDefault: String,
            @JsonProperty(value = "tabAssistCurrent", required = true)
            tabAssistCurrent: String
        ) {
            /**
             * Each URL is checked as the object is built, so one bad entry throws and rejects the
             * whole icon set.
             */
            val tabHomeDefault: String = validateUrl(tabHomeDefault)
            val tabHomeCurrent: String = validateUrl(tabHomeCurrent)
            val tabTrendDefault: String = validateUrl(tabTrendDefault)
            val tabTrendCurrent: String = validateUrl(tabTrendCurrent)
            val tabFollowDefault: String = validateUrl(tabFollowDefault)
            val tabFollowCurrent: String = validateUrl(tabFollowCurrent)
            val tabAssistDefault: String = validateUrl(tabAssistDefault)
            val tabAssistCurrent: String = validateUrl(tabAssistCurrent)

            @Suppress("unused")
            companion object {
                fun validateUrl(url: String): String {
                    try {
                        URL(url)
                    } catch (e: MalformedURLException) {
                        throw IllegalArgumentException("Provided string is not a valid URL: $url")
                    }
                    return url
                }

            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColorPaletteJson (
        @JsonProperty(value = "a1", required = true)
        private val a1Color: String?,
        @JsonProperty(value = "a2", required = true)
        private val a2Color: String?,
        @JsonProperty(value = "a3", required = true)
        private val a3Color: String?,
        @JsonProperty(value = "a4", required = true)
        private val a4Color: String?,
        @JsonProperty(value = "a5", required = true)
        private val a5Color: String?,
        @JsonProperty(value = "a6", required = true)
        private val a6Color: String?,
        @JsonProperty(value = "a7", required = true)
        private val a7Color: String?,
        @JsonProperty(value = "b1", required = true)
        private val b1Color: String?,
        @JsonProperty(value = "b2", required = true)
        private val b2Color: String?,
        @JsonProperty(value = "b3", required = true)
        private val b3Color: String?,
        @JsonProperty(value = "b4", required = true)
        private val b4Color: String?,
        @JsonProperty(value = "b5", required = true)
        private val b5Color: String?,
        @JsonProperty(value = "b6", required = true)
        private val b6Color: String?,
        @JsonProperty(value = "b7", required = true)
        private val b7Color: String?
    ) {
        /**
         * A palette key may carry null, an empty string or a value that does not parse; each of
         * these yields null rather than an error.
         */
        val a1: Int? = parseColor(a1Color)
        val a2: Int? = parseColor(a2Color)
        val a3: Int? = parseColor(a3Color)
        val a4: Int? = parseColor(a4Color)
        val a5: Int? = parseColor(a5Color)
        val a6: Int? = parseColor(a6Color)
        val a7: Int? = parseColor(a7Color)
        val b1: Int? = parseColor(b1Color)
        val b2: Int? = parseColor(b2Color)
        val b3: Int? = parseColor(b3Color)
        val b4: Int? = parseColor(b4Color)
        val b5: Int? = parseColor(b5Color)
        val b6: Int? = parseColor(b6Color)
        val b7: Int? = parseColor(b7Color)

        /**
         * Uses Android's Color.parseColor, so "#FF0000" gives the opaque int 0xFFFF0000; empty
         * text is turned into null before parsing is tried.
         */
        private fun parseColor(colorString: String?): Int? {
            return colorString?.takeIf { it.isNotEmpty() }?.let {
                try {
                    Color.parseColor(it)
                } catch (e: IllegalArgumentException) {
                    // color cannot be parsed.
                    null
                }
            }
        }
    }

    /**
     * Not read from JSON directly; `data` builds one of these from each entry of dataMap.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataJson(private val viewId: String?, private val map: Map<String, Map<String, String>>?) {

        /**
         * The !! cannot throw, because init has already rejected a null or empty viewId.
         */
        val viewIdName: String by lazy { viewId!! }
        /**
         * One DresserJson per entry, in the map's own iteration order.
         */
        val dressers: List<DresserJson> by lazy {
            map!!.map {
                DresserJson(it.key, it.value)
            }
        }

        init {
            require(!viewId.isNullOrEmpty()) { "view id name must not be null or empty" }
            requireNotNull(map) { "map must not be null" }
        }
    }

    @Suppress("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DresserJson(private val dresser: String?, val options: Map<String, String>?)  {

        /**
         * The !! cannot throw here, since init rejects null or empty names.
         */
        val dresserName: String by lazy { dresser!! }

        init {
            require(!dresser.isNullOrEmpty()) { "dresser name must not be null or empty" }
        }
    }

    /**
     * colorPalette, imageUrl and meta only expose the matching private parsed fields.
     */
    val colorPalette: ColorPaletteJson by lazy { colorPaletteJson }
    /**
     * Built on first access and then reused, so an empty view id or dresser name throws here
     * rather than when the theme is deserialized.
     */
    val data: List<DataJson> by lazy { dataMap.map { DataJson(it.key, it.value) } }
    val imageUrl: ImageUrlJson by lazy { imageUrlJson }
    val meta: MetaJson by lazy { metaJson }
}
