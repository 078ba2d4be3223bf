/*
 * Immutable, serializable detail of a followed theme: its FollowInfo, description, two Image
 * values, a follow flag, a follower count and an update time. Following or unfollowing never edits
 * an instance: changeFollowStatus builds a copy that differs only in the flag. formattedUsers
 * turns the raw count into display text and a unit through FollowNumberFormatter, and builds a new
 * result on each call.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;

import jp.co.weltalin.android.yjtop.domain.util.FollowNumberFormatter;

public class FollowThemeDetail implements Serializable {

    private static final long serialVersionUID = -3720393978884602723L;

    public static class Image implements Serializable {

        private static final long serialVersionUID = -8424979671653731689L;

        final private String mUrl;
        final private String mCaption;

        public Image(String url, String caption) {
            mUrl = url;
            mCaption = caption;
        }

        /**
         * Valid only when the URL is non-null and both URL and caption are non-empty; only the URL
         * is null-checked, so the caption must be supplied non-null.
         */
        public boolean isValid() {
            return mUrl != null
                    && !mCaption.isEmpty()
                    && !mUrl.isEmpty();
        }

        public String getCaption() {
            return mCaption;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Not Serializable, unlike its outer class; instances are built on demand from the count
     * rather than stored.
     */
    public static class FollowUsers {

        final private int mNum;
        private String mNumText;
        private String mUnit;

        /**
         * Private, so instances come only from formattedUsers; format() runs here, so text and
         * unit are ready before any getter is called.
         */
        private FollowUsers(int num) {
            mNum = num;
            format();
        }

        /**
         * The formatter picks a digit band for the count; the band supplies the unit and reduces
         * the count, and the reduced number is grouped with the default locale's number format.
         */
        private void format() {
            FollowNumberFormatter.DIGIT digit = FollowNumberFormatter.getDigit(mNum);
            mUnit = digit.unit();
            mNumText = NumberFormat.getNumberInstance().format(digit.cutoff(mNum));
        }

        public String getNumText() {
            return mNumText;
        }

        public String getUnit() {
            return mUnit;
        }

        /**
         * The text and the unit are joined with no separator.
         */
        @Override
        public String toString() {
            return mNumText + mUnit;
        }
    }

    final private FollowInfo mFollowInfo;
    final private String mDescription;
    final private Image mOriginalImage;
    final private Image mProviderImage;
    final private boolean mIsFollow;
    final private int mFollowUserNum;
    final private Date mUpdateTime;

    public FollowThemeDetail(
            FollowInfo followInfo,
            Image originalImage,
            Image providerImage,
            String description,
            boolean isFollow,
            int followUserNum,
            Date updateTime) {
        mFollowInfo = followInfo;
        mOriginalImage = originalImage;
        mProviderImage = providerImage;
        mDescription = description;
        mIsFollow = isFollow;
        mFollowUserNum = followUserNum;
        mUpdateTime = updateTime;
    }

    public String getDescription() {
        return mDescription;
    }

    public FollowInfo getFollowInfo() {
        return mFollowInfo;
    }

    public int getFollowUserNum() {
        return mFollowUserNum;
    }

    public Image getOriginalImage() {
        return mOriginalImage;
    }

    public Image getProviderImage() {
        return mProviderImage;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }

    public FollowUsers formattedUsers() {
        return new FollowUsers(mFollowUserNum);
    }

    public boolean isFollow() {
        return mIsFollow;
    }

    /**
     * Every other field is reused as it is, so the copy shares the same FollowInfo, Image and Date
     * objects.
     */
    public FollowThemeDetail changeFollowStatus(boolean isFollow) {

        return new FollowThemeDetail(
                getFollowInfo(),
                getOriginalImage(),
                getProviderImage(),
                getDescription(),
                isFollow,
                getFollowUserNum(),
                getUpdateTime()
        );
    }
}
