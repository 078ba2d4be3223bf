/*
 * Turns a theme JSON document, read by Jackson through the `@JsonCreator` constructors, into
 * read-only value objects. The nested `data` map is flattened into a list of `DataJson`, each
 * holding a list of `DresserJson`. `meta` becomes a `MetaJson` and `color_palette` becomes a
 * `ColorPaletteJson` of fourteen colors, each of which may be absent. Missing or empty identifiers
 * and null maps are rejected with `IllegalArgumentException` while the document is being built.
 */
package jp.co.weltalin.android.yjtop.domain.api.json;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KisekaeThemeJson {

    public static class MetaJson {

        private final String mPackageName;
        private final int mPackageVersion;
        private final String mKisekaeId;
        private final int mSelectType;

        /**
         * Only an empty `kisekae_id` is rejected; the other fields fall back to defaults. A null
         * package name becomes "", and an empty version or select type becomes 0.
         */
        @JsonCreator
        public MetaJson(@JsonProperty(required = true, value = "package_name") String packageName,
                        @JsonProperty(required = true, value = "package_version") String packageVersion,
                        @JsonProperty(required = true, value = "kisekae_id") String kisekaeId,
                        @JsonProperty(value = "select_type") String selectType) {
            if (TextUtils.isEmpty(kisekaeId)) {
                throw new IllegalArgumentException("kisekae id must not be null or empty");
            }

            this.mPackageName = packageName == null ? "" : packageName;
            // A non-empty version must be a plain integer: "3" gives 3, but "1.2" makes `parseInt`
            // throw `NumberFormatException`.
            this.mPackageVersion = TextUtils.isEmpty(packageVersion) ? 0 : Integer.parseInt(packageVersion);
            this.mKisekaeId = kisekaeId;
            // A value that is not digits only falls back to 0, so "-1" or "2a" give 0. A digit
            // string beyond int range, such as "99999999999", still reaches `parseInt` and throws.
            this.mSelectType = TextUtils.isEmpty(selectType) || !TextUtils.isDigitsOnly(selectType) ? 0 : Integer.parseInt(selectType);
        }

        public String kisekaeId() {
            return mKisekaeId;
        }

        public String packageName() {
            return mPackageName;
        }

        public int packageVersion() {
            return mPackageVersion;
        }

        public int selectType() {
            return mSelectType;
        }
    }

    public static class DresserJson {
        private final String mDresserName;
        private final Map<String, String> mOptions;

        /**
         * Package-private, so it is built only from `DataJson`. The options map is kept as passed,
         * not copied.
         */
        DresserJson(String dresserName, Map<String, String> options) {
            if (TextUtils.isEmpty(dresserName)) {
                throw new IllegalArgumentException("dresser name must not be null or empty");
            }

            if (options == null) {
                throw new IllegalArgumentException("options must not be null");
            }

            this.mDresserName = dresserName;
            this.mOptions = options;
        }

        public String dresserName() {
            return mDresserName;
        }

        public Map<String, String> options() {
            return mOptions;
        }
    }

    public static class DataJson {

        private final String mViewIdName;
        private final List<DresserJson> mDressers;

        /**
         * Each key of `dressers` becomes one `DresserJson`, added in the map's iteration order. A
         * null inner options map makes the `DresserJson` constructor throw, which aborts the whole
         * parse.
         */
        DataJson(String mViewIdName, Map<String, Map<String, String>> dressers) {
            if (TextUtils.isEmpty(mViewIdName)) {
                throw new IllegalArgumentException("view id name must not be null or empty");
            }

            if (dressers == null) {
                throw new IllegalArgumentException("map must not be null");
            }

            this.mViewIdName = mViewIdName;

            this.mDressers = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> dresser : dressers.entrySet()) {
                this.mDressers.add(new DresserJson(dresser.getKey(), dresser.getValue()));
            }

        }

        public List<DresserJson> dressers() {
            return mDressers;
        }

        public String viewIdName() {
            return mViewIdName;
        }
    }


    public static class ColorPaletteJson {

        private final Integer a1;
        private final Integer a2;
        private final Integer a3;
        private final Integer a4;
        private final Integer a5;
        private final Integer a6;
        private final Integer a7;

        private final Integer b1;
        private final Integer b2;
        private final Integer b3;
        private final Integer b4;
        private final Integer b5;
        private final Integer b6;
        private final Integer b7;

        /**
         * All fourteen keys are declared required, but a value that is empty or not a parsable
         * color is stored as null rather than failing. Callers of the accessors must handle a null
         * color.
         */
        @JsonCreator
        public ColorPaletteJson(@JsonProperty(required = true, value = "a1") String a1,
                                @JsonProperty(required = true, value = "a2") String a2,
                                @JsonProperty(required = true, value = "a3") String a3,
                                @JsonProperty(required = true, value = "a4") String a4,
                                @JsonProperty(required = true, value = "a5") String a5,
                                @JsonProperty(required = true, value = "a6") String a6,
                                @JsonProperty(required = true, value = "a7") String a7,
                                @JsonProperty(required = true, value = "b1") String b1,
                                @JsonProperty(required = true, value = "b2") String b2,
                                @JsonProperty(required = true, value = "b3") String b3,
                                @JsonProperty(required = true, value = "b4") String b4,
                                @JsonProperty(required = true, value = "b5") String b5,
                                @JsonProperty(required = true, value = "b6") String b6,
                                @JsonProperty(required = true, value = "b7") String b7) {


            this.a1 = parseColor(a1);
            this.a2 = parseColor(a2);
            this.a3 = parseColor(a3);
            this.a4 = parseColor(a4);
            this.a5 = parseColor(a5);
            this.a6 = parseColor(a6);
            this.a7 = parseColor(a7);

            this.b1 = parseColor(b1);
            this.b2 = parseColor(b2);
            this.b3 = parseColor(b3);
            this.b4 = parseColor(b4);
            this.b5 = parseColor(b5);
            this.b6 = parseColor(b6);
            this.b7 = parseColor(b7);
        }

        /**
         * Returns the packed ARGB int that `Color.parseColor` gives; for example "#FF0000" becomes
         * opaque red 0xFFFF0000. Empty input or a format that `parseColor` rejects gives null.
         */
        private Integer parseColor(String color) {
            if (TextUtils.isEmpty(color)) {
                return null;
            }

            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignore) {
                return null;
            }
        }

        public Integer a1() {
            return a1;
        }

        public Integer a2() {
            return a2;
        }

        public Integer a3() {
            return a3;
        }

        public Integer a4() {
            return a4;
        }

        public Integer a5() {
            return a5;
        }

        public Integer a6() {
            return a6;
        }

        public Integer a7() {
            return a7;
        }

        public Integer b1() {
            return b1;
        }

        public Integer b2() {
            return b2;
        }

        public Integer b3() {
            return b3;
        }

        public Integer b4() {
            return b4;
        }

        public Integer b5() {
            return b5;
        }

        public Integer b6() {
            return b6;
        }

        public Integer b7() {
            return b7;
        }
    }

    private final ColorPaletteJson mColorPalette;
    private final MetaJson mMeta;
    private final List<DataJson> mData;

    /**
     * `data` maps view id name to dresser name to option key/value. Each outer entry becomes a
     * `DataJson`, and any null or empty level throws during construction.
     */
    @JsonCreator
    public KisekaeThemeJson(@JsonProperty(required = true, value = "data") Map<String, Map<String, Map<String, String>>> data,
                            @JsonProperty(required = true, value = "meta") MetaJson meta,
                            @JsonProperty(required = true, value = "color_palette") KisekaeThemeJson.ColorPaletteJson colorPallette) {
        if (data == null) {
            throw new IllegalArgumentException("data must not be null");
        }

        if (meta == null) {
            throw new IllegalArgumentException("meta must not be null");
        }

        if (colorPallette == null) {
            throw new IllegalArgumentException("colorPalette must not be null");
        }

        this.mMeta = meta;
        this.mColorPalette = colorPallette;

        this.mData = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> dataEntry : data.entrySet()) {
            this.mData.add(new DataJson(dataEntry.getKey(), dataEntry.getValue()));
        }
    }

    public ColorPaletteJson colorPalette() {
        return mColorPalette;
    }

    public List<DataJson> data() {
        return mData;
    }

    public MetaJson meta() {
        return mMeta;
    }

}
