package jp.co.weltalin.android.yjtop2.model;

import java.util.Date;

public class QuriosityArticle {

    public String articleId;

    public String title;

    public String link;

    /**
     * Stays null when the published field is missing or cannot be parsed.
     */
    public Date pubDate;

    public String copyright;

    public String categoryId;

    public int imageWidth;

    public int imageHeight;

    public String imageUrl;

    public String rctype;

    public float score;

    public boolean isAlreadyRead = false;

}
