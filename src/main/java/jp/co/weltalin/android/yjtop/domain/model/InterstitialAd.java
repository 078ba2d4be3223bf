/*
 * Immutable, serializable holder for one interstitial ad's title, link, category, image, slk
 * value, package name and prob value. The constructor stores every argument as given, with no
 * checks, so any of the string fields may be null.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class InterstitialAd implements Serializable {

    private static final long serialVersionUID = -8503288270421136332L;

    private final String mTitle;
    private final String mUrl;
    private final String mCategory;
    private final String mImage;
    private final String mSlk;
    private final String mPackageName;
    /**
     * Kept as the int that was passed; no range is enforced here.
     */
    private final int mProb;

    public InterstitialAd(String title,
                          String url,
                          String category,
                          String image,
                          String slk,
                          String packageName,
                          int prob) {
        mTitle = title;
        mUrl = url;
        mCategory = category;
        mImage = image;
        mSlk = slk;
        mPackageName = packageName;
        mProb = prob;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getImage() {
        return mImage;
    }

    public String getSlk() {
        return mSlk;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getProb() {
        return mProb;
    }
}
