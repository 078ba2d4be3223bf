/*
 * Turns a JSON payload into immutable AutoValue objects through Jackson @JsonCreator factories.
 * The top-level "WeatherForecast" object holds one entry, the entry holds a "Badge", and the badge
 * holds a list of "Weather" items. The forecast, entry and item factories throw
 * IllegalArgumentException when required values are missing, so a bad payload fails while it is
 * parsed. The badge factory instead replaces a missing list with an empty one. Unknown JSON
 * properties are ignored at every level.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@AutoValue
@Deprecated public abstract class LegacyWeatherForecastJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class LegacyWeatherJson {
        /**
         * The id must be non-null and non-empty, and the other six strings must be non-null,
         * though they may be empty. The int "SelectedOrder" and the badge are not checked here.
         */
        @JsonCreator
        public static LegacyWeatherJson create(
                @JsonProperty("Id") String id,
                @JsonProperty("SelectedOrder") int selected,
                @JsonProperty("Title") String title,
                @JsonProperty("UnionScheme") String unionScheme,
                @JsonProperty("ApkName") String apkName,
                @JsonProperty("Url") String url,
                @JsonProperty("Icon") String icon,
                @JsonProperty("Slk") String slk,
                @JsonProperty("Badge") BadgeJson badgeJson) {
            // TextUtils.isEmpty is true for both null and "", so id is the only string here that
            // cannot be blank.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }
            if (title == null || unionScheme == null || apkName == null
                    || url == null || icon == null || slk == null) {
                throw new IllegalArgumentException("other strings must not be null");
            }

            return new AutoValue_LegacyWeatherForecastJson_LegacyWeatherJson(
                    id, selected, title, unionScheme, apkName, url, icon, slk, badgeJson);
        }

        public abstract String getId();
        public abstract int getSelected();
        public abstract String getTitle();
        public abstract String getUnionScheme();
        public abstract String getApkName();
        public abstract String getUrl();
        public abstract String getIcon();
        public abstract String getSlk();
        public abstract BadgeJson getBadgeJson();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class BadgeJson {
        /**
         * A missing or null "Weather" array becomes a new empty ArrayList, so callers can iterate
         * getBadgeWeathersJson without a null check. A supplied list is stored as given.
         */
        @JsonCreator
        public static BadgeJson create(
                @JsonProperty("Type") int type,
                @JsonProperty("Weather") List<BadgeWeatherJson> badgeWeatherJsonList) {
            return new AutoValue_LegacyWeatherForecastJson_BadgeJson(
                    type, badgeWeatherJsonList == null ? new ArrayList<>() : badgeWeatherJsonList);
        }

        public abstract int getType();
        public abstract List<BadgeWeatherJson> getBadgeWeathersJson();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class BadgeWeatherJson {
        /**
         * All seven strings must be non-null, but any of them may be empty. The three ints are not
         * checked, so no range is enforced on temperature or precipitation.
         */
        @JsonCreator
        public static BadgeWeatherJson create(
                @JsonProperty("Name") String name,
                @JsonProperty("Url") String redirectUrl,
                @JsonProperty("Jis") String areaCode,
                @JsonProperty("Date") String date,
                @JsonProperty("Code") String code,
                @JsonProperty("Telop") String telop,
                @JsonProperty("ImageUrl") String imageUrl,
                @JsonProperty("Precip") int precipitationProbability,
                @JsonProperty("LowestTemp") int lowestTemp,
                @JsonProperty("HighestTemp") int highestTemp) {
            if (name == null || redirectUrl == null || areaCode == null || date == null
                    || code == null || telop == null || imageUrl == null) {
                throw new IllegalArgumentException("strings must not be null");
            }

            return new AutoValue_LegacyWeatherForecastJson_BadgeWeatherJson(
                    name, redirectUrl, areaCode, date, code, telop,
                    imageUrl, precipitationProbability, lowestTemp, highestTemp);
        }

        public abstract String getName();
        /**
         * Returns the value read from the "Url" key, which the factory receives as redirectUrl.
         */
        public abstract String getUrl();
        /**
         * Returns the value read from the "Jis" key, which the factory receives as areaCode.
         */
        public abstract String getJis();
        public abstract String getDate();
        public abstract String getCode();
        public abstract String getTelop();
        public abstract String getImageUrl();
        public abstract int getPrecip();
        public abstract int getLowestTemp();
        public abstract int getHighestTemp();
    }

    /**
     * If "WeatherForecast" is absent or null, it arrives here as null and is rejected, so
     * getLegacyWeatherJson is never null on an instance built here.
     */
    @JsonCreator
    public static LegacyWeatherForecastJson create(
            @JsonProperty("WeatherForecast") LegacyWeatherJson legacyWeatherJson) {
        if (legacyWeatherJson == null) {
            throw new IllegalArgumentException("WeatherForecast must not be null");
        }
        return new AutoValue_LegacyWeatherForecastJson(legacyWeatherJson);
    }

    public abstract LegacyWeatherJson getLegacyWeatherJson();

    /**
     * Passing null takes the empty-list branch in BadgeJson.create, so the result has type 0 and
     * no weather items.
     */
    public static BadgeJson createEmptyBadgeJson() {
        return BadgeJson.create(0, null);
    }
}
