/*
 * Maps a JSON document whose LocalEmg array holds result entries into immutable value objects,
 * using Jackson's constructor-based creation at every level. Each ResultJson carries scalar fields
 * plus up to three optional nested blocks, Lemg1Json, Lemg2Json and Lemg4Json; the latter two hold
 * lists of AlertJson label and colour entries. Validation runs inside the constructors, so an
 * object exists only if its checks passed, and any IllegalArgumentException thrown there aborts
 * deserialization of the enclosing document. Unknown JSON keys are ignored at every level, and
 * equals and hashCode let parsed results be compared by value.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Unknown keys in the top-level object are skipped rather than failing the parse, so extra keys in
 * a response do not break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalEmgJson {

    /**
     * Never null after construction, but may be empty when the JSON carries an empty LocalEmg
     * array; the getter returns the same list instance the constructor received.
     */
    private final List<ResultJson> mResultList;

    /**
     * LocalEmg is not marked required, yet a missing or null value is rejected below, so in effect
     * the key must be present; an empty array still passes.
     */
    @JsonCreator
    public LocalEmgJson(
            @JsonProperty("LocalEmg") List<ResultJson> localEmg
    ) {
        if (localEmg == null) {
            throw new IllegalArgumentException("localEmg must not null");
        }

        mResultList = localEmg;
    }

    public List<ResultJson> getResultList() {
        return mResultList;
    }

    /**
     * One entry of the LocalEmg array. Only UpdateTime and Type are mandatory; the area fields and
     * the three nested blocks may each be null, so callers must check them before use.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final int mUpdateTime;

        private final String mType;

        private final String mAreaName;

        private final String mJis;

        /**
         * Derived from the integer FirstView field rather than read as a JSON boolean.
         */
        private final boolean mIsFirstView;

        private final Lemg1Json mLemg1;

        private final Lemg2Json mLemg2;

        private final Lemg4Json mLemg4;

        /**
         * Type is checked for emptiness as well as presence: "Type": "" satisfies Jackson's
         * required flag because the key exists, but it is rejected here.
         */
        @JsonCreator
        public ResultJson(
                @JsonProperty(value = "UpdateTime", required = true) int updateTime,
                @JsonProperty(value = "Type", required = true) String type,
                @JsonProperty("AreaName") String areaName,
                @JsonProperty("Jis") String jis,
                @JsonProperty("FirstView") int firstView,
                @JsonProperty("Lemg1") Lemg1Json lemg1,
                @JsonProperty("Lemg2") Lemg2Json lemg2,
                @JsonProperty("Lemg4") Lemg4Json lemg4
        ) {

            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("type must not be null or empty");
            }

            mUpdateTime = updateTime;
            mType = type;
            mAreaName = areaName;
            mJis = jis;
            // Only the exact value 1 yields true; FirstView 0, 2 or -1 all give false.
            mIsFirstView = firstView == 1;
            mLemg1 = lemg1;
            mLemg2 = lemg2;
            mLemg4 = lemg4;
        }

        public int getUpdateTime() {
            return mUpdateTime;
        }

        public String getType() {
            return mType;
        }

        public String getAreaName() {
            return mAreaName;
        }

        public String getJis() {
            return mJis;
        }

        public boolean isFirstView() {
            return mIsFirstView;
        }

        public Lemg1Json getLemg1() {
            return mLemg1;
        }

        public Lemg2Json getLemg2() {
            return mLemg2;
        }

        public Lemg4Json getLemg4() {
            return mLemg4;
        }

        /**
         * Compares every field. mType can be dereferenced directly because the constructor
         * guarantees it is non-empty, while the other reference fields use a null-aware
         * comparison, so two entries that both lack, say, Lemg2 still compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultJson that = (ResultJson) o;

            if (mUpdateTime != that.mUpdateTime) return false;
            if (mIsFirstView != that.mIsFirstView) return false;
            if (!mType.equals(that.mType)) return false;
            if (mAreaName != null ? !mAreaName.equals(that.mAreaName) : that.mAreaName != null)
                return false;
            if (mJis != null ? !mJis.equals(that.mJis) : that.mJis != null) return false;
            if (mLemg1 != null ? !mLemg1.equals(that.mLemg1) : that.mLemg1 != null) return false;
            if (mLemg2 != null ? !mLemg2.equals(that.mLemg2) : that.mLemg2 != null) return false;
            // The double negation returns true only when mLemg4 matches, and two nulls count as a
            // match.
            return !(mLemg4 != null ? !mLemg4.equals(that.mLemg4) : that.mLemg4 != null);

        }

        /**
         * Folds the same fields that equals compares, multiplying by 31 at each step, with each
         * null contributing 0 and the boolean adding 1 or 0, so equal entries always hash equally.
         */
        @Override
        public int hashCode() {
            int result = mUpdateTime;
            result = 31 * result + mType.hashCode();
            result = 31 * result + (mAreaName != null ? mAreaName.hashCode() : 0);
            result = 31 * result + (mJis != null ? mJis.hashCode() : 0);
            result = 31 * result + (mIsFirstView ? 1 : 0);
            result = 31 * result + (mLemg1 != null ? mLemg1.hashCode() : 0);
            result = 31 * result + (mLemg2 != null ? mLemg2.hashCode() : 0);
            result = 31 * result + (mLemg4 != null ? mLemg4.hashCode() : 0);
            return result;
        }

    }

    /**
     * Block whose alerts are plain strings rather than AlertJson objects. Alert and Url are
     * required, and Url must also be non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Lemg1Json {

        private final List<String> mAlerts;

        private final String mUrl;

        /**
         * May be null when AreaNames is absent from the JSON.
         */
        private final List<String> mAreaNames;

        @JsonCreator
        public Lemg1Json(
                @JsonProperty(value = "Alert", required = true) List<String> alerts,
                @JsonProperty(value = "Url", required = true) String url,
                @JsonProperty("AreaNames") List<String> areaNames
        ) {

            // An empty Alert array is accepted; only a missing or null one is refused.
            if (alerts == null) {
                throw new IllegalArgumentException("alerts must not be null");
            }

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null or empty");
            }

            mAlerts = alerts;
            mUrl = url;
            mAreaNames = areaNames;
        }

        public List<String> getAlerts() {
            return mAlerts;
        }

        public String getUrl() {
            return mUrl;
        }

        public List<String> getAreaNames() {
            return mAreaNames;
        }

        /**
         * Two blocks with the same alerts and URL are equal even when their area-name lists
         * differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Lemg1Json that = (Lemg1Json) o;

            if (!mAlerts.equals(that.mAlerts)) return false;
            if (!mUrl.equals(that.mUrl)) return false;
            // Ignore mAreaNames

            return true;
        }

        @Override
        public int hashCode() {
            int result = mAlerts.hashCode();
            result = 31 * result + mUrl.hashCode();
            // Ignore mAreaNames
            return result;
        }

    }

    /**
     * Block whose alerts are AlertJson objects. Besides Alert and Url, the integers Priority and
     * Level are required, while AreaName is a single optional string.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Lemg2Json {

        private final List<AlertJson> mAlerts;

        private final String mUrl;

        private final int mPriority;

        private final int mLevel;

        private final String mAreaName;

        @JsonCreator
        public Lemg2Json(
                @JsonProperty(value = "Alert", required = true) List<AlertJson> alerts,
                @JsonProperty(value = "Url", required = true) String url,
                @JsonProperty(value = "Priority", required = true) int priority,
                @JsonProperty(value = "Level", required = true) int level,
                @JsonProperty("AreaName") String areaName
                ) {

            // As in Lemg1Json, an empty alert list is allowed; only a null one fails.
            if (alerts == null) {
                throw new IllegalArgumentException("alerts must not be null");
            }

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null or empty");
            }

            mAlerts = alerts;
            mUrl = url;
            mPriority = priority;
            mLevel = level;
            mAreaName = areaName;
        }

        public List<AlertJson> getAlerts() {
            return mAlerts;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getPriority() {
            return mPriority;
        }

        public int getLevel() {
            return mLevel;
        }

        public String getAreaName() {
            return mAreaName;
        }

        /**
         * mAlerts and mUrl can be dereferenced because the constructor rejected nulls for both, so
         * only mAreaName needs the null-aware form.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Lemg2Json that = (Lemg2Json) o;

            if (mPriority != that.mPriority) return false;
            if (mLevel != that.mLevel) return false;
            if (!mAlerts.equals(that.mAlerts)) return false;
            if (!mUrl.equals(that.mUrl)) return false;
            return !(mAreaName != null ? !mAreaName.equals(that.mAreaName) : that.mAreaName != null);
        }

        @Override
        public int hashCode() {
            // Covers the same five fields as equals, so the equals and hashCode contract holds.
            int result = mAlerts.hashCode();
            result = 31 * result + mUrl.hashCode();
            result = 31 * result + mPriority;
            result = 31 * result + mLevel;
            result = 31 * result + (mAreaName != null ? mAreaName.hashCode() : 0);
            return result;
        }

    }

    /**
     * Block with a title, an optional subtitle and area names, and a LogCustomKey map of string
     * pairs. Url and Title must be present and non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Lemg4Json {

        private final List<AlertJson> mAlerts;

        private final String mUrl;

        private final int mPriority;

        private final String mTitle;

        private final String mSubTitle;

        private final List<String> mAreaNames;

        /**
         * Keys and values are both strings, taken from the LogCustomKey JSON object.
         */
        private final Map<String, String> mLogCustomKey;

        @JsonCreator
        public Lemg4Json(
                @JsonProperty(value = "Alert", required = true) List<AlertJson> alerts,
                @JsonProperty(value = "Url", required = true) String url,
                @JsonProperty(value = "Priority", required = true) int priority,
                @JsonProperty(value = "Title", required = true) String title,
                @JsonProperty("Subtitle") String subTitle,
                @JsonProperty("AreaNames")List<String> areaNames,
                @JsonProperty(value = "LogCustomKey", required = true) Map<String, String> logCustomKey
                ) {

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null or empty");
            }

            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("title must not be null or empty");
            }

            mAlerts = alerts;
            mUrl = url;
            mPriority = priority;
            mTitle = title;
            mSubTitle = subTitle;
            mAreaNames = areaNames;
            mLogCustomKey = logCustomKey;
        }

        public List<AlertJson> getAlerts() {
            return mAlerts;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getPriority() {
            return mPriority;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSubTitle() {
            return mSubTitle;
        }

        public List<String> getAreaNames() {
            return mAreaNames;
        }

        public Map<String, String> getLogCustomKey() {
            return mLogCustomKey;
        }

        /**
         * Uses Objects.equals for the two optional fields, so a null subtitle or area-name list on
         * both sides compares equal; the remaining fields are compared directly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Lemg4Json json = (Lemg4Json) o;

            if (mPriority != json.mPriority) return false;
            if (!mAlerts.equals(json.mAlerts)) return false;
            if (!mUrl.equals(json.mUrl)) return false;
            if (!mTitle.equals(json.mTitle)) return false;
            if (!Objects.equals(mSubTitle, json.mSubTitle)) return false;
            if (!Objects.equals(mAreaNames, json.mAreaNames)) return false;
            return mLogCustomKey.equals(json.mLogCustomKey);

        }

        /**
         * Each optional field contributes 0 when null, which matches the Objects.equals treatment
         * in equals.
         */
        @Override
        public int hashCode() {
            int result = mAlerts.hashCode();
            result = 31 * result + mUrl.hashCode();
            result = 31 * result + mPriority;
            result = 31 * result + mTitle.hashCode();
            result = 31 * result + (mSubTitle != null ? mSubTitle.hashCode() : 0);
            result = 31 * result + (mAreaNames != null ? mAreaNames.hashCode() : 0);
            result = 31 * result + mLogCustomKey.hashCode();
            return result;
        }

    }

    /**
     * Label plus foreground and background colour strings for one alert, used by both Lemg2Json
     * and Lemg4Json. All three keys are required, and the label must also be non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AlertJson {

        private final String mLabel;

        private final String mColorCode;

        private final String mBackgroundColorCode;

        @JsonCreator
        public AlertJson(
                @JsonProperty(value = "Label", required = true) String label,
                @JsonProperty(value = "Color", required = true) String colorCode,
                @JsonProperty(value = "BackgroundColor", required = true) String backgroundColorCode
        ) {
            // Only the label is checked for emptiness; the colour strings are stored as given, so
            // an empty colour passes.
            if (TextUtils.isEmpty(label)) {
                throw new IllegalArgumentException("label must not be null or empty");
            }
            mLabel = label;
            mColorCode = colorCode;
            mBackgroundColorCode = backgroundColorCode;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getColorCode() {
            return mColorCode;
        }

        public String getBackgroundColorCode() {
            return mBackgroundColorCode;
        }

        /**
         * Value-based comparison of all three strings, which lets the List.equals calls in
         * Lemg2Json and Lemg4Json compare alert lists element by element.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlertJson alert = (AlertJson) o;

            if (!mLabel.equals(alert.mLabel)) return false;
            if (!mColorCode.equals(alert.mColorCode)) return false;
            return mBackgroundColorCode.equals(alert.mBackgroundColorCode);

        }

        @Override
        public int hashCode() {
            // Worked result: 31 * (31 * label.hashCode() + color.hashCode()) +
            // background.hashCode(), which stays consistent with equals.
            int result = mLabel.hashCode();
            result = 31 * result + mColorCode.hashCode();
            result = 31 * result + mBackgroundColorCode.hashCode();
            return result;
        }

    }

}
