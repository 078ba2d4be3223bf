/*
 * Immutable, serializable app-recommendation ad whose fields are stored as passed. Its natural
 * ordering is by priority, so a list of them can be sorted with Collections.sort or kept in a
 * sorted collection.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class SmartToolRecommendAppAd implements Serializable, Comparable<SmartToolRecommendAppAd> {

    private static final long serialVersionUID = 1645343541458976986L;

    private final String mTitle;
    private final String mMessage;
    private final String mButtonMessage;
    private final String mImage;
    private final String mUrl;
    private final String mSlk;
    private final String mPackageName;
    private final int mPriority;

    public SmartToolRecommendAppAd(String title, String message, String buttonMessage, String image, String url, String slk, String packageName, int priority) {
        mTitle = title;
        mMessage = message;
        mButtonMessage = buttonMessage;
        mImage = image;
        mUrl = url;
        mSlk = slk;
        mPackageName = packageName;
        mPriority = priority;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getButtonMessage() {
        return mButtonMessage;
    }

    public String getImage() {
        return mImage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSlk() {
        return mSlk;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Sorts in ascending priority, with the smaller value first. Example: priorities 3 and 7 give
     * 3 - 7 = -4, so the priority-3 ad comes before the priority-7 one. Equal priorities return 0,
     * and no other field breaks the tie.
     */
    @Override
    public int compareTo(SmartToolRecommendAppAd another) {
        return this.mPriority - another.getPriority();
    }
}
