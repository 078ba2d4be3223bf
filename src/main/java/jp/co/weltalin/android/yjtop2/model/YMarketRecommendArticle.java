/*
 * Holds one recommended item's link, image, title and notes.
 */
package jp.co.weltalin.android.yjtop2.model;

public class YMarketRecommendArticle {

    public String url;

    public String imageUrl;

    public String title;

    public String notes;
}
