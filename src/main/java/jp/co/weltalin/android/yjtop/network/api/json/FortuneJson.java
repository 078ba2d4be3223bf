/*
 * Jackson maps a fortune response onto this model. The root object holds three paging counts
 * (Start, Ret, Total) and a nested object under the key "0". That nested object wraps one Asterism
 * object, which holds every text, score and icon value as a String. Jackson builds each level
 * through its @JsonCreator constructor, innermost object first, and the getters only return the
 * stored values. Nothing is validated: a key absent from the JSON leaves its reference field null,
 * or 0 for the int counts.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Because unknown keys are ignored, keys such as "1" or "2" beside "0" are dropped silently, and
 * so are any new fields the server adds. Deserialization does not fail on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FortuneJson {

    /**
     * Holds only the object under the literal key "0". If the response carries several numbered
     * objects, the rest are not kept.
     */
    private final FirstObjectJson mFirstObjectJson;
    /**
     * A missing "Start" arrives here as 0, which cannot be told apart from a real zero. The same
     * holds for Ret and Total.
     */
    private final int mStart;
    private final int mRet;
    private final int mTotal;

    @JsonCreator
    public FortuneJson(@JsonProperty("0") FirstObjectJson firstObjectJson, @JsonProperty("Start") int start, @JsonProperty("Ret") int ret, @JsonProperty("Total") int total) {
        mFirstObjectJson = firstObjectJson;
        mStart = start;
        mRet = ret;
        mTotal = total;
    }

    /**
     * Returns null when the response has no "0" key, so check it before calling getAsterismJson().
     */
    public FirstObjectJson getFirstObject() {
        return mFirstObjectJson;
    }

    public int getRet() {
        return mRet;
    }

    public int getStart() {
        return mStart;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * A one-field wrapper that exists only to mirror the nesting of the JSON under "0".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FirstObjectJson {

        private final AsterismJson mAsterismJson;

        @JsonCreator
        public FirstObjectJson(@JsonProperty("Asterism") AsterismJson asterismJson) {
            mAsterismJson = asterismJson;
        }

        public AsterismJson getAsterismJson() {
            return mAsterismJson;
        }
    }

    /**
     * Every value is kept as a String, including those named Point, Number and Ranking. Any
     * numeric use needs parsing by the caller, and that parsing can fail on empty or non-digit
     * text.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AsterismJson {

        private final String mDate;
        private final String mGeneralComment;
        private final String mGeneralPoint;
        private final String mGeneralSummary;
        private final String mIcon200;
        private final String mIcon28;
        private final String mIcon30;
        private final String mIcon50;
        private final String mIcon60;
        private final String mIcon63;
        private final String mIcon80;
        private final String mJobComment;
        private final String mJobNumber;
        private final String mJobPoint;
        private final String mKana;
        private final String mKanji;
        private final String mLoveComment;
        private final String mLoveNumber;
        private final String mLovePoint;
        private final String mLuckyAlphabet;
        private final String mLuckyCharm;
        private final String mLuckyColor;
        private final String mLuckyDirection;
        private final String mLuckyGourmet;
        private final String mLuckyItem;
        private final String mLuckyLeisure;
        private final String mLuckyNumber;
        private final String mLuckySpot;
        private final String mMoneyComment;
        private final String mMoneyNumber;
        private final String mMoneyPoint;
        private final String mRankingNumber;
        private final String mTotalPoint;
        private final String mUrl;

        @JsonCreator
        public AsterismJson(@JsonProperty("Date") String mDate, @JsonProperty("Kana") String mKana, @JsonProperty("Kanji") String mKanji, @JsonProperty("Url") String mUrl, @JsonProperty("TotalPoint") String mTotalPoint, @JsonProperty("GeneralPoint") String mGeneralPoint, @JsonProperty("LovePoint") String mLovePoint, @JsonProperty("MoneyPoint") String mMoneyPoint, @JsonProperty("JobPoint") String mJobPoint, @JsonProperty("LuckyItem") String mLuckyItem, @JsonProperty("LuckyColor") String mLuckyColor, @JsonProperty("LuckyNumber") String mLuckyNumber, @JsonProperty("LuckySpot") String mLuckySpot, @JsonProperty("LuckyLeisure") String mLuckyLeisure, @JsonProperty("LuckyAlphabet") String mLuckyAlphabet, @JsonProperty("LuckyDirection") String mLuckyDirection, @JsonProperty("LuckyGourmet") String mLuckyGourmet, @JsonProperty("RankingNumber") String mRankingNumber, @JsonProperty("GeneralSummary") String mGeneralSummary, @JsonProperty("GeneralComment") String mGeneralComment, @JsonProperty("LuckyCharm") String mLuckyCharm, @JsonProperty("LoveComment") String mLoveComment, @JsonProperty("LoveNumber") String mLoveNumber, @JsonProperty("MoneyComment") String mMoneyComment, @JsonProperty("MoneyNumber") String mMoneyNumber, @JsonProperty("JobComment") String mJobComment, @JsonProperty("JobNumber") String mJobNumber, @JsonProperty("Icon28") String mIcon28, @JsonProperty("Icon30") String mIcon30, @JsonProperty("Icon50") String mIcon50, @JsonProperty("Icon60") String mIcon60, @JsonProperty("Icon63") String mIcon63, @JsonProperty("Icon80") String mIcon80, @JsonProperty("Icon200") String mIcon200) {
            // The "this." prefix is required because each parameter has the same name as its
            // field. Without it the line would assign the parameter to itself, leave the final
            // field unassigned, and stop compiling.
            this.mDate = mDate;
            this.mKana = mKana;
            this.mKanji = mKanji;
            this.mUrl = mUrl;
            this.mTotalPoint = mTotalPoint;
            this.mGeneralPoint = mGeneralPoint;
            this.mLovePoint = mLovePoint;
            this.mMoneyPoint = mMoneyPoint;
            this.mJobPoint = mJobPoint;
            this.mLuckyItem = mLuckyItem;
            this.mLuckyColor = mLuckyColor;
            this.mLuckyNumber = mLuckyNumber;
            this.mLuckySpot = mLuckySpot;
            this.mLuckyLeisure = mLuckyLeisure;
            this.mLuckyAlphabet = mLuckyAlphabet;
            this.mLuckyDirection = mLuckyDirection;
            this.mLuckyGourmet = mLuckyGourmet;
            this.mRankingNumber = mRankingNumber;
            this.mGeneralSummary = mGeneralSummary;
            this.mGeneralComment = mGeneralComment;
            this.mLuckyCharm = mLuckyCharm;
            this.mLoveComment = mLoveComment;
            this.mLoveNumber = mLoveNumber;
            this.mMoneyComment = mMoneyComment;
            this.mMoneyNumber = mMoneyNumber;
            this.mJobComment = mJobComment;
            this.mJobNumber = mJobNumber;
            this.mIcon28 = mIcon28;
            this.mIcon30 = mIcon30;
            this.mIcon50 = mIcon50;
            this.mIcon60 = mIcon60;
            this.mIcon63 = mIcon63;
            this.mIcon80 = mIcon80;
            this.mIcon200 = mIcon200;
        }

        /**
         * Like every getter in this class, this returns null when its key was missing from the
         * JSON.
         */
        public String getDate() {
            return mDate;
        }

        public String getGeneralComment() {
            return mGeneralComment;
        }

        public String getGeneralPoint() {
            return mGeneralPoint;
        }

        public String getGeneralSummary() {
            return mGeneralSummary;
        }

        /**
         * The Icon getters each return the raw string from the matching IconNN key, with no check
         * that it is present or non-empty.
         */
        public String getIcon200() {
            return mIcon200;
        }

        public String getIcon28() {
            return mIcon28;
        }

        public String getIcon30() {
            return mIcon30;
        }

        public String getIcon50() {
            return mIcon50;
        }

        public String getIcon60() {
            return mIcon60;
        }

        public String getIcon63() {
            return mIcon63;
        }

        public String getIcon80() {
            return mIcon80;
        }

        public String getJobComment() {
            return mJobComment;
        }

        public String getJobNumber() {
            return mJobNumber;
        }

        public String getJobPoint() {
            return mJobPoint;
        }

        public String getKana() {
            return mKana;
        }

        public String getKanji() {
            return mKanji;
        }

        public String getLoveComment() {
            return mLoveComment;
        }

        public String getLoveNumber() {
            return mLoveNumber;
        }

        public String getLovePoint() {
            return mLovePoint;
        }

        public String getLuckyAlphabet() {
            return mLuckyAlphabet;
        }

        public String getLuckyCharm() {
            return mLuckyCharm;
        }

        public String getLuckyColor() {
            return mLuckyColor;
        }

        public String getLuckyDirection() {
            return mLuckyDirection;
        }

        public String getLuckyGourmet() {
            return mLuckyGourmet;
        }

        public String getLuckyItem() {
            return mLuckyItem;
        }

        public String getLuckyLeisure() {
            return mLuckyLeisure;
        }

        public String getLuckyNumber() {
            return mLuckyNumber;
        }

        public String getLuckySpot() {
            return mLuckySpot;
        }

        public String getMoneyComment() {
            return mMoneyComment;
        }

        public String getMoneyNumber() {
            return mMoneyNumber;
        }

        public String getMoneyPoint() {
            return mMoneyPoint;
        }

        public String getRankingNumber() {
            return mRankingNumber;
        }

        public String getTotalPoint() {
            return mTotalPoint;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
