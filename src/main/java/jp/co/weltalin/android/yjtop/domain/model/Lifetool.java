/*
 * Serializable model of life-tool data: home services, pickups and rich entries, each kept in
 * nested immutable value classes. Normal construction keeps fresh data as given.
 * createExpiredCacheLifetool derives a reduced copy from an existing instance: it keeps only the
 * home services, rebuilds each through HomeService.createExpiredCacheHomeService so its badge is
 * cleared, and leaves pickups and rich entries empty. Getters hand out new ArrayList copies, so
 * callers cannot change the stored lists, though the elements themselves are shared.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Lifetool implements Serializable {

    private static final long serialVersionUID = 1086037067196853849L;
    private final List<HomeService> mHomeServices;
    private final List<Pickup> mPickups;
    private final List<RichLifetool> mRichLifetools;

    public Lifetool(List<HomeService> homeServices, List<Pickup> pickups, List<RichLifetool> richLifetool) {
        // Only homeServices is copied here, and a null list throws NullPointerException from the
        // ArrayList constructor. Pickups and rich entries are stored as the given references.
        mHomeServices = new ArrayList<>(homeServices);
        mPickups = pickups;
        mRichLifetools = richLifetool;
    }

    /**
     * Reached only through createExpiredCacheLifetool.
     */
    private Lifetool(Lifetool lifetool) {
        // create expired cache lifetool
        List<HomeService> homeServices = new ArrayList<>();
        // getHomeServices returns a copy, so this loop reads the source without sharing its list.
        for (HomeService service : lifetool.getHomeServices()) {
            homeServices.add(HomeService.createExpiredCacheHomeService(service));
        }
        mHomeServices = homeServices;
        // The expired form drops pickups and rich entries; empty lists let the copying getters
        // still return a result.
        mPickups = new ArrayList<>();
        mRichLifetools = new ArrayList<>();
    }

    /**
     * Example: a source with 3 services, 2 pickups and 1 rich entry yields 3 services with
     * BadgeType.NONE, 0 pickups and 0 rich entries, and the source is left unchanged.
     */
    public static Lifetool createExpiredCacheLifetool(Lifetool lifetool) {
        return new Lifetool(lifetool);
    }

    public List<HomeService> getHomeServices() {
        return new ArrayList<>(mHomeServices);
    }

    public List<Pickup> getPickup() {
        return new ArrayList<>(mPickups);
    }

    public List<RichLifetool> getRichLifetool() {
        return new ArrayList<>(mRichLifetools);
    }

    /**
     * Both enums are decoded from the integer codes that HomeService receives.
     */
    public enum BadgeType {NONE, BADGE, ALERT}
    public enum SelectType {NONE, SELECTED, ENABLED}

    /**
     * One home service entry; its int badge and selected codes become enum values once, at
     * construction.
     */
    public static class HomeService implements Serializable {

        private static final long serialVersionUID = 8501035256758758028L;

        private final String mId;
        private final String mTitle;
        private final String mUrl;
        private final String mIcon;
        private final String mSlk;
        private final BadgeType mBadgeType;
        private final SelectType mSelected;


        public HomeService(String id, String title, String url, String icon, String slk, int badge, int selected) {
            mId = id;
            mTitle = title;
            mUrl = url;
            mIcon = icon;
            mSlk = slk;
            // Only 1 and 3 have meanings; any other code, such as 0 or 2, becomes NONE.
            if (badge == 1) {
                mBadgeType = BadgeType.BADGE;
            } else if (badge == 3) {
                mBadgeType = BadgeType.ALERT;
            } else {
                mBadgeType = BadgeType.NONE;
            }
            // Here the fallback is ENABLED, not NONE: 0 maps to NONE, 1 to SELECTED, and any other
            // value, such as 2 or -1, to ENABLED.
            if (selected == 0) {
                mSelected = SelectType.NONE;
            } else if (selected == 1) {
                mSelected = SelectType.SELECTED;
            } else {
                mSelected = SelectType.ENABLED;
            }
        }

        /**
         * Copy for the expired-cache form: every field carries over except the badge, which is
         * forced to NONE, while the selection state is kept.
         */
        private HomeService(HomeService homeService) {
            mId = homeService.getId();
            mTitle = homeService.getTitle();
            mUrl = homeService.getUrl();
            mIcon = homeService.getIcon();
            mSlk = homeService.getSlk();
            mBadgeType = BadgeType.NONE;
            mSelected = homeService.getSelected();
        }

        public static HomeService createExpiredCacheHomeService(HomeService homeService) {
            return new HomeService(homeService);
        }

        public String getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getSlk() {
            return mSlk;
        }

        public BadgeType getBadgeType() {
            return mBadgeType;
        }

        public SelectType getSelected() {
            return mSelected;
        }
    }

    /**
     * Pickup entry; all seven strings are stored as passed, without checks.
     */
    public static class Pickup implements Serializable {

        private static final long serialVersionUID = -2260855189428097504L;

        private final String mTitle;
        private final String mDlUrl;
        private final String mUpdated;
        private final String mNotes;
        private final String mImageUrl;
        private final String mScheme;
        private final String mAppid;

        public Pickup(String title, String dlUrl, String updated, String notes, String imageUrl, String scheme, String appid) {
            mTitle = title;
            mDlUrl = dlUrl;
            mUpdated = updated;
            mNotes = notes;
            mImageUrl = imageUrl;
            mScheme = scheme;
            mAppid = appid;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDlUrl() {
            return mDlUrl;
        }

        public String getUpdated() {
            return mUpdated;
        }

        public String getNotes() {
            return mNotes;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getScheme() {
            return mScheme;
        }

        public String getAppid() {
            return mAppid;
        }
    }

    /**
     * Rich entry holding display text, links, two flags and nested LogParam and Timestamps
     * objects, all stored as passed.
     */
    public static class RichLifetool implements Serializable {

        private static final long serialVersionUID = 977264631450450966L;

        private final String mInformationId;
        private final boolean mHideInTap;
        private final boolean mStoreData;
        private final String mLinkUrl;
        private final String mImageUrl;
        private final String mLabel;
        private final String mMainMessage;
        private final String mSubMessage;
        private final LogParam mLogParam;
        private final Timestamps mTimestamps;

        public RichLifetool(String informationId, boolean hideInTap, boolean storeData, String linkUrl,
                            String imageUrl, String label, String mainMessage, String subMessage,
                            LogParam logParam, Timestamps timestamps) {
            mInformationId = informationId;
            mHideInTap = hideInTap;
            mStoreData = storeData;
            mLinkUrl = linkUrl;
            mImageUrl = imageUrl;
            mLabel = label;
            mMainMessage = mainMessage;
            mSubMessage = subMessage;
            mLogParam = logParam;
            mTimestamps = timestamps;
        }

        public String getInformationId() {
            return mInformationId;
        }

        public boolean isHideInTap() {
            return mHideInTap;
        }

        public boolean isStoreData() {
            return mStoreData;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getMainMessage() {
            return mMainMessage;
        }

        public String getSubMessage() {
            return mSubMessage;
        }

        public LogParam getLogParam() {
            return mLogParam;
        }

        public Timestamps getTimestamps() {
            return mTimestamps;
        }
    }

    public static class Timestamps implements Serializable {

        private static final long serialVersionUID = 6857007751206963061L;

        private final int mStartTime;
        private final int mEndTime;

        /**
         * Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
         * out-of-range text, so bad input fails here rather than in the getters. Example: "100"
         * and "250" give 100 and 250.
         */
        public Timestamps(String startTime, String endTime) {
            mStartTime = Integer.valueOf(startTime);
            mEndTime = Integer.valueOf(endTime);
        }

        public int getStartTime() {
            return mStartTime;
        }

        public int getEndTime() {
            return mEndTime;
        }
    }

    /**
     * Pairs an slk string with one CustomKey, both stored unchanged.
     */
    public static class LogParam implements Serializable {

        private static final long serialVersionUID = -6789250720788814027L;

        private final String mSlk;
        private final CustomKey mCustomKey;

        public LogParam(String slk, CustomKey customKey) {
            mSlk = slk;
            mCustomKey = customKey;
        }

        public String getSlk() {
            return mSlk;
        }

        public CustomKey getCustomKey() {
            return mCustomKey;
        }
    }

    public static class CustomKey implements Serializable {

        private static final long serialVersionUID = -4626566596688586117L;

        private final String mName;
        private final String mValue;

        public CustomKey(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}
